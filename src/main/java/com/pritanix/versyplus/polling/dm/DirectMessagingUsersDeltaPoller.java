/*
 * Polls, at a configured interval, for the list of users that have new direct messages, on the
 * Handler of the thread that creates the poller. It uses the same self-rescheduling loop as the
 * feed poller, but has no user id, no poll token and no initial-delay option. Each result goes
 * both to DirectMessagingUsersManager.updateDMUsersNewContent and to
 * DirectMessagingFeedPollingManager.updateDMFeedsFromDMUsersPolling, which flags every listed user
 * as having new posts.
 */
package com.pritanix.versyplus.polling.dm;

import android.os.Handler;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingManager;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.polling.PollingUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.ListWrapperIClientAlert;

import java.util.ArrayList;
import java.util.List;

class DirectMessagingUsersDeltaPoller {

	/**
	 * Bound to the constructing thread's Looper, so runs and removals all happen on that thread.
	 */
	private final Handler directMessagingUsersDeltaPollingHandler = new Handler();
	/**
	 * Replaced on every reschedule, so it always refers to the next pending run.
	 */
	private DirectMessagingUsersDeltaPollerRunnable directMessagingUsersDeltaPollerRunnable;
	/**
	 * Read by each run before polling and before rescheduling, so clearing it ends the loop.
	 */
	private boolean isPolling;
	
	void startPolling() {
		
		// A repeat call while polling is ignored.
		if (!this.isPolling) {
			L.d("Polling-Versy", "DirectMessagingUsersDeltaPoller.startPolling - start polling...");
			
			this.directMessagingUsersDeltaPollerRunnable = new DirectMessagingUsersDeltaPollerRunnable(this, new DirectMessagingUsersPollingListenerImpl());
			
			// The first poll is posted with no delay; later ones wait the configured interval.
			this.directMessagingUsersDeltaPollingHandler.post(this.directMessagingUsersDeltaPollerRunnable);
			
			this.isPolling = true;
		}
	}
	
	void stopPolling() {
		if (this.isPolling) {
			L.d("Polling-Versy", "DirectMessagingUsersDeltaPoller.stopPolling - stop polling");
		
			// Removes the stored successor, which each run sets before posting it.
			this.directMessagingUsersDeltaPollingHandler.removeCallbacks(this.directMessagingUsersDeltaPollerRunnable);
			this.isPolling = false;
		}
	}
	
	boolean isPolling() {
		return this.isPolling;
	}
	
	private static class DirectMessagingUsersDeltaPollerRunnable implements Runnable {
		
		private NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
		private NetworkPollingManager networkPollingManager = ServiceManager.getInstance().getNetworkPollingManager();
		private final DirectMessagingUsersDeltaPoller directMessagingUsersDeltaPoller;
		private final NetworkPollingListener networkPollingListener;
		
		private DirectMessagingUsersDeltaPollerRunnable(DirectMessagingUsersDeltaPoller directMessagingUsersDeltaPoller, 
				NetworkPollingListener networkPollingListener) {
			this.directMessagingUsersDeltaPoller = directMessagingUsersDeltaPoller;
			this.networkPollingListener = networkPollingListener;
		}
		
		public void run() {
			int delay;
			try {
				
				// The isPolling check catches a run dequeued just before stopPolling cleared the
				// flag.
				if (this.networkConnectivityManager.isNetworkAvailable() && PollingUtils.isScheduleNextPoll() && 
						this.directMessagingUsersDeltaPoller.isPolling()) {
					
					L.d("Polling-Versy", "DirectMessagingUsersDeltaPoller.DirectMessagingUsersDeltaPollerRunnable.run - polling dm users");
					
					this.networkPollingManager.pollDMUsers(this.networkPollingListener);
				} else {
					L.i("Polling-Versy", "DirectMessagingUsersDeltaPoller.DirectMessagingUsersDeltaPollerRunnable.run - polling not scheduled / no network, do nothing");
				}
			} catch (Exception e) {
				L.e("Polling-Versy", "DirectMessagingUsersDeltaPoller.DirectMessagingUsersDeltaPollerRunnable.run - an error occurred polling dm feeds", e);
			} finally {
				// Network availability is not required here, so the loop keeps running while
				// offline.
				if (PollingUtils.isScheduleNextPoll() && this.directMessagingUsersDeltaPoller.isPolling()) {
					delay = VersyClientConfigHelper.getInstance().getDirectMessagingUsersPollFrequencyMillis();
					// Stored before posting so that stopPolling can remove this pending run.
					this.directMessagingUsersDeltaPoller.directMessagingUsersDeltaPollerRunnable = 
							new DirectMessagingUsersDeltaPollerRunnable(this.directMessagingUsersDeltaPoller, this.networkPollingListener);
					this.directMessagingUsersDeltaPoller.directMessagingUsersDeltaPollingHandler.postDelayed(
							this.directMessagingUsersDeltaPoller.directMessagingUsersDeltaPollerRunnable, delay);
				} else {
					L.i("Polling-Versy", "DirectMessagingUsersDeltaPoller.DirectMessagingUsersDeltaPollerRunnable.run - polling not scheduled, do not re-schedule");
				}
			}
		}
	}
	
	/**
	 * Handles only the DM-users result and errors; every other callback is empty.
	 */
	private static class DirectMessagingUsersPollingListenerImpl implements NetworkPollingListener {

		@Override
		public void onPollingDMUsers(AsyncTaskId asyncTaskId, List<String> userIds) {
			L.d("Polling-Versy", "DirectMessagingUsersDeltaPoller.DirectMessagingUsersPollingListenerImpl.onPollingDMUsers - asyncTaskId: " + 
					asyncTaskId + ", userIds: " + userIds);
			// A null result is turned into an empty list so that both updates below run, and the
			// feed manager loop does not throw.
			if (userIds == null) {
				userIds = new ArrayList<String>();
			}
			DirectMessagingUsersManager directMessagingUsersManager = ServiceManager.getInstance().getDirectMessagingUsersManager();
			directMessagingUsersManager.updateDMUsersNewContent(userIds);
			// Marks each listed user's feed as having new posts and notifies that user's
			// registered listener.
			DirectMessagingFeedPollingManager.getInstance().updateDMFeedsFromDMUsersPolling(userIds);
		}

		@Override
		public void onPollingContentFeedDelta(AsyncTaskId asyncTaskId, String objectId, List<String> contentIds) {
			// DO NOTHING
		}

		@Override
		public void onPollingDMFeedDelta(AsyncTaskId asyncTaskId, String userId, List<String> directIds) {
			// DO NOTHING
		}

		@Override
		public void onPollingCategoryDelta(AsyncTaskId asyncTaskId, String categoryId, List<String> contentIds) {
			// DO NOTHING
		}

		@Override
		public void onPollingUserCategories(AsyncTaskId asyncTaskId, List<String> categoryIds) {
			// DO NOTHING
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("Polling-Versy", "DirectMessagingUsersDeltaPoller.DirectMessagingUsersPollingListenerImpl.onError - asyncTaskId: " + 
					asyncTaskId + ", error: " + error);
			// The cast requires the error to be a VersyAsyncTaskError; the result of handling it
			// is ignored.
			if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
				// error successfully handled
			}
		}

		@Override
		public void onPullAlerts(AsyncTaskId asyncTaskId, ListWrapperIClientAlert alerts) {
			// DO NOTHING
		}

		@Override
		public void onPollingVersyStream(AsyncTaskId asyncTaskId, PollingResponse pollingResponse) {
			// DO NOTHING	
		}
	}
}

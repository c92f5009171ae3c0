/*
 * Polls the direct-message feed of one user at a repeating interval, on the Android Handler of the
 * thread that creates the poller. startPolling binds a runnable to the user id and a listener, and
 * posts it either at once or after INITIAL_DELAY. Each run checks the network, the shared schedule
 * flag and isPolling, reads the user's poll token and asks the network polling manager for a feed
 * delta, whose result comes back through the listener. The run then reschedules itself in its
 * finally block by storing a fresh runnable in the poller's field, so stopPolling always removes
 * whatever run is pending. Feed deltas go on to
 * DirectMessagingFeedPollingManager.updateDMFeedFromPolling.
 */
package com.pritanix.versyplus.polling.dm;

import android.os.Handler;
import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.feed.DirectMessagingFeedManager;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingManager;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.polling.PollingUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.ListWrapperIClientAlert;

import java.util.List;

class DirectMessagingFeedDeltaPoller {

	/**
	 * Milliseconds, as postDelayed expects: the first run waits 10000 ms (10 s) when
	 * isInitialDelay is true.
	 */
	private static final int INITIAL_DELAY = 10000;
	
	/**
	 * A no-argument Handler is bound to the Looper of the constructing thread, so every run,
	 * reschedule and removal happens on that thread.
	 */
	private final Handler dmFeedDeltaPollingHandler = new Handler();
	/**
	 * Replaced on every reschedule, so it always names the next pending run rather than the one
	 * first posted.
	 */
	private DMFeedDeltaPollerRunnable dmFeedDeltaPollerRunnable;
	/**
	 * Each run reads this flag before polling and again before rescheduling, so clearing it ends
	 * the loop even for a run already taken off the queue.
	 */
	private boolean isPolling;
	
	void startPolling(String userId, boolean isInitialDelay) {
		
		// A second call while polling is ignored even for a different user id; the caller must
		// stop first to switch users.
		if (!this.isPolling) {
			L.d("Polling-Versy", "DirectMessagingFeedDeltaPoller.startPolling - start polling " + userId + "...");
			
			// The listener made here is handed to every later runnable, so one listener serves the
			// whole polling session.
			this.dmFeedDeltaPollerRunnable = new DMFeedDeltaPollerRunnable(this, userId, new DMFeedPollingListenerImpl(userId));
			
			if (isInitialDelay) {
				this.dmFeedDeltaPollingHandler.postDelayed(this.dmFeedDeltaPollerRunnable, INITIAL_DELAY);
			} else {
				this.dmFeedDeltaPollingHandler.post(this.dmFeedDeltaPollerRunnable);
			}
			
			this.isPolling = true;
		}
	}
	
	void stopPolling() {
		if (this.isPolling) {
			L.d("Polling-Versy", "DirectMessagingFeedDeltaPoller.stopPolling - stop polling");
		
			// This works because each run stores its successor in the field before posting it, so
			// the instance removed here is the pending one.
			this.dmFeedDeltaPollingHandler.removeCallbacks(this.dmFeedDeltaPollerRunnable);
			this.isPolling = false;
		}
	}
	
	boolean isPolling() {
		return this.isPolling;
	}
	
	String getRunningPollingUserId() {
		// Null when idle, so callers can compare the result with a user id without checking
		// isPolling separately.
		return this.isPolling ? this.dmFeedDeltaPollerRunnable.userId : null;
	}
	
	/**
	 * Static, so it reaches the poller only through the explicit reference; the singleton-backed
	 * fields are re-read for each new instance, which means on every cycle.
	 */
	private static class DMFeedDeltaPollerRunnable implements Runnable {
		
		private NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
		private ServiceManager serviceManager = ServiceManager.getInstance();
		private NetworkPollingManager networkPollingManager = this.serviceManager.getNetworkPollingManager();
		private DirectMessagingFeedManager directMessagingFeedManager = this.serviceManager.getDirectMessagingFeedManager();
		private final DirectMessagingFeedDeltaPoller directMessagingFeedDeltaPoller;
		private final String userId;
		private final NetworkPollingListener networkPollingListener;
		
		private DMFeedDeltaPollerRunnable(DirectMessagingFeedDeltaPoller directMessagingFeedDeltaPoller, String userId, NetworkPollingListener networkPollingListener) {
			this.directMessagingFeedDeltaPoller = directMessagingFeedDeltaPoller;
			this.userId = userId;
			this.networkPollingListener = networkPollingListener;
		}
		
		public void run() {
			int delay;
			try {
				
				// The isPolling check covers a run that was already dequeued when stopPolling
				// cleared the flag.
				if (this.networkConnectivityManager.isNetworkAvailable() && PollingUtils.isScheduleNextPoll() && 
						this.directMessagingFeedDeltaPoller.isPolling()) {
					
					String pollToken = this.directMessagingFeedManager.getPollToken(this.userId);
					if (TextUtils.isEmpty(pollToken)) {
						L.w("Polling-Versy", "DirectMessagingFeedDeltaPoller.DMFeedDeltaPollerRunnable.run - poll token is null, do nothing");
						// This return still passes through finally, so a missing token skips only
						// this cycle and the next poll is still scheduled.
						return;
					}
					L.d("Polling-Versy", "DirectMessagingFeedDeltaPoller.DMFeedDeltaPollerRunnable.run - polling dm feed, userId: " + 
							this.userId + ", pollToken: " + pollToken);
					
					// The result arrives at networkPollingListener, not as a return value.
					this.networkPollingManager.pollDMFeedDelta(this.networkPollingListener, this.userId, pollToken);
				} else {
					L.i("Polling-Versy", "DirectMessagingFeedDeltaPoller.DMFeedDeltaPollerRunnable.run - polling not scheduled / no network, do nothing");
				}
			} catch (Exception e) {
				L.e("Polling-Versy", "DirectMessagingFeedDeltaPoller.DMFeedDeltaPollerRunnable.run - an error occurred polling dm feed, userId: " + 
						this.userId, e);
			} finally {
				// The network check is left out on purpose here, so polling keeps going while
				// offline and resumes once the network returns; the other two conditions are
				// re-read because they may have changed during the run.
				if (PollingUtils.isScheduleNextPoll() && this.directMessagingFeedDeltaPoller.isPolling()) {
					delay = VersyClientConfigHelper.getInstance().getDirectMessagingFeedPollFrequencyMillis();
					// Stored before posting so that a later stopPolling removes this new run and
					// not the one that has just finished.
					this.directMessagingFeedDeltaPoller.dmFeedDeltaPollerRunnable = new DMFeedDeltaPollerRunnable(this.directMessagingFeedDeltaPoller, 
								this.userId, this.networkPollingListener);
					this.directMessagingFeedDeltaPoller.dmFeedDeltaPollingHandler.postDelayed(this.directMessagingFeedDeltaPoller.dmFeedDeltaPollerRunnable, 
							delay);
				} else {
					L.i("Polling-Versy", "DirectMessagingFeedDeltaPoller.DMFeedDeltaPollerRunnable.run - polling not scheduled, do not re-schedule");
				}
			}
		}
	}
	
	/**
	 * Reacts only to DM feed deltas and errors; every other callback is empty.
	 */
	private static class DMFeedPollingListenerImpl implements NetworkPollingListener {

		private final String userId;
		
		private DMFeedPollingListenerImpl(String userId) {
			this.userId = userId;
		}
		
		@Override
		public void onPollingDMFeedDelta(AsyncTaskId asyncTaskId, String userId, List<String> directIds) {
			L.d("Polling-Versy", "DirectMessagingFeedDeltaPoller.DMFeedPollingListenerImpl.onPollingContentFeedDelta - asyncTaskId: " + 
					asyncTaskId + ", userId: " + userId + ", directIds: " + directIds);
			// Passes the user id carried by the callback and the reported direct ids, which may be
			// null or empty.
			DirectMessagingFeedPollingManager.getInstance().updateDMFeedFromPolling(userId, directIds);
		}

		@Override
		public void onPollingContentFeedDelta(AsyncTaskId asyncTaskId, String objectId, List<String> contentIds) {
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
		public void onPollingDMUsers(AsyncTaskId asyncTaskId, List<String> userIds) {
			// DO NOTHING
		}

		@Override
		public void onPullAlerts(AsyncTaskId asyncTaskId, ListWrapperIClientAlert alerts) {
			// DO NOTHING
		}

		@Override
		public void onPollingVersyStream(AsyncTaskId asyncTaskId, PollingResponse pollingResponse) {
			// DO NOTHING	
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("Polling-Versy", "DirectMessagingFeedDeltaPoller.DMFeedPollingListenerImpl.onError - asyncTaskId: " + 
					asyncTaskId + ", error: " + error);
			// The cast requires every error delivered here to be a VersyAsyncTaskError; the
			// handled result is not acted on.
			if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
				// error successfully handled
			}
		}
	}
}

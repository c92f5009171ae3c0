/*
 * Runs a self-rescheduling loop that polls the server for changes to the stream and reports the
 * result to VersyStreamPollingManager. Each VersyStreamPollerRunnable run checks the network, the
 * global PollingUtils switch and this poller's own isPolling flag. If all pass and a poll token
 * exists, it asks the NetworkPollingManager to poll. Whatever happens, its finally block posts a
 * fresh runnable after the configured frequency. The isPolling flag and the
 * versyStreamPollerRunnable field are the state that startPolling, stopPolling and the loop share.
 * stopPolling can cancel only the runnable currently stored in that field.
 */
package com.pritanix.versyplus.polling.stream;

import android.os.Handler;
import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingManager;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.common.type.stream.VersyStreamManager;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.polling.PollingUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.ListWrapperIClientAlert;

import java.util.List;

class VersyStreamPoller {

	private static final String TAG = "Polling-Versy";
	/**
	 * First-poll delay in milliseconds (10 seconds), used only when startPolling is called with
	 * isInitialDelay true.
	 */
	private static final int INITIAL_DELAY = 10000;

	/**
	 * Created with the no-argument constructor, so every run and reschedule executes on the looper
	 * of the thread that built this poller.
	 */
	private final Handler versyStreamPollingHandler = new Handler();
	/**
	 * One listener instance serves every poll cycle; its results go to the
	 * VersyStreamPollingManager singleton, not back to this object.
	 */
	private final VersyStreamPollingListenerImpl versyStreamPollingListener = new VersyStreamPollingListenerImpl();
	/**
	 * Always the most recently posted runnable; each reschedule replaces it so removeCallbacks in
	 * stopPolling targets the pending one.
	 */
	private VersyStreamPollerRunnable versyStreamPollerRunnable;
	private boolean isPolling;

	VersyStreamPoller() {
		//do nothing
	}

	/**
	 * Does nothing while already polling, so repeated calls never start a second loop; true delays
	 * the first run 10 s, false posts it at once.
	 */
	void startPolling(boolean isInitialDelay) {
		if (!isPolling) {
			L.d(TAG, "VersyStreamPoller.startPolling - start polling...");
			versyStreamPollerRunnable = new VersyStreamPollerRunnable(this);
			if (isInitialDelay) {
				versyStreamPollingHandler.postDelayed(versyStreamPollerRunnable, INITIAL_DELAY);
			} else {
				versyStreamPollingHandler.post(versyStreamPollerRunnable);
			}
			// Set after posting; the runnable runs later on the handler's looper, so its first
			// check already sees true.
			isPolling = true;
		}
	}

	void stopPolling() {
		if (isPolling) {
			L.d(TAG, "VersyStreamPoller.stopPolling - stop polling");
			// Removes only the pending run; a run already executing reaches its finally block,
			// sees isPolling false and does not reschedule.
			versyStreamPollingHandler.removeCallbacks(versyStreamPollerRunnable);
			isPolling = false;
		}
	}

	boolean isPolling() {
		return isPolling;
	}

	private static class VersyStreamPollerRunnable implements Runnable {

		/**
		 * These singletons are looked up each time a runnable is built, which is once per poll
		 * cycle.
		 */
		private NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
		private ServiceManager serviceManager = ServiceManager.getInstance();
		private NetworkPollingManager networkPollingManager = serviceManager.getNetworkPollingManager();
		private VersyStreamManager versyStreamManager = serviceManager.getVersyStreamManager();
		private final VersyStreamPoller versyStreamPoller;

		private VersyStreamPollerRunnable(VersyStreamPoller versyStreamPoller) {
			this.versyStreamPoller = versyStreamPoller;
		}

		@Override
		public void run() {
			try {
				// If any check fails no request is sent, but the finally block still decides
				// whether to reschedule.
				if (networkConnectivityManager.isNetworkAvailable() && PollingUtils.isScheduleNextPoll() && versyStreamPoller.isPolling()) {
					String pollToken = versyStreamManager.getPollToken();
					// A null or empty token skips this cycle; the return still passes through
					// finally, so polling continues.
					if (TextUtils.isEmpty(pollToken)) {
						L.w(TAG, "VersyStreamPoller.VersyStreamPollerRunnable.run - poll token is null, do nothing");
						return;
					}
					L.d(TAG, "VersyStreamPoller.VersyStreamPollerRunnable.run - polling versy stream, pollToken: " + pollToken);
					// The response comes back through the shared listener's onPollingVersyStream
					// or onError.
					networkPollingManager.pollVersyStream(versyStreamPoller.versyStreamPollingListener, pollToken);
				} else {
					L.i(TAG, "VersyStreamPoller.VersyStreamPollerRunnable.run - polling not scheduled/no network, do nothing");
				}
			} catch (Exception e) {
				// Any exception is logged and swallowed so one failed cycle does not end the loop.
				L.e(TAG, "VersyStreamPoller.VersyStreamPollerRunnable.run - an error occurred polling versy stream", e);
			} finally {
				//schedule the next poll in every case
				if (PollingUtils.isScheduleNextPoll() && versyStreamPoller.isPolling()) {
					// Frequency in milliseconds, read from client config on every cycle, so config
					// changes take effect at the next reschedule.
					int delay = VersyClientConfigHelper.getInstance().getVersyStreamPollFrequencyMillis();
					// Stored before posting so a stopPolling call between now and the run cancels
					// this runnable.
					versyStreamPoller.versyStreamPollerRunnable = new VersyStreamPollerRunnable(versyStreamPoller);
					versyStreamPoller.versyStreamPollingHandler.postDelayed(versyStreamPoller.versyStreamPollerRunnable, delay);
				} else {
					L.i(TAG, "VersyStreamPoller.VersyStreamPollerRunnable.run - polling not scheduled, do not re-schedule");
				}
			}
		}
	}

	/**
	 * Only the stream callback and onError act; every other NetworkPollingListener callback is
	 * ignored.
	 */
	private static class VersyStreamPollingListenerImpl implements NetworkPollingListener {

		@Override
		public void onPollingVersyStream(AsyncTaskId asyncTaskId, PollingResponse pollingResponse) {
			L.d(TAG, "VersyStreamPoller.VersyStreamPollingListenerImpl.onPollingVersyStream - asyncTaskId: " + asyncTaskId + ", pollingResponse: " + pollingResponse);
			// Records the time of this poll response in preferences.
			PreferenceUtils.setVersyStreamLastInteractionMillis(System.currentTimeMillis());
			// The modified flag becomes the manager's hasNewPosts; true there also stops this
			// poller.
			VersyStreamPollingManager.getInstance().updateVersyStreamFromPolling(pollingResponse.isModified());
		}

		@Override
		public void onPollingDMFeedDelta(AsyncTaskId asyncTaskId, String userId, List<String> directIds) {
			//do nothing
		}

		@Override
		public void onPollingContentFeedDelta(AsyncTaskId asyncTaskId, String objectId, List<String> contentIds) {
			//do nothing
		}

		@Override
		public void onPollingCategoryDelta(AsyncTaskId asyncTaskId, String categoryId, List<String> contentIds) {
			//do nothing
		}

		@Override
		public void onPollingUserCategories(AsyncTaskId asyncTaskId, List<String> categoryIds) {
			//do nothing
		}

		@Override
		public void onPollingDMUsers(AsyncTaskId asyncTaskId, List<String> userIds) {
			//do nothing
		}

		@Override
		public void onPullAlerts(AsyncTaskId asyncTaskId, ListWrapperIClientAlert alerts) {
			//do nothing
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			// The error is logged, then handed to the shared server-error handling as a
			// VersyAsyncTaskError.
			L.e(TAG, "VersyStreamPoller.VersyStreamPollingListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
			if (ServerResponseUtils.handleServerError((VersyAsyncTaskError)error)) {
				//do nothing
			}
		}
	}
}

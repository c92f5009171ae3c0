/*
 * Keeps one process-wide manager that starts and stops the stream poller only for an authenticated
 * user, holds the latest new-posts flag and forwards it to a single listener. The poller is
 * created lazily on the first authenticated start and reused afterwards. Poll results arrive
 * through updateVersyStreamFromPolling, which stores and broadcasts the flag and stops polling
 * once new posts exist, so polling resumes only when startPolling is called again.
 */
package com.pritanix.versyplus.polling.stream;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.ContentPollingListener;
import com.pritanix.versyplus.common.type.polling.PollingListener;
import com.pritanix.versyplus.common.type.polling.VersyStreamPollingListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.polling.PollingManager;

public class VersyStreamPollingManager extends PollingManager {

	private static VersyStreamPollingManager instance;

	private VersyStreamPoller versyStreamPoller;
	private VersyStreamPollingListener pollingListener;
	/**
	 * Latest poll result; replayed to each newly registered listener and reset to false by clear.
	 */
	private boolean hasNewPosts;


	private VersyStreamPollingManager() {
		//do nothing
	}

	@Override
	public void startPolling(boolean isInitialDelay) {
		// Without an authenticated user the poller is not even created.
		if (!UserHelper.getInstance().isUserAuthenticated()) {
			L.w("App-Versy", "VersyStreamPollingManager.startPolling - user not registered, do nothing");
		} else {
			if (versyStreamPoller == null) {
				versyStreamPoller = new VersyStreamPoller();
			}
			if (!versyStreamPoller.isPolling()) {
				versyStreamPoller.startPolling(isInitialDelay);
			}
		}
	}

	@Override
	public void stopPolling() {
		if (versyStreamPoller != null && versyStreamPoller.isPolling()) {
			versyStreamPoller.stopPolling();
		}
	}

	@Override
	public void registerListener(PollingListener pollingListener) {
		if (!(pollingListener instanceof ContentPollingListener)) {
			L.w("App-Versy", "VersyStreamPollingManager.registerListener - pollingListener not VersyStreamPollingListener, do nothing");
		}
		// Replaces any earlier listener; only one is held at a time.
		this.pollingListener =  (VersyStreamPollingListener) pollingListener;

		if (this.pollingListener != null) {
			// Replays the current flag immediately, so a new listener does not wait for the next
			// poll.
			this.pollingListener.onVersyStreamPolling(hasNewPosts);
		}
	}

	@Override
	public boolean unregisterListener(PollingListener pollingListener) {
		// Clears the listener whatever argument is passed, and always reports success.
		this.pollingListener = null;
		return true;
	}

	@Override
	public void clear() {
		// Resets only the flag; polling state is left as it is.
		hasNewPosts = false;
	}

	void updateVersyStreamFromPolling(boolean hasNewPosts) {
		this.hasNewPosts = hasNewPosts;
		notifyListenerNewPosts(hasNewPosts);
		//stop polling once new posts are available
		if (hasNewPosts) {
			// A true result ends the loop; false leaves polling running for the next cycle.
			versyStreamPoller.stopPolling();
		}
	}

	private void notifyListenerNewPosts(boolean hasNewPosts) {
		if (pollingListener != null) {
			pollingListener.onVersyStreamPolling(hasNewPosts);
		}
	}

	/**
	 * Synchronized so concurrent first calls still create exactly one instance.
	 */
	public static synchronized VersyStreamPollingManager getInstance() {
		if (instance == null) {
			instance = new VersyStreamPollingManager();
		}
		return instance;
	}

}

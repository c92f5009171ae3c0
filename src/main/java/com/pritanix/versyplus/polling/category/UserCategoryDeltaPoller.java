/*
 * Polls the server for the user's categories that have new content, on a Handler that reschedules
 * itself each cycle at the configured user-category frequency. startPolling posts a runnable right
 * away, with no token and no initial delay. Each run calls pollUserCategories when the network is
 * up and polling is allowed, and its finally block posts a fresh runnable while polling stays on.
 * The listener records the time of each result, then passes the returned ids to
 * UserCategoryManager and to CategoryPollingManager, which marks each of them as having new posts.
 * stopPolling clears the shared flag and removes the queued runnable.
 */
package com.pritanix.versyplus.polling.category;

import android.os.Handler;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingManager;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.polling.PollingUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.ListWrapperIClientAlert;

import java.util.ArrayList;
import java.util.List;

class UserCategoryDeltaPoller {

    /**
     * Bound to the Looper of the thread that creates this poller, which runs every cycle.
     */
    private final Handler userCategoryDeltaPollingHandler = new Handler();
    /**
     * Replaced by each run with its successor before posting, so stopPolling can cancel the one
     * still queued.
     */
    private UserCategoryDeltaPollerRunnable userCategoryDeltaPollerRunnable;

    /**
     * Read by every runnable; once false, the running chain neither polls nor reschedules.
     */
    private boolean isPolling;

    void startPolling() {
        // Repeat calls while polling are ignored, so only one chain runs at a time.
        if (!this.isPolling) {
            L.d("Polling-Versy", "UserCategoryDeltaPoller.startPolling - start polling...");
            this.userCategoryDeltaPollerRunnable = new UserCategoryDeltaPollerRunnable(this, new UserCategoryPollingListenerImpl());
            // No initial delay: the first poll runs as soon as the Handler's Looper reaches it.
            this.userCategoryDeltaPollingHandler.post(userCategoryDeltaPollerRunnable);
            this.isPolling = true;
        }
    }

    void stopPolling() {
        if (this.isPolling) {
            L.d("Polling-Versy", "UserCategoryDeltaPoller.stopPolling - stop polling");
            // Removing the queued successor ends the chain, since only run() posts new ones.
            this.userCategoryDeltaPollingHandler.removeCallbacks(userCategoryDeltaPollerRunnable);
            this.isPolling = false;
        }
    }

    boolean isPolling() {
        return this.isPolling;
    }

    /**
     * Static and stateless; one instance is shared by every runnable of a polling session.
     */
    private static class UserCategoryPollingListenerImpl implements NetworkPollingListener {

        @Override
        public void onPollingDMFeedDelta(final AsyncTaskId asyncTaskId, final String userId, final List<String> directIds) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPollingContentFeedDelta(final AsyncTaskId asyncTaskId, final String objectId,
                final List<String> contentIds) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPollingCategoryDelta(final AsyncTaskId asyncTaskId, final String categoryId,
                final List<String> contentIds) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPollingVersyStream(final AsyncTaskId asyncTaskId, final PollingResponse pollingResponse) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPollingUserCategories(final AsyncTaskId asyncTaskId, List<String> categoryIds) {
            L.d("Polling-Versy",
                    "UserCategoryDeltaPoller.UserCategoryPollingListenerImpl.onPollingUserCategories - asyncTaskId: " + asyncTaskId
                            + ", categoryIds: " + categoryIds);

            // Stored for every result, before the list is checked, so it is updated even when the
            // server returns no ids.
            PreferenceUtils.setUserCategoriesLastInteractionMillis(System.currentTimeMillis());

            // Null becomes an empty list so both managers below get a list they can iterate; an
            // empty list then marks no category.
            if (categoryIds == null) {
                categoryIds = new ArrayList<String>();
            }

            final UserCategoryManager userCategoryManager = ServiceManager.getInstance().getUserCategoryManager();
            // The user category manager is updated before the per-category flags and listeners in
            // CategoryPollingManager.
            userCategoryManager.updateUserCategoriesNewContent(categoryIds);

            CategoryPollingManager.getInstance().updateCategoriesFromUserCategoryPolling(categoryIds);
        }

        @Override
        public void onPollingDMUsers(final AsyncTaskId asyncTaskId, final List<String> userIds) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPullAlerts(final AsyncTaskId asyncTaskId, final ListWrapperIClientAlert alerts) {
            // TODO should not get this poll callback
        }

        @Override
        public void onError(final AsyncTaskId asyncTaskId, final AsyncTaskError error) {
            L.e("Polling-Versy", "UserCategoryDeltaPoller.UserCategoryPollingListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: "
                    + error);
            // The cast requires every error delivered here to be a VersyAsyncTaskError; any other
            // type would throw ClassCastException.
            if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
            }
        }

    }

    /**
     * One instance per poll cycle; each run posts a new instance rather than reposting itself.
     */
    private static class UserCategoryDeltaPollerRunnable implements Runnable {

        private final UserCategoryDeltaPoller userCategoryDeltaPoller;
        private final NetworkPollingListener networkPollingListener;

        private NetworkConnectivityManager networkConnectivityManager;
        private NetworkPollingManager networkPollingManager;

        private UserCategoryDeltaPollerRunnable(final UserCategoryDeltaPoller userCategoryDeltaPoller,
                final NetworkPollingListener networkPollingListener) {
            // Singletons are looked up at construction, so each cycle uses the ones current at
            // that time.
            this.networkConnectivityManager = NetworkConnectivityManager.getInstance();
            this.networkPollingManager = ServiceManager.getInstance().getNetworkPollingManager();
            this.userCategoryDeltaPoller = userCategoryDeltaPoller;
            this.networkPollingListener = networkPollingListener;
        }

        @Override
        public void run() {
            try {
                // Polls only with the network up, the global polling switch on and this poller not
                // stopped; a skipped cycle can still be rescheduled.
                if (this.networkConnectivityManager.isNetworkAvailable() && PollingUtils.isScheduleNextPoll()
                        && this.userCategoryDeltaPoller.isPolling()) {
                    L.d("Polling-Versy", "UserCategoryDeltaPoller.UserCategoryDeltaPollerRunnable.run - polling user categories");
                    this.networkPollingManager.pollUserCategories(this.networkPollingListener);
                } else {
                    L.i("Polling-Versy",
                            "UserCategoryDeltaPoller.UserCategoryDeltaPollerRunnable.run - polling not scheduled / no network, do nothing");
                }
            } catch (Exception e) {
                // Any exception is logged and swallowed so that the finally block still
                // reschedules.
                L.e("Polling-Versy",
                        "UserCategoryDeltaPoller.UserCategoryDeltaPollerRunnable.run - an error occurred polling user categories", e);
            } finally {
                // Does not check the network, so polling resumes by itself once the network
                // returns; it ends only when the global switch is off or stopPolling has run.
                if (PollingUtils.isScheduleNextPoll() && this.userCategoryDeltaPoller.isPolling()) {
                    // The interval is the user-category polling frequency from client config, in
                    // milliseconds.
                    final int delay = VersyClientConfigHelper.getInstance().getUserCategoryPollingFrequencyMillis();
                    // The successor is stored before it is posted so that stopPolling can remove
                    // it.
                    this.userCategoryDeltaPoller.userCategoryDeltaPollerRunnable = new UserCategoryDeltaPollerRunnable(
                            this.userCategoryDeltaPoller, this.networkPollingListener);
                    this.userCategoryDeltaPoller.userCategoryDeltaPollingHandler.postDelayed(
                            this.userCategoryDeltaPoller.userCategoryDeltaPollerRunnable, delay);
                } else {
                    L.i("Polling-Versy",
                            "UserCategoryDeltaPoller.UserCategoryDeltaPollerRunnable.run - polling not scheduled, do not re-schedule");
                }
            }
        }

    }

}

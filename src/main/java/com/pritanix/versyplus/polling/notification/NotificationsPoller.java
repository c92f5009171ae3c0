/*
 * Runs a repeating alerts poll on an Android Handler, where each run asks the network polling
 * manager to pull alerts and then posts a fresh runnable for the next round. Results come back on
 * NotificationsPollingListenerImpl, which converts them to GenericNotificationAlert objects, hands
 * them to NotificationPollingManager and reports the activity to MasterPollingManager. The
 * isPolling flag is shared state: startPolling sets it, stopPolling clears it and removes the
 * pending runnable, and each run checks it both before pulling and before rescheduling.
 */
package com.pritanix.versyplus.polling.notification;

import android.os.Handler;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingManager;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.misc.RefreshDataUtils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.notification.GenericNotificationAlert;
import com.pritanix.versyplus.notification.helper.GenericNotificationHelper;
import com.pritanix.versyplus.polling.MasterPollingManager;
import com.pritanix.versyplus.polling.PollingUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IClientAlert;
import io.swagger.client.model.ListWrapperIClientAlert;

import java.util.ArrayList;
import java.util.List;

class NotificationsPoller {

    /**
     * Ten seconds, in milliseconds, used when a start asks for an initial delay.
     */
    private static final int INITIAL_DELAY = 10 * 1000;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the poller, and every run executes on that thread.
     */
    private final Handler notificationsPollingHandler = new Handler();

    private final NotificationsPollingListenerImpl notificationsPollingListener = new NotificationsPollingListenerImpl();

    private boolean isPolling;

    /**
     * A new instance replaces this on each reschedule, so stopPolling removes whichever runnable
     * is pending at that moment.
     */
    private NotificationsPollerRunnable notificationsPollerRunnable;

    NotificationsPoller() {

    }

    void startPolling(boolean isInitialDelay) {
        if (!isPolling) {
            L.d("Polling-Versy", "NotificationsPoller.startPolling - start polling...");
            notificationsPollerRunnable = new NotificationsPollerRunnable(this);
            // With the flag set, the first pull happens ten seconds later; otherwise it happens on
            // the Handler's next turn.
            if (isInitialDelay) {
                notificationsPollingHandler.postDelayed(notificationsPollerRunnable, INITIAL_DELAY);
            } else {
                notificationsPollingHandler.post(notificationsPollerRunnable);
            }
            isPolling = true;
        }
    }

    void stopPolling() {
        if (isPolling) {
            L.d("Polling-Versy", "NotificationsPoller.stopPolling - stop polling");
            // Clearing the flag after removing the queued runnable also disables the reschedule
            // step in run, which checks isPolling.
            notificationsPollingHandler.removeCallbacks(notificationsPollerRunnable);
            isPolling = false;
        }
    }

    boolean isPolling() {
        return isPolling;
    }

    private static class NotificationsPollerRunnable implements Runnable {

        private final NotificationsPoller notificationsPoller;
        private NetworkConnectivityManager networkConnectivityManager;
        private NetworkPollingManager networkPollingManager;

        private NotificationsPollerRunnable(NotificationsPoller notificationsPoller) {
            // The connectivity and network polling managers are looked up once per runnable, and a
            // new runnable is built each round.
            networkConnectivityManager = NetworkConnectivityManager.getInstance();
            networkPollingManager = ServiceManager.getInstance().getNetworkPollingManager();
            this.notificationsPoller = notificationsPoller;
        }

        @Override
        public void run() {
            try {
                // A run that finds no network or a stopped poller skips the pull but still goes on
                // to the rescheduling step below.
                if (networkConnectivityManager.isNetworkAvailable() && notificationsPoller.isPolling()) {
                    L.d("Polling-Versy", "NotificationsPoller.NotificationsPollerRunnable.run - polling notifications");
                    networkPollingManager.pullAlerts(notificationsPoller.notificationsPollingListener);
                } else {
                    L.i("Polling-Versy", "NotificationsPoller.NotificationsPollerRunnable.run - polling not scheduled/no network, do nothing");
                }
            } catch (Exception e) {
                L.e("Polling-Versy", "NotificationsPoller.NotificationsPollerRunnable.run - an error occurred polling notifications", e);
            } finally {
                // The next round is scheduled whatever happened above, as long as PollingUtils
                // allows it and the poller is still on. The delay is read from the client config
                // on each round, so a changed frequency takes effect from the next poll.
                if (PollingUtils.isScheduleNextPoll() && notificationsPoller.isPolling()) {
                    int delay = VersyClientConfigHelper.getInstance().getAlertsPollFrequencyMillis();
                    notificationsPoller.notificationsPollerRunnable = new NotificationsPollerRunnable(notificationsPoller);
                    notificationsPoller.notificationsPollingHandler.postDelayed(notificationsPoller.notificationsPollerRunnable, delay);
                } else {
                    L.i("Polling-Versy", "NotificationsPoller.NotificationsPollerRunnable.run - polling not scheduled, do not re-schedule");
                }
            }
        }
    }

    private static class NotificationsPollingListenerImpl implements NetworkPollingListener {

        /**
         * Only onPullAlerts and onError do any work; the other callbacks of the shared listener
         * interface are ignored by this poller.
         */
        @Override
        public void onPollingVersyStream(AsyncTaskId asyncTaskId, PollingResponse versyStreamResponse) {
            // no-op
        }

        @Override
        public void onPullAlerts(AsyncTaskId asyncTaskId, ListWrapperIClientAlert response) {
            // Entries whose conversion returns null are dropped, and a null response or list
            // leaves the batch empty.
            List<GenericNotificationAlert> genericNotificationAlerts = new ArrayList<GenericNotificationAlert>();
            if (response != null) {
                List<IClientAlert> alerts = response.getList();
                if (alerts != null && !alerts.isEmpty()) {
                    for (IClientAlert iClientAlert : alerts) {
                        GenericNotificationAlert genericNotificationAlert = GenericNotificationAlert.fromIClientAlert(iClientAlert);
                        if (genericNotificationAlert != null) {
                            // Each alert with the private category join accepted key also triggers
                            // a refresh of the user's categories, once per such alert in the
                            // batch.
                            if (genericNotificationAlert.getAlertKey().equals("private.category.join.accepted.alert")) {
                                RefreshDataUtils.refreshUserCategories(true);
                            }
                            genericNotificationAlerts.add(genericNotificationAlert);
                        }
                    }
                }
            }
            if (!genericNotificationAlerts.isEmpty()) {
                L.i("Polling-Versy", "NotificationsPoller.NotificationsPollingListenerImpl.onPullAlerts - alerts to process total: " + genericNotificationAlerts.size());
                NotificationPollingManager.getInstance().updateNotificationsFromPolling(genericNotificationAlerts);
                // Alerts go to the in-app manager first; when PollingUtils says to treat them as
                // Android notifications, the same batch is also passed to
                // GenericNotificationHelper.
                if (PollingUtils.isTreatAsAndroidNotification()) {
                    L.i("Polling-Versy", "NotificationsPoller.NotificationsPollingListenerImpl.onPullAlerts - app in background too long, parse alerts to notification handler...");
                    GenericNotificationHelper.getInstance().addGenericNotificationAlertsFromPoll(genericNotificationAlerts);
                }
            } else {
                L.i("Polling-Versy", "NotificationsPoller.NotificationsPollingListenerImpl.onPullAlerts - no alerts to process");
            }
            // report that this polling activity occured
            MasterPollingManager.getInstance().reportNotificationsPollingActivity();
        }

        @Override
        public void onPollingDMFeedDelta(AsyncTaskId asyncTaskId, String userId, List<String> deltaIds) {
            // no-op
        }

        @Override
        public void onPollingContentFeedDelta(AsyncTaskId asyncTaskId, String contentId, List<String> deltaIds) {
            // no-op
        }

        @Override
        public void onPollingCategoryDelta(AsyncTaskId asyncTaskId, String categoryId, List<String> deltaIds) {
            // no-op
        }

        @Override
        public void onPollingUserCategories(AsyncTaskId asyncTaskId, List<String> categoryIds) {
            // no-op
        }

        @Override
        public void onPollingDMUsers(AsyncTaskId asyncTaskId, List<String> userIds) {
            // no-op
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Polling-Versy", "NotificationsPoller.NotificationsPollingListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            // Activity is reported here only when handleServerError does not handle the error,
            // whereas onPullAlerts reports it for every response.
            boolean errorHandled = ServerResponseUtils.handleServerError((VersyAsyncTaskError)error);
            if (!errorHandled) {
                // report that this polling activity occurred
                MasterPollingManager.getInstance().reportNotificationsPollingActivity();
            }
        }
    }

}

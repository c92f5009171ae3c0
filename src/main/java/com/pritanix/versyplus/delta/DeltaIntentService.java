/*
 * Handles the delta alarm in the background. It asks DeltaAlarmHelper whether processing is due
 * now, and if so asks the network polling manager to poll user categories, passing a listener that
 * keeps the triggering intent. That listener records the interaction time, queues a summary
 * notification when category ids come back, resets the alarm and completes the wakeful intent.
 * Each path through onHandleIntent either completes the intent itself or leaves that to the
 * listener's onPollingUserCategories or onError.
 */
package com.pritanix.versyplus.delta;

import android.app.IntentService;
import android.content.Intent;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.notification.SummaryNotificationAlert;
import com.pritanix.versyplus.notification.helper.SummaryNotificationHelper;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.ListWrapperIClientAlert;

import java.util.List;

public class DeltaIntentService extends IntentService {

    /**
     * The name is handed to IntentService, which uses it for its worker thread.
     */
    public DeltaIntentService() {
        super("DeltaIntentService");
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DeltaAlarmHelper deltaAlarmHelper = DeltaAlarmHelper.getInstance();
        try {
            // When processing is not due, the alarm gets the normal reset, not the error reset,
            // and the intent is released at once. The return keeps the poll from starting.
            if (!deltaAlarmHelper.verifyProcessAlarmNow()) {
                L.i("Alarm-Versy", "DeltaIntentService.onHandleIntent - not due to handle alarm now, reset...");
                deltaAlarmHelper.resetAlarm();
                DeltaAlarmReceiver.completeWakefulIntent(intent);
                return;
            }
            try {
                L.i("Alarm-Versy", "DeltaIntentService.onHandleIntent - getting user categories delta");
                // The poll hands back an AsyncTaskId, and the outcome comes later through the
                // listener. This branch therefore does not complete the intent, and the listener's
                // callbacks must do it.
                AsyncTaskId asyncTaskId = ServiceManager.getInstance().getNetworkPollingManager().pollUserCategories(new UserCategoriesDeltaListenerImpl(intent));
                L.d("Alarm-Versy", "DeltaIntentService.onHandleIntent - getting user categories delta, asyncTaskId: " + asyncTaskId);
            } catch (Exception e) {
                // This catch covers a failure while starting the poll. The alarm is rescheduled
                // through the error path and the intent is released here, because no listener
                // callback will do it.
                L.e("GCM-Versy", "DeltaIntentService.onHandleIntent - unable to get user categories delta", e);
                deltaAlarmHelper.resetAlarmOnError();
                DeltaAlarmReceiver.completeWakefulIntent(intent);
            }
        } catch (Exception e) {
            // This outer catch covers failures in verifyProcessAlarmNow or resetAlarm before any
            // poll starts.
            L.w("Alarm-Versy", "DeltaIntentService.onHandleIntent - an error occurred handling delta alarm", e);
            deltaAlarmHelper.resetAlarmOnError();
            DeltaAlarmReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * The listener holds the triggering intent so its callbacks can complete it once the
     * asynchronous poll finishes. Only onPollingUserCategories and onError act. The other
     * callbacks are empty, since this listener is only passed to pollUserCategories.
     */
    private static class UserCategoriesDeltaListenerImpl implements NetworkPollingListener {
        private Intent intent;
        private UserCategoriesDeltaListenerImpl(Intent intent) {
            this.intent = intent;
        }
        @Override
        public void onPollingUserCategories(AsyncTaskId asyncTaskId, List<String> categoryIds) {
            L.i("Alarm-Versy", "DeltaIntentService.UserCategoriesDeltaListenerImpl.onPollingUserCategories - asyncTaskId: " + asyncTaskId + ", categoryIds: " + categoryIds);

            // Update last interaction millis
            PreferenceUtils.setUserCategoriesLastInteractionMillis(System.currentTimeMillis());
            // A null or empty id list skips the notification. The interaction time has already
            // been stored, and the alarm reset and intent completion below still run.
            if (categoryIds != null && !categoryIds.isEmpty()) {
                SummaryNotificationAlert summaryNotificationAlert = SummaryNotificationAlert.fromDelta(categoryIds);
                SummaryNotificationHelper.getInstance().addSummaryNotificationAlert(summaryNotificationAlert);
            } else {
                L.i("Alarm-Versy", "DeltaIntentService.UserCategoriesDeltaListenerImpl.onPollingUserCategories - no user category ids delta, nothing to notify, do nothing");
            }
            // A successful poll takes the normal reschedule, and only then is the wakeful intent
            // released.
            DeltaAlarmHelper.getInstance().resetAlarm();
            DeltaAlarmReceiver.completeWakefulIntent(intent);
        }
        @Override
        public void onPollingDMUsers(AsyncTaskId asyncTaskId, List<String> userIds) {

        }
        @Override
        public void onPollingDMFeedDelta(AsyncTaskId asyncTaskId, String userId, List<String> directIds) {

        }
        @Override
        public void onPollingContentFeedDelta(AsyncTaskId asyncTaskId, String objectId, List<String> contentEntityIds) {

        }
        @Override
        public void onPollingCategoryDelta(AsyncTaskId asyncTaskId, String categoryId, List<String> contentIds) {

        }
        @Override
        public void onPollingVersyStream(AsyncTaskId asyncTaskId, PollingResponse pollingResponse) {

        }
        @Override
        public void onPullAlerts(AsyncTaskId asyncTaskId, ListWrapperIClientAlert wrapper) {

        }
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError errorCode) {
            L.e("Alarm-Versy", "DeltaIntentService.UserCategoriesDeltaListenerImpl.onError - error: " + errorCode);
            // The cast assumes every error delivered here is a VersyAsyncTaskError. When
            // handleServerError returns true, the alarm is not reset; the wakeful intent is always
            // completed.
            if (!ServerResponseUtils.handleServerError((VersyAsyncTaskError) errorCode)) {
                DeltaAlarmHelper.getInstance().resetAlarmOnError();
            }
            DeltaAlarmReceiver.completeWakefulIntent(intent);
        }
    }
}

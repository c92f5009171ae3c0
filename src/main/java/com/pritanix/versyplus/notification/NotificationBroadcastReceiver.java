/*
 * Handles the broadcast sent when a notification is dismissed. For the notificationCancelled
 * action it reads the notification id and tells the matching helper singleton to remove its
 * notification. Any other action or id is only logged.
 */
package com.pritanix.versyplus.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.notification.helper.CampaignNotificationHelper;
import com.pritanix.versyplus.notification.helper.GenericNotificationHelper;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        L.d("Notification-Versy", "NotificationBroadcastReceiver.onReceive - received intent, action: " + action);
        if (action.equals("notificationCancelled")) {
            // A missing extra reads as 0, which lands in the default branch unless one helper's id
            // happens to be 0.
            int notificationId = intent.getIntExtra("notificationId", 0);
            switch(notificationId) {

                // Case labels must be compile-time constants, so both NOTIFICATION_ID values are
                // constants and must differ, or the switch will not compile.
                case GenericNotificationHelper.NOTIFICATION_ID:
                    GenericNotificationHelper.getInstance().removeNotification();
                    break;

                case CampaignNotificationHelper.NOTIFICATION_ID:
                    CampaignNotificationHelper.getInstance().removeNotification();
                    break;

                default:
                    L.e("Notification-Versy", "NotificationBroadcastReceiver.onReceive - unknown notification id: " + notificationId);
                    break;
            }
        } else {
            L.e("Notification-Versy", "NotificationBroadcastReceiver.onReceive - unknown action: " + action);
        }
    }

}

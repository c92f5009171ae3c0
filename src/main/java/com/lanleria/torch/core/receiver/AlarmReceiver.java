/*
 * Receives alarm broadcasts carrying ACTION and an ALARM_TYPE extra, and builds the intents it
 * accepts. onReceive hands an API alarm to AppManager and every other alarm type to
 * NotificationCommandBuffer with the command id from the intent, so the factory methods and
 * onReceive must agree on the extra keys.
 */
package com.lanleria.torch.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanleria.torch.command.app.notification.NotificationCommandBuffer;
import com.lanleria.torch.core.AppManager;
import com.lanleria.torch.util.L;

/**
 * This broadcast receiver receives calls for intents of type {@link #ACTION}
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.lanleria.torch.ALARM";
    private static final String ALARM_TYPE = "ALARM_TYPE";
    private static final String EXTRA_API = "EXTRA_API";
    private static final String EXTRA_NOTIFICATION = "EXTRA_NOTIFICATION";
    private static final String EXTRA_NOTIFICATION_ID_KEY = "EXTRA_NOTIFICATION_ID_KEY";


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts lacking the action, the extras or ALARM_TYPE are ignored without logging.
        if (intent != null && ACTION.equals(intent.getAction()) && intent.getExtras() != null && intent.getExtras().containsKey(ALARM_TYPE)) {
            // Only the EXTRA_API value selects the API branch; any other value falls through to
            // the notification branch.
            final boolean isApiAlarm = intent.getExtras().get(ALARM_TYPE).equals(EXTRA_API);
            if (isApiAlarm) {
                L.d(this, "Received API event alarm");
                AppManager.INSTANCE.onApiAlarm();
            } else {
                final String commandId = intent.getExtras().getString(EXTRA_NOTIFICATION_ID_KEY);
                L.d(this, "Received notification alarm for command: " + commandId);
                NotificationCommandBuffer.INSTANCE.showLatestNotification(commandId);
            }
        }
    }

    public static Intent getApiIntent() {
        final Intent intent = new Intent(ACTION);
        intent.putExtra(ALARM_TYPE, EXTRA_API);
        return intent;
    }

    /**
     * Stores the command id under the key onReceive reads back; getString there gives null if the
     * id is absent.
     */
    public static Intent getNotificationIntent(final String commandId) {
        final Intent intent = new Intent(ACTION);
        intent.putExtra(ALARM_TYPE, EXTRA_NOTIFICATION);
        intent.putExtra(EXTRA_NOTIFICATION_ID_KEY, commandId);
        return intent;
    }

}

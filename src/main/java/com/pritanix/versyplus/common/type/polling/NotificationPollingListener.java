/*
 * Receives notification polling results with a modified flag, and updates to the notification
 * polling count.
 */
package com.pritanix.versyplus.common.type.polling;

public interface NotificationPollingListener extends PollingListener {

    void onNotificationsPolling(boolean modified);

    void onNotificationsPollingCountUpdate(int notificationPollingCount);
}

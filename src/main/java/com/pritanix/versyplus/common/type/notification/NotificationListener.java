package com.pritanix.versyplus.common.type.notification;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

/**
 * Callback for marking a notification read; it echoes the notification id.
 */
public interface NotificationListener extends CallbackListener {

    /**
     * Returned when a notification has been marked as read.
     * @param taskId the read notification asynchronous task identifier.
     *           {@see NotificationManager#readNotification(NotificationListener, String)}.
     */
    void onNotificationRead(AsyncTaskId taskId, String id);
}

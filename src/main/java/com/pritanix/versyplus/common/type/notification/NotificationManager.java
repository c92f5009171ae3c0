package com.pritanix.versyplus.common.type.notification;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Marks notifications read on the backend asynchronously; completion is reported through
 * NotificationListener.onNotificationRead.
 */
public interface NotificationManager {

    /**
     * Mark a notification as read
     * @param listener {@link NotificationListener} instance.
     * @param notificationId {@link String} notification identifier.
     * @return the mark asynchronous task identifier @{see NotificationListener}
     * @throws NetworkException if network connection error occurs.
     */
    @Async
    @Network
    AsyncTaskId readNotification(NotificationListener listener, String notificationId) throws AsyncTaskException, NetworkException;
}

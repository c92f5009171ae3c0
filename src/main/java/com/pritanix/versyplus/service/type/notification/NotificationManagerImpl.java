/*
 * A lazily created singleton that starts a ReadNotificationTask for one notification id and
 * returns that task's AsyncTaskId, so callers can track the asynchronous read.
 */
package com.pritanix.versyplus.service.type.notification;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.notification.NotificationListener;
import com.pritanix.versyplus.common.type.notification.NotificationManager;
import com.pritanix.versyplus.network.task.notification.ReadNotificationTask;

public final class NotificationManagerImpl extends TypeGenericManager implements NotificationManager {

    private static NotificationManagerImpl instance;

    private NotificationManagerImpl() { }

    @Override
    public AsyncTaskId readNotification(final NotificationListener listener, final String notificationId) throws AsyncTaskException, NetworkException {
        // Each call builds a new task around the given listener and id, and errors from starting
        // it reach the caller unchanged.
        return new ReadNotificationTask(listener, notificationId).execute();
    }

    /**
     * Synchronized so that concurrent first calls still construct one instance.
     */
    public synchronized static NotificationManager getInstance() {
        if (null == instance) {
            instance = new NotificationManagerImpl();
        }

        return instance;
    }
}

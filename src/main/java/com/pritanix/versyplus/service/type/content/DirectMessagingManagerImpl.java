/*
 * Sends two membership actions for a direct-messaging conversation named by objectId: accepting an
 * invite and leaving. Each action is a network task whose execute call returns an AsyncTaskId at
 * once, while the DirectMessagingListener receives the result. The only state is the lazily built
 * singleton.
 */
package com.pritanix.versyplus.service.type.content;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingListener;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingManager;
import com.pritanix.versyplus.network.task.content.dm.AcceptDMInviteTask;
import com.pritanix.versyplus.network.task.content.dm.LeaveDMTask;

public final class DirectMessagingManagerImpl extends TypeGenericManager implements
        DirectMessagingManager {

    private static DirectMessagingManagerImpl instance;

    private DirectMessagingManagerImpl() {
    }

    @Override
    public AsyncTaskId acceptDMInvite(DirectMessagingListener listener, String objectId)
            throws AsyncTaskException, NetworkException {
        return new AcceptDMInviteTask(listener, objectId).execute();
    }

    /**
     * Builds a LeaveDMTask from the same listener and objectId arguments as acceptDMInvite; a
     * failure to start surfaces as the declared exceptions.
     */
    @Override
    public AsyncTaskId leaveDM(DirectMessagingListener listener, String objectId)
            throws AsyncTaskException, NetworkException {
        return new LeaveDMTask(listener, objectId).execute();
    }

    /**
     * Synchronized lazy creation, so there is one shared instance.
     */
    public static synchronized DirectMessagingManager getInstance() {
        if (instance == null) {
            instance = new DirectMessagingManagerImpl();
        }
        return instance;
    }

}

/*
 * Gives access to the current user's own record and to lookups of other users through a singleton.
 * getMe, updateMe and deleteMe act on the current user, with updateMe taking the whole
 * IUserPrivate to send. batchLookupUsers takes a list of user ids in a single call. Every method
 * wraps its arguments and the listener in a new task, executes it and returns the AsyncTaskId.
 */
package com.pritanix.versyplus.service.type.user;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.user.users.UsersListener;
import com.pritanix.versyplus.common.type.user.users.UsersManager;
import com.pritanix.versyplus.network.task.user.users.BatchLookupUsersTask;
import com.pritanix.versyplus.network.task.user.users.DeleteMeTask;
import com.pritanix.versyplus.network.task.user.users.GetMeTask;
import com.pritanix.versyplus.network.task.user.users.UpdateMeTask;

import io.swagger.client.model.IUserPrivate;

import java.util.List;

public final class UsersManagerImpl extends TypeGenericManager implements UsersManager {

    private static UsersManagerImpl instance;

    private UsersManagerImpl() {
    }

    @Override
    public AsyncTaskId getMe(UsersListener listener) throws AsyncTaskException, NetworkException {
        return new GetMeTask(listener).execute();
    }

    @Override
    public AsyncTaskId updateMe(UsersListener listener, IUserPrivate iUserPrivate) throws AsyncTaskException,
            NetworkException {
        return new UpdateMeTask(listener, iUserPrivate).execute();
    }

    @Override
    public AsyncTaskId batchLookupUsers(UsersListener listener, List<String> userIds) throws AsyncTaskException,
            NetworkException {
        // The id list is handed to the task as it is; this method does not check for a null or
        // empty list or for duplicate ids.
        return new BatchLookupUsersTask(listener, userIds).execute();
    }

    @Override
    public AsyncTaskId deleteMe(UsersListener listener) throws AsyncTaskException, NetworkException {
        return new DeleteMeTask(listener).execute();
    }

    /**
     * Creates the single instance lazily under synchronized, so concurrent first calls share one
     * object.
     */
    public static synchronized UsersManager getInstance() {
        if (instance == null) {
            instance = new UsersManagerImpl();
        }
        return instance;
    }

}

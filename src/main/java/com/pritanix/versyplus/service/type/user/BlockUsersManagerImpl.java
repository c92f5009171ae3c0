/*
 * Exposes block, unblock and list-blocked-users operations through a lazily created singleton.
 * Each method builds one network task around the caller's listener and target, calls execute() on
 * it and returns the resulting AsyncTaskId. The manager keeps no state beyond the single instance,
 * so the calls need no particular order.
 */
package com.pritanix.versyplus.service.type.user;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.user.block.BlockUsersListener;
import com.pritanix.versyplus.common.type.user.block.BlockUsersManager;
import com.pritanix.versyplus.network.task.user.users.block.BlockUserTask;
import com.pritanix.versyplus.network.task.user.users.block.GetBlockedUsersTask;
import com.pritanix.versyplus.network.task.user.users.block.UnblockUserTask;

public final class BlockUsersManagerImpl extends TypeGenericManager implements BlockUsersManager {

    /**
     * Set once by getInstance and never reset, so every caller shares the same manager.
     */
    private static BlockUsersManagerImpl instance;

    private BlockUsersManagerImpl() {
    }

    @Override
    public AsyncTaskId blockUser(BlockUsersListener listener, String userId) throws AsyncTaskException,
            NetworkException {
        // A new task is created on each call and nothing is cached, so blocking the same userId
        // twice builds and executes two tasks.
        return new BlockUserTask(listener, userId).execute();
    }

    @Override
    public AsyncTaskId unblockUser(BlockUsersListener listener, String userId) throws AsyncTaskException,
            NetworkException {
        return new UnblockUserTask(listener, userId).execute();
    }

    @Override
    public AsyncTaskId getBlockedUsers(BlockUsersListener listener) throws AsyncTaskException, NetworkException {
        return new GetBlockedUsersTask(listener).execute();
    }

    /**
     * Because the method is synchronized, the null check and the creation happen together, so two
     * threads calling it for the first time cannot each build an instance.
     */
    public static synchronized BlockUsersManager getInstance() {
        if (instance == null) {
            instance = new BlockUsersManagerImpl();
        }
        return instance;
    }

}

package com.pritanix.versyplus.common.type.user.block;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Blocking takes a user id, but unblocking takes the id of the block record, not the user id.
 */
public interface BlockUsersManager {

	/** 
	 * Block a user from sending this user notifications and contacting them
	 */
	@Network
	@Async
	public AsyncTaskId blockUser(BlockUsersListener listener, String id) throws AsyncTaskException, NetworkException;
	
	/**
	 * Unblock a user from sending this user notifications and contacting them
	 */
	@Network
	@Async
	public AsyncTaskId unblockUser(BlockUsersListener listener, String blockId) throws AsyncTaskException, NetworkException;
	
	/**
	 * Get a list of the current user's blocks
	 */
	@Network
	@Async
	public AsyncTaskId getBlockedUsers(BlockUsersListener listener) throws AsyncTaskException, NetworkException;
	
}

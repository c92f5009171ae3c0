package com.pritanix.versyplus.common.type.user.block;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Blocking and unblocking both take the id of the blocked user.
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
	public AsyncTaskId unblockUser(BlockUsersListener listener, String userId) throws AsyncTaskException, NetworkException;
	
	/**
	 * Get a list of the current user's blocks
	 */
	@Network
	@Async
	public AsyncTaskId getBlockedUsers(BlockUsersListener listener) throws AsyncTaskException, NetworkException;
	
}

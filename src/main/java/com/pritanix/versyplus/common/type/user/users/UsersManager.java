package com.pritanix.versyplus.common.type.user.users;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

import io.swagger.client.model.IUserPrivate;

import java.util.List;

/**
 * All user calls are asynchronous and report through the listener with the id they return.
 */
public interface UsersManager {

	/**
	 * Retrieve the current logged in user as referenced on this device.
	 * 
	 */
	@Network
	@Async
	public AsyncTaskId getMe(UsersListener listener) throws AsyncTaskException, NetworkException;
	
	/**
	 * Update the current logged in user.
	 * 
	 */
	@Network
	@Async
	public AsyncTaskId updateMe(UsersListener listener, IUserPrivate user) throws AsyncTaskException, NetworkException;
	
	/**
	 * Delete the current logged in user
	 * 
	 */
	@Network
	@Async
	public AsyncTaskId deleteMe(UsersListener listener) throws AsyncTaskException, NetworkException;
	
	/**
	 * Provide a list of App user GUIDs and fetch the local 
	 * representation of the User object. The map returned in 
	 * the callback will be indexed such that socialAccountId -> {@link IFeedUser}.
	 * 
	 */
	@Network
	@Async
	public AsyncTaskId batchLookupUsers(UsersListener listener, List<String> userIds) throws AsyncTaskException, NetworkException;
	
}

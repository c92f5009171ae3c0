package com.pritanix.versyplus.common.type.user.block;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IUser;
import io.swagger.client.model.RichUserBlock;

import java.util.List;

/**
 * Callback for block operations; block and unblock report the affected user, while a refresh
 * reports the whole list.
 */
public interface BlockUsersListener extends CallbackListener {

	/**
	 * Called when a user has been successfully blocked.
	 * 
	 * @param id an id that uniquely identifies this callback
	 * @param user the user that was blocked
	 */
	public void onUserBlocked(AsyncTaskId id, IUser user);
	
	/**
	 * Called when a user has been successfully unblocked.
	 * 
	 * @param id an id that uniquely identifies this callback
	 * @param user the user that was unblocked
	 */
	public void onUserUnblocked(AsyncTaskId id, IUser user);
	
	/**
	 * Called when the blocked users list has been refreshed on this device.
	 * 
	 * @param id an id that uniquely identifies this callback
	 * @param blockedUsers the list of blocked users
	 */
	public void onBlockedUsersUpdated(AsyncTaskId id, List<RichUserBlock> blockedUsers);
	
}

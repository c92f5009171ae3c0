package com.pritanix.versyplus.common.type.user.users;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserPrivate;

import java.util.Map;

/**
 * Batch lookup results come back as a map from id to user rather than as a list.
 */
public interface UsersListener extends CallbackListener {

	/**
	 * Called when updateMe() has completed and updated the current logged in user object.
	 * 
	 * @param id an id that uniquely identifies this callback
	 * @param user the updated user object
	 */
	public void onUpdateMe(AsyncTaskId id, IUserPrivate user);
	
	/**
	 * Called when deleteMe() has completed and removed the current logged in user object.
	 * 
	 * @param id an id that uniquely identifies this callback
	 */
	public void onDeleteMe(AsyncTaskId id);
	
	/**
	 * Called when a set of users have been found using the batchLookupUsers request.
	 * 
	 * @param id an id that uniquely identifies this callback
	 * @param users the map of users that have been returned by the lookup
	 */
	public void onBatchLookupUsers(AsyncTaskId id, Map<String, IFeedUser> users);

}

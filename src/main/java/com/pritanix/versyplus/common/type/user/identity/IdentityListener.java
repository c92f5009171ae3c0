package com.pritanix.versyplus.common.type.user.identity;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IUserPrivate;

/**
 * Callback for identity changes; registration reports whether this is the first login on this
 * device.
 */
public interface IdentityListener extends CallbackListener {

	/**
	 * Called when the user has been successfully registered.
	 * 
	 * @param id an id that uniquely identifies this callback
	 * @param user the current user object
	 * @param isNewUser If this is the first time the user is
	 * logging in on this device, this flag will be true
	 */
	public void onUserRegistered(AsyncTaskId id, IUserPrivate user, boolean isNewUser);
	
	/**
	 * Called when the user has been logged out.
	 * 
	 * @param id an id that uniquely identifies this callback
	 */
	public void onGoOffline(AsyncTaskId id);
	
}

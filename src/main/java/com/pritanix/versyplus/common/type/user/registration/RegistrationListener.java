package com.pritanix.versyplus.common.type.user.registration;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IUserPrivate;

/**
 * Registration and login share one listener; login reports whether the email address still needs
 * confirming, registration whether the user is new.
 */
public interface RegistrationListener extends CallbackListener {
	
	/**
	 * Called when registration has completed
	 * 
	 * @param id an id that uniquely identifies this callback
	 * @param user the current user object
	 * @param isNewUser If this is the first time the user is 
	 * logging in on this device, this flag will be true
	 */
	public void onUserRegistered(AsyncTaskId id, IUserPrivate user, boolean isNewUser);
	
	/**
	 * Called when logging in has completed
	 * 
	 * @param id an id that uniquely identifies this callback
	 * @param user the current user object
	 * @param needsConfirmation A flag to indicate whether the user's email address
	 * needs to be confirmed
	 */
	public void onUserLoggedIn(AsyncTaskId id, IUserPrivate user, boolean needsConfirmation);
	
}

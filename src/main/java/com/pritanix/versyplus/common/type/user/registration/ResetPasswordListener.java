package com.pritanix.versyplus.common.type.user.registration;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IUserPrivate;

/**
 * A reset has two steps: the request is acknowledged first, and confirming it later logs the user
 * in.
 */
public interface ResetPasswordListener extends CallbackListener {

	/** 
	 * Called when the server has successfully registered a request to reset the password
	 * for the given email address.
	 * @param id
	 */
	public void onResetRequested(AsyncTaskId id);
	
	/**
	 * Called when a password reset request has been confirmed. The user is now logged in.
	 * @param id
	 * @param user
	 * @param isNewUser a new logged in user has been registered and it's security tokens have been
	 * persisted to the appropriate stores.
	 */
	public void onResetConfirmed(AsyncTaskId id, IUserPrivate user, boolean isNewUser);
	
}

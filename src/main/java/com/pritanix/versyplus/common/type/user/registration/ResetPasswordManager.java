package com.pritanix.versyplus.common.type.user.registration;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * The second step needs the email and the token from the first step along with the new
 * password.
 */
public interface ResetPasswordManager {

	/** 
	 * Attempts to reset the given user's password for the given email address
	 */
	@Network
	@Async
	public AsyncTaskId requestResetPassword(ResetPasswordListener listener, String email) throws AsyncTaskException, NetworkException;

	/** 
	 * Attempts to reset the given user's password for the given email address
	 */
	@Network
	@Async
	public AsyncTaskId resetPassword(ResetPasswordListener listener, String email, String password, String token) throws AsyncTaskException, NetworkException;
	
}

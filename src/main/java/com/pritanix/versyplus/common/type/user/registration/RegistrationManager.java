package com.pritanix.versyplus.common.type.user.registration;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Login takes an address and a password; confirming takes an email and a token, and
 * requesting takes the full sign up details.
 */
public interface RegistrationManager {

	/** 
	 * Log in with an email address and password.
	 */
	@Network
	@Async
	public AsyncTaskId loginEmail(RegistrationListener listener, String email, String password) throws AsyncTaskException, NetworkException;
	
	/**
	 * Register and persist an instance of a Versy logged in user
	 */
	@Network
	@Async
	public AsyncTaskId confirmEmail(RegistrationListener listener, String email, String token) throws AsyncTaskException, NetworkException;

	/**
	 * Register and persist an instance of a Versy logged in user
	 */
	@Network
	@Async
	public AsyncTaskId requestAndConfirmEmail(RegistrationListener listener, String email, String password, String displayName, String versyLiteId) throws AsyncTaskException, NetworkException;
}

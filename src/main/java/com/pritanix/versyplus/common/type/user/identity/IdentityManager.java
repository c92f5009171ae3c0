package com.pritanix.versyplus.common.type.user.identity;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Each provider registration also takes a versy lite id; Twitter alone needs both a token and a
 * secret.
 */
public interface IdentityManager {

	/**
	 * Register and persist an instance of a Versy logged in user
	 */
	@Network
	@Async
	public AsyncTaskId registerFacebookUser(IdentityListener listener, String fbToken, String versyLiteId) throws AsyncTaskException, NetworkException;

	/**
	 * Register and persist an instance of a Versy logged in user
	 */
	@Network
	@Async
	public AsyncTaskId registerGoogleUser(IdentityListener listener, String googleToken, String versyLiteId) throws AsyncTaskException, NetworkException;
	
	/**
	 * Register and persist an instance of a Versy logged in user
	 */
	@Network
	@Async
	public AsyncTaskId registerTwitterUser(IdentityListener listener, String twitterToken, String twitterSecret, String versyLiteId) throws AsyncTaskException, NetworkException;
	
	/**
	 * Takes the current logged in user offline
	 */
	@Network
	@Async
	public AsyncTaskId goOffline(final IdentityListener listener) throws AsyncTaskException, NetworkException;
}

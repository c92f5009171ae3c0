package com.pritanix.versyplus.common.type.user.preference;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Both calls are asynchronous; the autoplay value read by getAutoplay arrives through the
 * listener, not as a return value.
 */
public interface UserPreferencesManager {

	/**
	 * Configure the logged in user's preference for auto playing videos. 
	 * This preference determines whether videos will automatically be 
	 * muted and played or whether they will have to be clicked on to start playing.
	 */
	@Network
	@Async
	public AsyncTaskId updateAutoplay(UserPreferencesListener listener, boolean autoplay) throws AsyncTaskException, NetworkException;
	
	/**
	 * Get the logged in user's preference for autoplay
	 */
	@Network
	@Async
	public AsyncTaskId getAutoplay(UserPreferencesListener listener) throws AsyncTaskException, NetworkException;
	
}

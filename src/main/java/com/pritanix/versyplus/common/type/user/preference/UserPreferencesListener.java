package com.pritanix.versyplus.common.type.user.preference;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

/**
 * The two callbacks differ: one reports whether a local set succeeded, the other carries the
 * autoplay value itself.
 */
public interface UserPreferencesListener extends CallbackListener {

	/** 
	 * Callback that indicates an update attempt to the local 
	 * autoplay setting has been successful or not.
	 * 
	 * @param successful whether the update was successful
	 */
	public void onAutoplaySet(AsyncTaskId id, boolean successful);
	
	/** 
	 * Callback that indicates that the autoplay preference has 
	 * been successfully updated on the server
	 * 
	 * @param autoplay the autoplay preference
	 */
	public void onAutoplayUpdated(AsyncTaskId id, boolean autoplay);

}

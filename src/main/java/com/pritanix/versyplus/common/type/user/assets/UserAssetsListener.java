package com.pritanix.versyplus.common.type.user.assets;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

/**
 * Callback for background and avatar uploads; each kind of upload reports through its own method.
 */
public interface UserAssetsListener extends CallbackListener {

	/**
	 * Called when uploading the background image has completed. 
	 * 
	 * @param id an id that uniquely identifies this callback
	 */
	public void onUploadedBackground(AsyncTaskId id);
	
	/**
	 * Called when uploading the avatar image has completed. 
	 * 
	 * @param id an id that uniquely identifies this callback
	 */
	public void onUploadedAvatar(AsyncTaskId id);
	
}

package com.pritanix.versyplus.common.type.user.assets;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.upload.UploadMedia;

/**
 * Every call is asynchronous and network bound; it returns an id at once and the result arrives
 * later through the listener with that same id.
 */
public interface UserAssetsManager {

	/**
	 * The "type" of the upload. Used to set whether the image will 
	 * be set as the background image or avatar for the logged in user.
	 */
	public static final int BACKGROUND_UPLOAD = 2;
	/**
	 * Upload type codes; the two values must stay distinct, since the type decides whether the
	 * image becomes the background or the avatar.
	 */
	public static final int AVATAR_UPLOAD = 1;
	
	/**
	 * Upload a background image to be associated with the logged in user
	 */
	@Network
	@Async
	public AsyncTaskId uploadBackground(UserAssetsListener listener, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException;
	
	/**
	 * Upload an avatar image to be associated with the logged in user
	 */
	@Network
	@Async
	public AsyncTaskId uploadAvatar(UserAssetsListener listener, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException;
	
}

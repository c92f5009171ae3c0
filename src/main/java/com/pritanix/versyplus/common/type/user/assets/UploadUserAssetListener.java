package com.pritanix.versyplus.common.type.user.assets;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

/**
 * Callback for a single asset upload; the id passed back is the one returned when the upload was
 * started, so callers can match results to requests.
 */
public interface UploadUserAssetListener extends CallbackListener {

	/**
	 * Called when uploading the asset has completed.
	 *
	 * @param id an id that uniquely identifies this callback
	 */
	public void onAssetUploaded(AsyncTaskId id);

}

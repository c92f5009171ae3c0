/*
 * Single callback that reports whether an asset upload succeeded for the given task.
 */
package com.pritanix.versyplus.common.type.category.asset;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public interface UploadCategoryAssetListener extends CallbackListener {

    void onAssetUploaded(AsyncTaskId taskId, boolean successful);

}

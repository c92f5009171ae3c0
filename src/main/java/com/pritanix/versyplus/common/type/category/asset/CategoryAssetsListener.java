/*
 * Callback for category asset uploads. onUploadedNewCommunityBackground is overloaded, one form
 * with a success flag and one without, so implementers must define both.
 */
package com.pritanix.versyplus.common.type.category.asset;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IMedia;

public interface CategoryAssetsListener extends CallbackListener {

    void onUploadedAvatar(AsyncTaskId taskId, boolean success, IMedia media);

    void onUploadedNewCommunityBackground(AsyncTaskId taskId, boolean success, IMedia media);

    void onUploadedNewCommunityBackground(AsyncTaskId taskId, IMedia media);

}

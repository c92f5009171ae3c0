/*
 * Declares asynchronous uploads of category images, each reporting to a CategoryAssetsListener: an
 * avatar or a background for an existing category id, and a background for a new community, which
 * takes no id.
 */
package com.pritanix.versyplus.common.type.category.asset;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.upload.UploadMedia;

public interface CategoryAssetsManager {

    /**
     * Integer codes for the two upload kinds; as interface fields, they are implicitly public,
     * static and final.
     */
    public static final int AVATAR_UPLOAD = 1;
    public static final int BACKGROUND_UPLOAD = 2;

    @Async
    @Network
    AsyncTaskId uploadAvatar(CategoryAssetsListener listener, String categoryId, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId uploadBackground(CategoryAssetsListener listener, String categoryId, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId uploadNewCommunityBackground(CategoryAssetsListener listener, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException;

}

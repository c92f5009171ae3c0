package com.pritanix.versyplus.common.type.media;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.upload.UploadMedia;

/**
 * Uploads run asynchronously; the result arrives through UploadMediaListener with the same task id
 * this call returns.
 */
public interface UploadMediaManager {

    /**
     * Upload media
     * @param listener {@link UploadMediaListener} instance.
     * @param uploadMedia {@link UploadMedia} instance.
     * @return the upload media asynchronous task identifier @{see UploadMediaListener}
     * @throws NetworkException if network connection error occurs.
     */
    @Async
    @Network
    AsyncTaskId uploadMedia(UploadMediaListener listener, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException;
}

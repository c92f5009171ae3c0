package com.pritanix.versyplus.common.type.media;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.upload.UploadMedia;

import io.swagger.client.model.IMedia;

/**
 * Callback for a media upload. It returns the backend media and also the local UploadMedia that
 * was sent, so the caller can match the two.
 */
public interface UploadMediaListener extends CallbackListener {

    /**
     * Returned when uploadMedia(UploadMediaListener, UploadMedia) has completed.
     * @param taskId the upload media asynchronous task identifier.
     *           {@see UploadMediaManager#uploadMedia(UploadMediaListener, UploadMedia)}.
     * @param media the upload media.
     * @param uploadMedia the temporary local media object being uploaded to backend.
     */
    void onMediaUploaded(AsyncTaskId taskId, IMedia media, UploadMedia uploadMedia);
}

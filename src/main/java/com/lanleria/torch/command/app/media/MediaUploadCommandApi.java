/*
 * Base for media uploads. It moves a local file into the gallery, gets an upload URL from the
 * server for the file's MIME type, and uploads the file there through MediaUploadManager. Progress
 * flags and the upload descriptor are kept in fields, so a retried execute skips steps already
 * done: the gallery move, the URL request and the upload. The retry count is reset after the URL
 * is obtained and again after the upload succeeds, giving each network stage its own retry budget.
 */
package com.lanleria.torch.command.app.media;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.manager.MediaUploadManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.media.RequestMediaUploadRequest;
import com.pritanix.messenger.model.impl.media.RequestMediaUploadResponse;

import java.io.File;
import java.io.IOException;

abstract class MediaUploadCommandApi extends Command {

    private static final long serialVersionUID = 7928755160259520329L;

    private static final MediaUploadManager uploadManager = MediaUploadManager.INSTANCE;
    private static final FileHelper fileHelper = FileHelper.INSTANCE;

    private final String fileName;
    private final int rotation;
    protected final MediaUploadManager.MimeType mimeType;
    /**
     * Set once the move succeeds; it stops the same file from being moved twice.
     */
    protected boolean hasImageBeenMovedToGallery;
    private boolean isMediaUploaded;
    /**
     * Replaced by the gallery copy after the move, so the later steps upload that copy.
     */
    protected File file;
    protected SerializableMediaUpload mediaUpload;

    public MediaUploadCommandApi(String fileName, File file, MediaUploadManager.MimeType mimeType, int rotation) {
        super(CommandType.NETWORK);

        this.fileName = fileName;
        this.file = file;
        this.mimeType = mimeType;
        this.rotation = rotation;
    }

    protected CommandResult moveImageToGallery() {

        CommandResult result;

        // After a successful move, later calls return ESuccess without touching the file. If the
        // move fails, file is set to the null it returned.
        if (!hasImageBeenMovedToGallery) {
            file = fileHelper.moveFileToGallery(true, file, fileName, rotation);
            if (file == null) {
                result = CommandResult.EFailed;
            } else {
                hasImageBeenMovedToGallery = true;
                result = CommandResult.ESuccess;
            }
        } else {
            result = CommandResult.ESuccess;
        }

        return result;
    }

    @Override
    public CommandResult execute() {

        CommandResult result;

        if (!hasImageBeenMovedToGallery) {
            result = moveImageToGallery();
            // for some reason if we have not moved it to the gallery, don't try
            // to upload
            if (result.isFailed()) {
                return CommandResult.EFailed;
            }
        }

        // Checked after the move, so an empty gallery copy fails the command before the retry
        // count is updated.
        if (file.length() == 0) {
            L.e(this, "Tried to upload an empty file");
            result = CommandResult.EFailed;
        } else {

            result = updateRetryCount();
            if (result.isRetry()) {

                // The upload URL is requested only once; a failed request returns its result so
                // that the next retry asks again.
                if (mediaUpload == null) {
                    result = getMediaUpload();
                    if (result.isSuccess()) {
                        // Resetting and then counting again starts the upload with a fresh retry
                        // budget, so attempts spent getting the URL are not taken from the
                        // upload's.
                        resetRetryCount();
                        result = updateRetryCount();
                    } else {
                        return result;
                    }
                }

                if (!isMediaUploaded) {
                    // When mediaUpload already existed, result is still the retry check from
                    // above, so the upload goes ahead.
                    if (result.isRetry()) {
                        result = uploadManager.updloadFile(file, mediaUpload.getUrl(), mimeType);
                    }
                    if (result.isSuccess()) {
                        isMediaUploaded = true;
                        resetRetryCount();
                    }
                } else {
                    // The file was uploaded on an earlier run, so nothing is sent again.
                    result = CommandResult.ESuccess;
                }
            }
        }
        return result;
    }

    private CommandResult getMediaUpload() {
        CommandResult result;
        try {
            RequestMediaUploadResponse response = requestMediaUrl();
            if (response == null) {
                result = serverTimeOut();
            } else if (response.hasErrors()) {
                result = serverError(response.getError());
            } else {
                // Stored in a field so later retries reuse this upload URL instead of asking for a
                // new one.
                mediaUpload = new SerializableMediaUpload(response.getMediaUpload());
                result = CommandResult.ESuccess;
            }
        } catch (IOException e) {
            L.e(this, e, e.getMessage());
            result = serverTimeOut();
        }

        return result;
    }

    private RequestMediaUploadResponse requestMediaUrl() throws IOException {

        RequestMediaUploadRequest request = new RequestMediaUploadRequest();
        request.setMimeType(mimeType.toString());

        return MyriadApi.INSTANCE.apiRequest(Endpoint.REQUEST_MEDIA_URL, request, RequestMediaUploadResponse.class);
    }
}

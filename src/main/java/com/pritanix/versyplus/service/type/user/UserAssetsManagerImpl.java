/*
 * Uploads a new avatar or background image for the user in two chained stages. uploadAvatar or
 * uploadBackground tags the UploadMedia with the matching media type and hands it to the shared
 * upload media manager, wrapped in an InternalUploadMediaListenerImpl that holds the caller's
 * listener and an upload-type code. Once the upload finishes, that listener starts an
 * UpdateUserAvatarTask or an UpdateUserBackgroundTask with the resulting IMedia, wrapped in an
 * InternalUploadUserAssetListenerImpl that carries the same code and finally calls
 * onUploadedAvatar or onUploadedBackground. Errors from either stage reach the caller's onError
 * unless ServerResponseUtils.handleServerError claims them.
 */
package com.pritanix.versyplus.service.type.user;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.media.UploadMediaListener;
import com.pritanix.versyplus.common.type.media.UploadMediaManager;
import com.pritanix.versyplus.common.type.user.assets.UploadUserAssetListener;
import com.pritanix.versyplus.common.type.user.assets.UserAssetsListener;
import com.pritanix.versyplus.common.type.user.assets.UserAssetsManager;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.network.task.user.users.assets.UpdateUserAvatarTask;
import com.pritanix.versyplus.network.task.user.users.assets.UpdateUserBackgroundTask;
import com.pritanix.versyplus.service.type.media.UploadMediaManagerImpl;

import io.swagger.client.model.IMedia;

public final class UserAssetsManagerImpl extends TypeGenericManager implements UserAssetsManager {

    /**
     * Private codes that travel with both internal listeners so each one can tell which asset it
     * is finishing; they only need to be distinct.
     */
    private static final int UPLOAD_TYPE_AVATAR = 1;
    private static final int UPLOAD_TYPE_BACKGROUND = 2;

    private static UserAssetsManagerImpl instance;

    /**
     * Fetched once when the singleton is constructed and then reused for every upload.
     */
    private UploadMediaManager uploadMediaManager = UploadMediaManagerImpl.getInstance();

    private UserAssetsManagerImpl() {
    }

    @Override
    public AsyncTaskId uploadAvatar(UserAssetsListener listener, UploadMedia uploadMedia) throws AsyncTaskException,
            NetworkException {
        // The listener is checked before uploadMedia is touched, so a null listener leaves the
        // media type unchanged. uploadMedia itself must not be null, because it is modified on the
        // next line.
        if (listener == null) {
            throw new IllegalArgumentException("IllegalArgument: listener can not be null");
        }
        // The media type is overwritten on the caller's object, so any type set earlier is
        // replaced with ICON.
        uploadMedia.setMediaType(ModelUtils.MediaType.ICON);
        L.d("Service-Versy", "UserAssetsManagerImpl.uploadAvatar - uploadMedia: " + uploadMedia);
        // The returned AsyncTaskId comes from the upload, not from the avatar update task started
        // later in onMediaUploaded.
        return uploadMediaManager.uploadMedia(new InternalUploadMediaListenerImpl(listener, UPLOAD_TYPE_AVATAR),
                uploadMedia);
    }

    @Override
    public AsyncTaskId uploadBackground(UserAssetsListener listener, UploadMedia uploadMedia) throws AsyncTaskException,
            NetworkException {
        if (listener == null) {
            throw new IllegalArgumentException("IllegalArgument: listener can not be null");
        }
        // As in uploadAvatar, the caller's media type is replaced, here with BACKGROUND.
        uploadMedia.setMediaType(ModelUtils.MediaType.BACKGROUND);
        L.d("Service-Versy", "UserAssetsManagerImpl.uploadBackground - uploadMedia: " + uploadMedia);
        return uploadMediaManager.uploadMedia(new InternalUploadMediaListenerImpl(listener, UPLOAD_TYPE_BACKGROUND),
                uploadMedia);
    }

    public static synchronized UserAssetsManager getInstance() {
        if (instance == null) {
            instance = new UserAssetsManagerImpl();
        }
        return instance;
    }

    // Once the media is uploaded, triggers the task that assigns it to the user
    private static class InternalUploadMediaListenerImpl implements UploadMediaListener {

        /**
         * Both fields are fixed at construction, and the caller's listener is passed unchanged to
         * the second-stage listener.
         */
        private final UserAssetsListener listener;
        private final int uploadType;

        private InternalUploadMediaListenerImpl(UserAssetsListener listener, int uploadType) {
            this.listener = listener;
            this.uploadType = uploadType;
        }

        @Override
        public void onMediaUploaded(AsyncTaskId asyncTaskId, IMedia media, UploadMedia uploadMedia) {
            L.d("Service-Versy", "UserAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - media: " + media + ", uploadMedia: " + uploadMedia);
            // Stays null if the upload type matches neither code, and in that case it is only
            // logged.
            AsyncTaskId _asyncTaskId = null;
            try {
                // The code chosen in uploadAvatar or uploadBackground decides which update task
                // receives the uploaded IMedia; a new second-stage listener carries the same code
                // forward.
                switch (uploadType) {
                case UPLOAD_TYPE_AVATAR:
                    L.d("Service-Versy", "UserAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - trigger update avatar task");
                    _asyncTaskId = new UpdateUserAvatarTask(new InternalUploadUserAssetListenerImpl(listener, uploadType), media).execute();
                    break;
                case UPLOAD_TYPE_BACKGROUND:
                    L.d("Service-Versy", "UserAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - trigger update background task");
                    _asyncTaskId = new UpdateUserBackgroundTask(new InternalUploadUserAssetListenerImpl(listener, uploadType), media).execute();
                    break;
                default:
                    L.e("Service-Versy", "UserAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - unknown upload type: " + uploadType);
                    break;
                }
                L.d("Service-Versy", "UserAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - update user asset _asyncTaskId: " + _asyncTaskId);
            } catch (Exception e) {
                L.e("Service-Versy", "UserAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - an error occurred triggering update user asset", e);
                if (listener != null) {
                    // A failure while starting the update task is reported against the upload's
                    // asyncTaskId and wrapped as UPLOAD_USER_ASSET_ERROR.
                    listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.UPLOAD_USER_ASSET_ERROR, e));
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Service-Versy", "UserAssetsManagerImpl.InternalUploadMediaListenerImpl.onError - an error occurred uploading user asset, error: " + error);
            // The error must be a VersyAsyncTaskError, or the cast throws ClassCastException. When
            // handleServerError returns true, the caller's listener is not notified.
            if (!ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
                if (listener != null) {
                    listener.onError(asyncTaskId, error);
                }                
            }
        }
    }

    /**
     * Second-stage callback: it uses the stored code to map the update task's outcome back to the
     * avatar or background callback on the caller's listener.
     */
    public static class InternalUploadUserAssetListenerImpl implements UploadUserAssetListener {

        private final UserAssetsListener listener;
        private final int uploadType;

        private InternalUploadUserAssetListenerImpl(UserAssetsListener listener, int uploadType) {
            this.listener = listener;
            this.uploadType = uploadType;
        }

        @Override
        public void onAssetUploaded(AsyncTaskId asyncTaskId) {
            L.d("Service-Versy", "UserAssetsManagerImpl.InternalUploadUserAssetListenerImpl.onUserAssetUploaded - asyncTaskId: " + asyncTaskId + ", uploadType: " + uploadType);
            // For example, a code of 1 calls onUploadedAvatar and a code of 2 calls
            // onUploadedBackground; any other value is only logged.
            switch (uploadType) {
            case UPLOAD_TYPE_AVATAR:
                if (listener != null) {
                    listener.onUploadedAvatar(asyncTaskId);
                }            
                break;
            case UPLOAD_TYPE_BACKGROUND:
                if (listener != null) {
                    listener.onUploadedBackground(asyncTaskId);
                }            
                break;
            default:
                L.e("Service-Versy", "UserAssetsManagerImpl.InternalUploadUserAssetListenerImpl.onUserAssetUploaded - unknown upload type: " + uploadType);
                break;
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Service-Versy", "UserAssetsManagerImpl.InternalUploadUserAssetListenerImpl.onError - an error occurred uploading user asset, asyncTaskId: " + asyncTaskId + ", error: " + error);
            // Same rule as in the first stage: errors claimed by handleServerError never reach the
            // caller's listener.
            if (!ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
                if (listener != null) {
                    listener.onError(asyncTaskId, error);
                }
            }
        }

    }

}

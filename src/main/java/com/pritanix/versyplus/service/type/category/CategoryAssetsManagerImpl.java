/*
 * Uploads a category's avatar or background image in two stages and reports the result to a
 * CategoryAssetsListener. Each upload method tags the UploadMedia with a media type and passes it
 * to the shared UploadMediaManager together with an internal listener. When the media upload
 * finishes, InternalUploadMediaListenerImpl starts an UpdateInterestAvatarTask or
 * UpdateInterestBackgroundTask with the uploaded IMedia, and
 * InternalUploadCategoryAssetListenerImpl passes that result on. New-community backgrounds skip
 * the second stage and hand the uploaded IMedia straight to the caller. An integer upload type (1
 * avatar, 2 background) travels through both listeners and selects the task and the callback.
 */
package com.pritanix.versyplus.service.type.category;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.asset.CategoryAssetsListener;
import com.pritanix.versyplus.common.type.category.asset.CategoryAssetsManager;
import com.pritanix.versyplus.common.type.category.asset.UploadCategoryAssetListener;
import com.pritanix.versyplus.common.type.media.UploadMediaListener;
import com.pritanix.versyplus.common.type.media.UploadMediaManager;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.network.task.category.asset.UpdateInterestAvatarTask;
import com.pritanix.versyplus.network.task.category.asset.UpdateInterestBackgroundTask;
import com.pritanix.versyplus.service.type.media.UploadMediaManagerImpl;

import io.swagger.client.model.IMedia;

// upload types: 1 = avatar, 2 = background
public final class CategoryAssetsManagerImpl extends TypeGenericManager implements CategoryAssetsManager {

	private static CategoryAssetsManagerImpl instance;
    /**
     * Fetched once in the constructor, so every upload from this singleton goes through the same
     * UploadMediaManager instance.
     */
    private UploadMediaManager uploadMediaManager;

    private CategoryAssetsManagerImpl() {
        this.uploadMediaManager = UploadMediaManagerImpl.getInstance();
    }

    @Override
    public AsyncTaskId uploadAvatar(CategoryAssetsListener listener, String categoryId, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException {
        // Rejects a null listener before any work is done, because the outcome of the upload only
        // arrives through the listener.
        if(listener == null) {
            throw new IllegalArgumentException("IllegalArgument: listener can not be null");
        }

        // Changes the caller's UploadMedia in place. A null uploadMedia fails here with a
        // NullPointerException.
        uploadMedia.setMediaType(ModelUtils.MediaType.ICON);
        L.d("Service-Versy", "CategoryAssetsManagerImpl.uploadAvatar - uploadMedia: " + uploadMedia);

        // Type 1 tells the internal listener to run the avatar update task once the media is
        // stored.
        return uploadMediaManager.uploadMedia(new InternalUploadMediaListenerImpl(listener, 1, categoryId), uploadMedia);
    }

    @Override
    public AsyncTaskId uploadBackground(CategoryAssetsListener listener, String categoryId, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException {
        if(listener == null) {
            throw new IllegalArgumentException("IllegalArgument: listener can not be null");
        }

        uploadMedia.setMediaType(ModelUtils.MediaType.BACKGROUND);
        L.d("Service-Versy", "CategoryAssetsManagerImpl.uploadBackground - uploadMedia: " + uploadMedia);

        // Type 2 selects the background update task for the second stage.
        return uploadMediaManager.uploadMedia(new InternalUploadMediaListenerImpl(listener, 2, categoryId), uploadMedia);
    }

    @Override
    public AsyncTaskId uploadNewCommunityBackground(CategoryAssetsListener listener, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException {
        if(listener == null) {
            throw new IllegalArgumentException("IllegalArgument: listener can not be null");
        }

        // Uses the same media type as uploadBackground, but no category id is passed. The listener
        // below ends the flow after the media upload.
        uploadMedia.setMediaType(ModelUtils.MediaType.BACKGROUND);
        L.d("Service-Versy", "CategoryAssetsManagerImpl.uploadNewCommunityBackground - uploadMedia: " + uploadMedia);

        return uploadMediaManager.uploadMedia(new NewCommunityInternalUploadMediaListenerImpl(listener), uploadMedia);
    }

	/**
	 * Synchronized lazy creation; the first call also binds the UploadMediaManager singleton
	 * through the constructor.
	 */
	public static synchronized CategoryAssetsManager getInstance() {
        if (instance == null) {
            instance = new CategoryAssetsManagerImpl();
        }
        return instance;
    }

    /**
     * Second-stage listener, created for each update task. It carries the uploaded IMedia so that
     * the media can be returned to the caller together with the upload flag. Its constructor is
     * private, so only code inside CategoryAssetsManagerImpl can create it even though the class
     * is public.
     */
    public static class InternalUploadCategoryAssetListenerImpl implements UploadCategoryAssetListener {

        private final CategoryAssetsListener listener;
        private final int uploadType;
        private final IMedia iMedia;

        private InternalUploadCategoryAssetListenerImpl(CategoryAssetsListener listener, int uploadType, IMedia iMedia) {
            this.listener = listener;
            this.uploadType = uploadType;
            this.iMedia = iMedia;
        }

        @Override
        public void onAssetUploaded(AsyncTaskId asyncTaskId, boolean isUploaded) {
            L.d("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadCategoryAssetListenerImpl.onAssetUploaded - asyncTaskId: " + asyncTaskId + ", uploadType: " + uploadType + ", sUploaded: " + isUploaded);

            // A false result is still passed to the listener below; this branch only adds a log
            // entry.
            if(!isUploaded) {
                L.e("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadCategoryAssetListenerImpl.onAssetUploaded - asset not uploaded");
            }
            
            // Type 1 reports through onUploadedAvatar and type 2 through the three-argument
            // onUploadedNewCommunityBackground. Any other value is logged, and the listener is not
            // called.
            switch(uploadType) {
            case 1:
                if(listener != null) {
                    listener.onUploadedAvatar(asyncTaskId, isUploaded, iMedia);
                }
                break;
            case 2:
                if(listener != null) {
                    listener.onUploadedNewCommunityBackground(asyncTaskId, isUploaded, iMedia);
                }
                break;
            default:
                L.e("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadCategoryAssetListenerImpl.onAssetUploaded - unknown upload type: " + uploadType);
                break;
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadCategoryAssetListenerImpl.onError - an error occurred uploading interest asset, asyncTaskId: " + asyncTaskId + ", error: " + error);
            // The error goes to the listener only when handleServerError returns false. When it
            // returns true, the caller's listener is not called.
            if(!ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
                if(listener != null) {
                    listener.onError(asyncTaskId, error);
                }
            }
        }
    }

	/**
	 * First-stage listener. Its fields keep the requested asset type and the category id until the
	 * media upload completes.
	 */
	private static class InternalUploadMediaListenerImpl implements UploadMediaListener {

		private final CategoryAssetsListener listener;
		private final int uploadType;
		private final String categoryId;
		
		private InternalUploadMediaListenerImpl(CategoryAssetsListener listener, int uploadType, String categoryId) {
			this.listener = listener;
			this.uploadType = uploadType;
			this.categoryId = categoryId;		
		}
		
		@Override
		public void onMediaUploaded(AsyncTaskId asyncTaskId, IMedia media, UploadMedia uploadMedia) {
			L.d("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - media: " + media + ", uploadMedia: " + uploadMedia);
			// Stays null for an unknown upload type, which is only logged.
			AsyncTaskId _asyncTaskId = null;
			
			try {	
				switch(uploadType) {
				case 1:
			        L.d("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - trigger update avatar task");
			        // Passes the uploaded media both to the task and to the new second-stage
			        // listener, so the final callback can return it.
			        _asyncTaskId = new UpdateInterestAvatarTask(new InternalUploadCategoryAssetListenerImpl(listener, uploadType, media), categoryId, media).execute();
			        break;
				case 2:
			        L.d("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - trigger update background task");
			        _asyncTaskId = new UpdateInterestBackgroundTask(new InternalUploadCategoryAssetListenerImpl(listener, uploadType, media), categoryId, media).execute();
			        break;
		        default:
	                L.e("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - unknown upload type: " + uploadType);
	                break;
				}
				L.d("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - update interest asset _asyncTaskId: " + _asyncTaskId);
			} catch(Exception e) {
				L.e("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - an error occurred triggering update interest asset", e);
				// A failure to start the update task is reported under the finished media upload's
				// task id. The cause is wrapped in a VersyAsyncTaskError with the
				// UPLOAD_INTEREST_ASSET_ERROR code.
				if(listener != null) {
					listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.UPLOAD_INTEREST_ASSET_ERROR, e));
				}
			}
		}
	
		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("Service-Versy", "CategoryAssetsManagerImpl.InternalUploadMediaListenerImpl.onError - an error occurred uploading interest asset, error: " + error);
			// Follows the same rule as the other listeners: errors that handleServerError handles
			// stop here.
			if(!ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
		        if(listener != null) {
                    listener.onError(asyncTaskId, error);
                }
			}
		}
	}	

	/**
	 * Single-stage listener for new-community backgrounds. No category update task runs; the
	 * caller receives the uploaded IMedia through the two-argument
	 * onUploadedNewCommunityBackground.
	 */
	private static class NewCommunityInternalUploadMediaListenerImpl implements UploadMediaListener {

        private final CategoryAssetsListener listener;

        private NewCommunityInternalUploadMediaListenerImpl(CategoryAssetsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMediaUploaded(AsyncTaskId asyncTaskId, IMedia media, UploadMedia uploadMedia) {
            L.d("Service-Versy", "CategoryAssetsManagerImpl.NewCommunityInternalUploadMediaListenerImpl.onMediaUploaded - media: " + media + ", uploadMedia: " + uploadMedia);
            //new community media uploaded
            if(listener != null) {
                listener.onUploadedNewCommunityBackground(asyncTaskId, media);
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Service-Versy", "CategoryAssetsManagerImpl.NewCommunityInternalUploadMediaListenerImpl.onError - an error occurred uploading new community background, error: " + error);
            // Errors that handleServerError handles stop here; all others go to the caller's
            // listener.
            if(!ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
                if(listener != null) {
                    listener.onError(asyncTaskId, error);
                }
            }
        }
    }
}

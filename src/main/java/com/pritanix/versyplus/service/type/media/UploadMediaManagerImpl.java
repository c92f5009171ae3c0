/*
 * Uploads one image or video in up to three chained network steps. RequestMediaUploadTask asks for
 * an upload slot for the media's MIME type, and MediaUploadTask sends the local file to the
 * returned URL. If the upload record has no download URL, GetMediaDownloadUrlTask then fetches one
 * by media id. Each step's callback is a private inner listener that starts the next step, and
 * generateIMedia builds the IMedia handed to the caller's onMediaUploaded. A failure at any step
 * becomes an onError call on the caller's listener, using the id that the first step's callback
 * received.
 */
package com.pritanix.versyplus.service.type.media;

import android.text.TextUtils;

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
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.network.task.media.GetMediaDownloadUrlTask;
import com.pritanix.versyplus.network.task.media.MediaUploadTask;
import com.pritanix.versyplus.network.task.media.RequestMediaUploadTask;

import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMediaUpload;

public final class UploadMediaManagerImpl extends TypeGenericManager implements UploadMediaManager {

  /**
   * The instance is created only by getInstance and is never reset afterwards.
   */
  private static UploadMediaManagerImpl instance;
  
  private UploadMediaManagerImpl() {
    // empty constructor
  }
  
  @Override public AsyncTaskId uploadMedia(UploadMediaListener listener, UploadMedia appMedia) throws AsyncTaskException, NetworkException {
    
    // The listener is the only place where results and errors are delivered, so it is rejected
    // here. appMedia must also be non-null, because its MIME type is read before any task runs.
    if (listener == null) {
      throw new IllegalArgumentException("IllegalArgument: listener can not be null");
    }
    
    L.d("Service-Versy", "UploadMediaManagerImpl.uploadMedia - trigger RequestMediaUploadTask, appMedia: " + appMedia);
    // The returned id belongs to the request step only. The upload and download-URL tasks are
    // started later from callbacks, and their ids are not returned.
    return new RequestMediaUploadTask(new InternalRequestMediaUploadListener(listener, appMedia), appMedia.getMimeType()).execute();
    
  }
  
  /**
   * The method is synchronized so that concurrent first calls cannot create two instances.
   */
  public static synchronized UploadMediaManager getInstance() {
    
    if (instance == null) {
      instance = new UploadMediaManagerImpl();
    }
    
    return instance;    
    
  }
  
  /**
   * Combines the server's upload record (id, download URL, MIME type) with attributes derived from
   * the local media. When the record's download URL is empty, InternalGetMediaDownloadUrlListener
   * overwrites it afterwards.
   */
  private IMedia generateIMedia(IMediaUpload mediaUpload, UploadMedia appMedia) {
  	IMedia iMedia = new IMedia();
  	iMedia.setId(mediaUpload.getId());
  	iMedia.setMediaUrl(mediaUpload.getDownloadUrl());
  	// The MIME type is taken from the server's record, not from appMedia.
  	iMedia.setMimeType(mediaUpload.getMimeType());
  	iMedia.setAttributes(ModelUtils.generateMediaAttributes(appMedia));
  	L.d("Service-Versy", "UploadMediaManagerImpl.generateIMedia - iMedia: " + iMedia);
  	return iMedia;
  }
  
  /**
   * Callback of the first step. It keeps the caller's listener and the media so that the upload
   * can start once the slot arrives.
   */
  private class InternalRequestMediaUploadListener implements RequestMediaUploadTask._RequestMediaUploadListener {
  	
    private final UploadMediaListener listener;
    private final UploadMedia appMedia;
    
  	private InternalRequestMediaUploadListener(UploadMediaListener listener, UploadMedia appMedia) {
  		super();
  		this.listener = listener;
  		this.appMedia = appMedia;
  	}

		@Override public void onRequestMediaUpload(AsyncTaskId asyncTaskId, IMediaUpload mediaUpload) {
			L.d("Service-Versy", "UploadMediaManagerImpl.InternalRequestMediaUploadListener.onRequestMediaUpload - asyncTaskId: " + asyncTaskId + ", mediaUpload: " + mediaUpload);
			
			try {
				L.d("Service-Versy", "UploadMediaManagerImpl.InternalRequestMediaUploadListener.onRequestMediaUpload - trigger MediaUploadTask, mediaUpload: " + mediaUpload);
				// only image and video uploads are supported
				String mimeType = appMedia.getMimeType();
				// The branch is chosen by appMedia's MIME type. For example, "image/jpeg" uploads
				// getImagePath and "video/mp4" uploads getVideoPath, while the task receives the
				// server's upload URL and MIME type.
				if (mimeType.startsWith("image/")) {
					new MediaUploadTask(mediaUpload.getUrl(), new InternalMediaUploadListener(listener, asyncTaskId, mediaUpload, appMedia), mediaUpload.getMimeType(), appMedia.getImagePath()).execute();
				} else if (mimeType.startsWith("video/")) {
					new MediaUploadTask(mediaUpload.getUrl(), new InternalMediaUploadListener(listener, asyncTaskId, mediaUpload, appMedia), mediaUpload.getMimeType(), appMedia.getVideoPath()).execute();
				} else if (mimeType.startsWith("audio/")) {
					// These throws are caught just below and reported as MEDIA_UPLOAD_ERROR, so
					// unsupported types reach the caller through onError rather than as an
					// exception.
					throw new AsyncTaskException("Uploading audio not currently supported");
				} else {
					throw new AsyncTaskException("Uploading not currently supported for mime type: " + mimeType);
				}
			} catch (AsyncTaskException e) {
				L.e("Service-Versy", "UploadMediaManagerImpl.InternalRequestMediaUploadListener.onRequestMediaUpload - asyncTaskId: " + asyncTaskId, e);
	    	if (listener != null) {
	        listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.MEDIA_UPLOAD_ERROR, e));
	      }
			} catch (NetworkException e) {
				L.e("Service-Versy", "UploadMediaManagerImpl.InternalRequestMediaUploadListener.onRequestMediaUpload - asyncTaskId: " + asyncTaskId, e);
	    	if (listener != null) {
	        listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.MEDIA_UPLOAD_ERROR, e));
	      }
			}
			
		}

		/**
		 * Request-step errors go straight to the caller, without passing through handleServerError
		 * as the later steps do. The cast expects the task to report a VersyAsyncTaskError.
		 */
		@Override public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("Service-Versy", "UploadMediaManagerImpl.InternalRequestMediaUploadListener.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
			if (listener != null) {
	      listener.onError(asyncTaskId, (VersyAsyncTaskError) error);
	    }
			
		}
  }
  
  /**
   * Callback of the second step. It carries the first step's id so that success and errors are
   * reported under that id.
   */
  private class InternalMediaUploadListener implements MediaUploadTask._MediaUploadListener {
  	
    private final UploadMediaListener listener;
    private final AsyncTaskId asyncTaskId;
    private final IMediaUpload mediaUpload;
    private final UploadMedia appMedia;
    
  	private InternalMediaUploadListener(UploadMediaListener listener, AsyncTaskId asyncTaskId, IMediaUpload mediaUpload, UploadMedia appMedia) {
  		super();
  		this.listener = listener;
  		this.asyncTaskId = asyncTaskId;
  		this.mediaUpload = mediaUpload;
  		this.appMedia = appMedia;
  	}

		@Override public void onMediaUploaded() {
			L.d("Service-Versy", "UploadMediaManagerImpl.InternalMediaUploadListener.onMediaUploaded - asyncTaskId: " + asyncTaskId + ", mediaUpload: " + mediaUpload);
			
			// TextUtils.isEmpty treats both null and "" as missing. In that case a third step
			// fetches the URL by media id; otherwise the result is delivered at once.
			if (TextUtils.isEmpty(mediaUpload.getDownloadUrl())) {
				try {
					L.d("Service-Versy", "UploadMediaManagerImpl.InternalMediaUploadListener.onMediaUploaded - trigger GetMediaDownloadUrlTask, mediaUpload: " + mediaUpload);
					new GetMediaDownloadUrlTask(new InternalGetMediaDownloadUrlListener(listener, asyncTaskId, mediaUpload, appMedia), mediaUpload.getId()).execute();
				} catch (AsyncTaskException e) {
					L.e("Service-Versy", "UploadMediaManagerImpl.InternalMediaUploadListener.onMediaUploaded - asyncTaskId: " + asyncTaskId, e);
		    	if (listener != null) {
		        listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.MEDIA_UPLOAD_ERROR, e));
		      }
				} catch (NetworkException e) {
					L.e("Service-Versy", "UploadMediaManagerImpl.InternalMediaUploadListener.onMediaUploaded - asyncTaskId: " + asyncTaskId, e);
		    	if (listener != null) {
		        listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.MEDIA_UPLOAD_ERROR, e));
		      }
				}
			} else {
				// There is no null check here because uploadMedia has already rejected a null
				// listener.
				listener.onMediaUploaded(asyncTaskId, generateIMedia(mediaUpload, appMedia), appMedia);
			}
			
		}

		/**
		 * The id passed to this callback is ignored in favour of the stored one. When
		 * handleServerError returns true, the caller gets no onError at all.
		 */
		@Override public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("Service-Versy", "UploadMediaManagerImpl.InternalMediaUploadListener.onError - asyncTaskId: " + this.asyncTaskId + ", error: " + error);
			if (!ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
				if (listener != null) {
		      listener.onError(this.asyncTaskId, error);
		    }
			}
			
		}
  	
  }
  
  /**
   * Callback of the optional third step, created only when the upload record lacked a download
   * URL.
   */
  private class InternalGetMediaDownloadUrlListener implements GetMediaDownloadUrlTask._GetMediaDownloadUrlListener {
  	
    private final UploadMediaListener listener;
    private final AsyncTaskId asyncTaskId;
    private final IMediaUpload mediaUpload;
    private final UploadMedia appMedia;
    
  	private InternalGetMediaDownloadUrlListener(UploadMediaListener listener, AsyncTaskId asyncTaskId, IMediaUpload mediaUpload, UploadMedia appMedia) {
  		super();
  		this.listener = listener;
  		this.asyncTaskId = asyncTaskId;
  		this.mediaUpload = mediaUpload;
  		this.appMedia = appMedia;
  	}

  	@Override public void onGetMediaDownloadUrl(String downloadUrl) {
  		L.d("Service-Versy", "UploadMediaManagerImpl.InternalGetMediaDownloadUrlListener.onGetMediaDownloadUrl - asyncTaskId: " + asyncTaskId + ", downloadUrl: " + downloadUrl);
  		IMedia media = generateIMedia(mediaUpload, appMedia);
  		// The IMedia is built from the record as usual, and then the record's empty URL is
  		// replaced with the one just fetched.
  		media.setMediaUrl(downloadUrl);
  		listener.onMediaUploaded(asyncTaskId, media, appMedia);
			
		}

		/**
		 * This works like the upload step's onError: the stored id is used, and errors that
		 * handleServerError claims are not passed on to the caller.
		 */
		@Override public void onError(AsyncTaskId ignoredAsyncTaskId, AsyncTaskError error) {
			L.e("Service-Versy", "UploadMediaManagerImpl.InternalGetMediaDownloadUrlListener.onError - asyncTaskId: " + this.asyncTaskId + ", error: " + error);
			if (!ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
				if (listener != null) {
		      listener.onError(this.asyncTaskId, error);
		    }
			}
			
		}
  	
  }
  
}

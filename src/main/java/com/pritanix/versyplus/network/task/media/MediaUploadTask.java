/*
 * Uploads a local file to a given URL with an HTTP PUT through OkHttp, sending the file's bytes
 * under the stated MIME type, unlike the other tasks here, which go through volleyManager. The
 * constructor checks the MIME type and the file up front; execute builds the request, picks
 * timeouts from the current network type and enqueues it. OkHttp calls back on its own thread, and
 * each outcome is posted to the main looper, where success reaches MediaUploadResponseListener and
 * any failure reaches a MediaErrorListener as a VolleyError.
 */
package com.pritanix.versyplus.network.task.media;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncMediaNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.R;
import com.pritanix.versyplus.network.media.MediaErrorListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class MediaUploadTask extends AsyncMediaNetworkTask {

	/**
	 * Both timeouts are read from app resources when the class loads, so the application instance
	 * must already exist by the first use of this class.
	 */
	static final int SOCKET_TIMEOUT_WIFI_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(R.integer.media_upload_socket_timeout_wifi_millis);
	static final int SOCKET_TIMEOUT_MOBILE_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(R.integer.media_upload_socket_timeout_mobile_millis);

	private final String mimeType;
	private final File uploadFile;

	public MediaUploadTask(String uploadUrl, _MediaUploadListener listener, String mimeType, String filePath)
			throws AsyncTaskException {
		super(uploadUrl, listener);
		if (TextUtils.isEmpty(mimeType)) {
			throw new AsyncTaskException("IllegalArgument: mimeType can not be null");
		}
		this.mimeType = mimeType;
		// Only null is checked here; an empty path gives a File that fails the existence test
		// below.
		if (filePath == null) {
			throw new AsyncTaskException("IllegalArgument: filePath can not be null");
		}
		uploadFile = new File(filePath);
		// The file is checked once at construction, while its bytes are read only later, when
		// OkHttp writes the request body.
		if (!uploadFile.exists() || !uploadFile.canRead()) {
			throw new AsyncTaskException("IllegalArgument: file to upload does not exist or can not be read, filePath: " + filePath);
		}
	}

	@Override
    protected AsyncTaskId execute(final String uploadUrl) throws AsyncTaskException, NetworkException {

		final MediaUploadResponseListener responseListener = new MediaUploadResponseListener((_MediaUploadListener)listener);
		final MediaErrorListener errorListener = new MediaErrorListener(listener);

		MediaType mediaType = MediaType.parse(mimeType);
		Request request = new Request.Builder()
			.url(uploadUrl)
			.put(RequestBody.create(mediaType, uploadFile))
			.build();

		OkHttpClient client = getOkHttpClient();
		// Any status other than WIFI, including no connection, falls back to the mobile timeout;
		// the same value bounds both connecting and each read.
		long connectTimeout = NetworkConnectivityManager.getInstance().getNetworkStatus() == NetworkConnectivityManager.NetworkStatus.WIFI ? SOCKET_TIMEOUT_WIFI_MILLIS : SOCKET_TIMEOUT_MOBILE_MILLIS;
		client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		client.setReadTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
		    @Override
		    public void onResponse(final Response response) throws IOException {
		    	L.d("Network-Versy", "MediaUploadTask.Callback.onResponse - response: " + response);
		    	// Only the status code is used afterwards, so the body is closed at once to
		    	// release the connection.
		    	response.body().close();
		    	// Results are posted to the main looper so listeners run on the UI thread rather
		    	// than on OkHttp's worker thread.
		    	Handler handler = new Handler(Looper.getMainLooper());
		    	handler.post(new Runnable() {
					@Override
					public void run() {
				    	if (response.isSuccessful()) {
				    		 // The listener gets the response's toString text, not its body, and
				    		 // ignores it in any case.
				    		 responseListener.onResponse(response.toString());
				    	} else {
				    		// A non-2xx status such as 404 becomes a VolleyError whose message
				    		// ends in 404, so HTTP and I/O failures reach the same error listener.
				    		String message = "Media upload error: returned http error code: " + response.code();
				    		VolleyError error = new VolleyError(message, new IOException(message));
				    		 errorListener.onErrorResponse(error);
				    	}
					}
		    	});
		    }

		    // Called for I/O failures such as a refused connection or a timeout, where no HTTP
		    // response exists.
		    @Override
		    public void onFailure(Request request, final IOException e) {
		       L.e("Network-Versy", "MediaUploadTask.Callback.onFailure - request: " + request, e);
		       final VolleyError error = new VolleyError(e);
		       Handler handler = new Handler(Looper.getMainLooper());
		       handler.post(new Runnable() {
					@Override
					public void run() {
						 errorListener.onErrorResponse(error);
					}
		       });
		    }
		});

		return null;
	}

	@Override
	protected String getGroupId() {
		return "MediaUploadTask";
	}

	/* classes */

	public static interface _MediaUploadListener extends CallbackListener {
		public void onMediaUploaded();
	}

	protected static class MediaUploadResponseListener extends BaseResponseListener<String> {

		protected MediaUploadResponseListener(_MediaUploadListener listener) {
			super(listener);
		}

		@Override
		public void onResponse(String response) {
			L.d("Network-Versy", "MediaUploadTask.MediaUploadResponseListener.onResponse - response: " + response);
			((_MediaUploadListener ) listener).onMediaUploaded();
		}
	}

}

/*
 * Sends a user REST request carrying a MIME type as a query parameter and delivers the parsed
 * IMediaUpload model to a caller's listener. The MIME type is validated and encoded into the query
 * string when the task is constructed, and execute queues the request through volleyManager.
 * Unlike the download URL task, the callback also receives the task id, so a caller can match the
 * reply to the request it started.
 */
package com.pritanix.versyplus.network.task.media;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IMediaUpload;

public final class RequestMediaUploadTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/media/requestUpload?mimeType=%s";

    public RequestMediaUploadTask(_RequestMediaUploadListener listener, String mimeTypeStr)
    		throws AsyncTaskException {
    	// The query string is filled in a static helper because it has to exist before the base
    	// constructor runs.
    	super(generatePath(ROOT_PATH, mimeTypeStr), listener);
    }

    @Override
    protected AsyncTaskId execute(final String path) throws AsyncTaskException, NetworkException {
        // IMediaUpload.class names the model type built from the reply; errors take the common
        // REST error path through RestApiErrorListener.
        RestApiRequest<IMediaUpload> apiRequest =
        		new UserRestApiRequest<IMediaUpload>(getGroupId(), path, isRestrictedEndpoint(), IMediaUpload.class, new RequestMediaUploadResponseListener((_RequestMediaUploadListener) listener),
                new RestApiErrorListener(listener));

        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "RequestMediaUploadTask";
    }

    /* private static methods */

    private static String generatePath(String rootPath, String mimeTypeStr) throws AsyncTaskException {
        if (TextUtils.isEmpty(mimeTypeStr)) {
            throw new AsyncTaskException("IllegalArgument: mimeType can not be null");
        }
        // The MIME type passes through encodeParameterValue before filling the mimeType= slot; a
        // null or empty type was already rejected above.
        return String.format(rootPath, encodeParameterValue(mimeTypeStr));
    }

    /* classes */

    public static interface _RequestMediaUploadListener extends CallbackListener {
        public void onRequestMediaUpload(AsyncTaskId asyncTaskId, IMediaUpload mediaUpload);
    }

    protected static class RequestMediaUploadResponseListener extends BaseResponseListener<IMediaUpload> {

        protected RequestMediaUploadResponseListener(_RequestMediaUploadListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(IMediaUpload mediaUpload) {
        	// The asyncTaskId passed on is held by the base listener, not set anywhere in this
        	// class.
        	L.d("Network-Versy", "RequestMediaUploadTask.RequestMediaUploadResponseListener.onResponse - IMediaUpload: " + mediaUpload);
            ((_RequestMediaUploadListener) listener).onRequestMediaUpload(asyncTaskId, mediaUpload);
        }

    }

}

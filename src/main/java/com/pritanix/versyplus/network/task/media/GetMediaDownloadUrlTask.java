/*
 * Fetches the download URL for one media item, addressed by its id, and hands the plain-string
 * reply to a caller's listener. The constructor validates the id and encodes it into the path
 * before the base task is set up. Execute later wraps that path in a user REST request whose
 * success goes to the nested response listener and whose errors go to a RestApiErrorListener.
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

public final class GetMediaDownloadUrlTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/media/get/%s";

    public GetMediaDownloadUrlTask(_GetMediaDownloadUrlListener listener, String mediaId)
    		throws AsyncTaskException {

        // The path is built in a static helper because it has to exist as the super call's
        // argument, before any instance state does.
        super(generatePath(ROOT_PATH, mediaId), listener);
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // String.class is the reply type, so the reply body itself is what reaches the callback as
        // the download URL.
        RestApiRequest<String> apiRequest = new UserRestApiRequest<String>(
        		getGroupId(),
        		path, isRestrictedEndpoint(),
        		String.class, new GetMediaDownloadUrlResponseListener((_GetMediaDownloadUrlListener) listener),
                new RestApiErrorListener(listener));

        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "GetMediaDownloadUrlTask";
    }

    /* private static methods */

    private static String generatePath(String rootPath, String mediaId) throws AsyncTaskException {
        // TextUtils.isEmpty rejects both null and an empty id, so the path never ends in a bare
        // /media/get/.
        if (TextUtils.isEmpty(mediaId)) {
            throw new AsyncTaskException("IllegalArgument: mediaId can not be null");
        }
        // The encoded id fills the %s slot, so an id m yields /media/get/ followed by the encoded
        // form of m.
        return String.format(rootPath, encodePath(mediaId));
    }

    /* classes */

    public static interface _GetMediaDownloadUrlListener extends CallbackListener {
        public void onGetMediaDownloadUrl(String downloadUrl);
    }

    protected static class GetMediaDownloadUrlResponseListener extends BaseResponseListener<String> {

        protected GetMediaDownloadUrlResponseListener(_GetMediaDownloadUrlListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(String downloadUrl) {
        	// Logs the URL, then forwards it unchanged through a cast back to the callback type
        	// this listener was constructed with.
        	L.d("Network-Versy", "GetMediaDownloadUrlTask.GetMediaDownloadUrlResponseListener.onResponse - download url: " + downloadUrl);
            ((_GetMediaDownloadUrlListener) listener).onGetMediaDownloadUrl(downloadUrl);
        }

    }

}

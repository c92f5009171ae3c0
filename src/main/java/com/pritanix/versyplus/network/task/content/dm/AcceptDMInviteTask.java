/*
 * Sends a request that accepts a direct-messaging invite for one content id and reports success to
 * a DirectMessagingListener. The constructor checks the id and builds the request path before the
 * task exists. execute queues a UserRestApiRequest whose response listener carries the same id,
 * and that listener calls onInviteAccepted when a response arrives. Failures go to a
 * RestApiErrorListener wrapping the same listener.
 */
package com.pritanix.versyplus.network.task.content.dm;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

public final class AcceptDMInviteTask extends AsyncRestApiNetworkTask {

    /**
     * Kept so the response callback can tell the listener which invite was accepted, since the
     * path holds only the encoded form of the id.
     */
    private String contentId;

    private static final String ROOT_PATH = "/invite/accept/%s";

    public AcceptDMInviteTask(DirectMessagingListener listener, String contentId) throws AsyncTaskException {
        // generatePath runs as an argument to the superclass constructor, so a null or empty
        // contentId throws AsyncTaskException and no task is created.
        super(generatePath(ROOT_PATH, contentId), listener);
        this.contentId = contentId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The response type is Void, so only success matters here. The constructor took a
        // DirectMessagingListener, which is the type this cast expects.
        RestApiRequest<Void> acceptDMInviteRestApiRequest = new UserRestApiRequest<Void>(getGroupId(),
                                                                                                path,
                                                                                                isRestrictedEndpoint(),
                                                                                                Void.class,
                                                                                                new AcceptDMInviteResponseListener((DirectMessagingListener) listener, contentId),
                                                                                                new RestApiErrorListener(listener),
                                                                                                1);
        return volleyManager.addToRequestQueue(acceptDMInviteRestApiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "AcceptDMInviteTask";
    }

    private static String generatePath(String rootPath, String contentId) throws AsyncTaskException {
        if (TextUtils.isEmpty(contentId)) {
            throw new AsyncTaskException("IllegalArgument: contentId can not be null");
        }
        // For contentId "abc" the path becomes "/invite/accept/" followed by encodePath("abc").
        return String.format(rootPath, encodePath(contentId));
    }

    protected static class AcceptDMInviteResponseListener extends BaseResponseListener<Void> {

        private String contentId;

        protected AcceptDMInviteResponseListener(DirectMessagingListener listener, String contentId) {
            super(listener);
            this.contentId = contentId;
        }

        @Override
        public void onResponse(Void response) {
            // A Void body carries nothing, so the callback passes only the inherited asyncTaskId
            // and the stored contentId.
            L.d("Network-Versy", "AcceptDMInviteTask.AcceptDMInviteResponseListener.onResponse");
            ((DirectMessagingListener) listener).onInviteAccepted(asyncTaskId, contentId);
        }

    }

}

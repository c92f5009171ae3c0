/*
 * Sends a delete request for one direct-messaging feed id to a bookmarks path and reports to a
 * DirectMessagingListener whether the conversation was removed. The constructor checks the id and
 * builds the path. execute queues a UserRestApiRequest expecting a BooleanWrapper, and the
 * response listener turns that wrapper into a flag for onLeftConversation. Request errors go to a
 * RestApiErrorListener built around the same listener.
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

import io.swagger.client.model.BooleanWrapper;

public final class LeaveDMTask extends AsyncRestApiNetworkTask {

    /**
     * Stored so the callback can name the feed that was left, since the path holds only the
     * encoded id.
     */
    private String dmFeedId;

    private static final String ROOT_PATH = "/bookmarks/delete/%s";

    public LeaveDMTask(DirectMessagingListener listener, String dmFeedId) throws AsyncTaskException {
        // A null or empty dmFeedId makes generatePath throw AsyncTaskException before the
        // superclass constructor runs, so no task exists.
        super(generatePath(ROOT_PATH, dmFeedId), listener);
        this.dmFeedId = dmFeedId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        RestApiRequest<BooleanWrapper> leaveDMRestApiRequest = new UserRestApiRequest<BooleanWrapper>(getGroupId(),
                                                                                                         path,
                                                                                                         isRestrictedEndpoint(),
                                                                                                         BooleanWrapper.class,
                                                                                                         new LeaveDMResponseListener((DirectMessagingListener) listener, dmFeedId),
                                                                                                         new RestApiErrorListener(listener),
                                                                                                         3);
        return volleyManager.addToRequestQueue(leaveDMRestApiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "LeaveDMTask";
    }

    private static String generatePath(String rootPath, String dmFeedId) throws AsyncTaskException {
        if (TextUtils.isEmpty(dmFeedId)) {
            throw new AsyncTaskException("IllegalArgument: dmFeedId can not be null");
        }
        // For dmFeedId "f1" the path becomes "/bookmarks/delete/" followed by encodePath("f1").
        return String.format(rootPath, encodePath(dmFeedId));
    }

    protected static class LeaveDMResponseListener extends BaseResponseListener<BooleanWrapper> {

        private String dmFeedId;

        protected LeaveDMResponseListener(DirectMessagingListener listener, String dmFeedId) {
            super(listener);
            this.dmFeedId = dmFeedId;
        }

        @Override
        public void onResponse(BooleanWrapper response) {
            L.d("Network-Versy", "LeaveDMTask.LeaveDMResponseListener.onResponse - BooleanWrapper: " + response);

            // Defaults to false, so a missing body still produces a callback, reported as not
            // removed.
            boolean isRemoved = false;

            if(response != null) {
                // When a body is present, the flag is whatever getBoolean returns.
                isRemoved = response.getBoolean();
            }

            ((DirectMessagingListener) listener).onLeftConversation(asyncTaskId, dmFeedId, isRemoved);
        }

    }

}

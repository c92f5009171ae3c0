/*
 * Looks up several users at once through the restricted "/users/batch/feed" endpoint and passes
 * the result, as the map from the response, to a UsersListener. The constructor checks and keeps
 * the id list. execute builds one UserRestApiRequest that carries those ids, a success listener
 * and an error listener, then puts it on the shared Volley queue, whose returned id identifies the
 * task. On success the nested listener sends the response map with that task id to
 * onBatchLookupUsers, and errors go to RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.user.users;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.users.UsersListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.BatchFeedResponse;

import java.util.List;

public final class BatchLookupUsersTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/users/batch/feed";
    
    /**
     * Ids to look up, never null or empty after construction; the list is stored as passed, not
     * copied.
     */
    private final List<String> userIds;
    
    public BatchLookupUsersTask(UsersListener usersListener, List<String> userIds) throws AsyncTaskException {
        super(ROOT_PATH, usersListener);
        // Rejecting null and empty lists here means execute never builds a request with no ids;
        // super has already run because Java requires it to come first.
        if (userIds == null || userIds.isEmpty()) {
            throw new AsyncTaskException("IllegalArgument: userIds can not be null or empty");
        }
        this.userIds = userIds;
    }

    @Override
    protected AsyncTaskId execute(String hostUrl) throws AsyncTaskException, NetworkException {
        // build request
        final RestApiRequest<BatchFeedResponse> apiRequest = new UserRestApiRequest<BatchFeedResponse>(getGroupId(),
                hostUrl,
                isRestrictedEndpoint(),
                BatchFeedResponse.class,
                new BatchLookupUsersTaskResponseListener((UsersListener) listener),
                new RestApiErrorListener(listener),
                userIds);
        // add request to queue
        return volleyManager.addToRequestQueue(apiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        // The endpoint is restricted; execute passes this value into the request.
        return true;
    }
    
    @Override
    protected String getGroupId() {
        // The simple class name, "BatchLookupUsersTask", is the request group id, so every request
        // from this task shares one group.
        return BatchLookupUsersTask.class.getSimpleName();
    }

    /**
     * Turns a successful BatchFeedResponse into a UsersListener callback; listener and asyncTaskId
     * are inherited from BaseResponseListener.
     */
    protected static class BatchLookupUsersTaskResponseListener extends BaseResponseListener<BatchFeedResponse> {

        protected BatchLookupUsersTaskResponseListener(UsersListener usersListener) {
            super(usersListener);
        }

        @Override
        public void onResponse(BatchFeedResponse batchFeedResponse) {
            // Logs the whole response, although only its map is passed to the listener.
            L.d("Network-Versy", "BatchLookupUsersTask.BatchLookupUsersTaskResponseListener.onResponse - BatchFeedResponse: " + batchFeedResponse);
            ((UsersListener) listener).onBatchLookupUsers(asyncTaskId, batchFeedResponse.getMap());
        }

    }

}

/*
 * Asks the restricted "/users/me/delete" endpoint to delete the current user and reports
 * completion to a UsersListener. execute builds a UserRestApiRequest typed to Void, so the success
 * callback carries no data. It queues the request on the shared Volley queue and returns the
 * queue's task id. On success the nested listener calls onDeleteMe with that id, and errors go to
 * RestApiErrorListener.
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

public final class DeleteMeTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/users/me/delete";

    public DeleteMeTask(final UsersListener usersListener) throws AsyncTaskException {
        super(ROOT_PATH, usersListener);
    }

    @Override
    protected AsyncTaskId execute(final String hostUrl) throws AsyncTaskException, NetworkException {
        // build request
        final RestApiRequest<Void> apiRequest = new UserRestApiRequest<Void>(getGroupId(),
                hostUrl,
                isRestrictedEndpoint(),
                Void.class,
                new DeleteMeResponseListener((UsersListener) listener),
                new RestApiErrorListener(listener));
        // add request to queue
        return volleyManager.addToRequestQueue(apiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }
    
    @Override
    protected String getGroupId() {
        // The simple class name is the request group id.
        return DeleteMeTask.class.getSimpleName();
    }

    /**
     * Success listener for the delete; it ignores the Void argument and reports only the task id.
     */
    protected static class DeleteMeResponseListener extends BaseResponseListener<Void> {

        protected DeleteMeResponseListener(final UsersListener usersListener) {
            super(usersListener);
        }

        @Override
        public void onResponse(final Void voidResponse) {
            L.d("Network-Versy", "DeleteMeTask.DeleteMeResponseListener.onResponse");
            ((UsersListener) listener).onDeleteMe(asyncTaskId);
        }

    }

}

/*
 * Fetches the current user's private profile from the restricted "/users/me" endpoint, saves it
 * locally when it belongs to the stored user, and reports it to a UsersListener. execute builds a
 * BackgroundRestApiRequest with no payload, queues it on the shared Volley queue and returns its
 * task id. The nested listener compares the response id with the id UserHelper holds. It stores
 * the profile only when no id is held yet or the two ids match, and it calls onUpdateMe with the
 * response in every case.
 */
package com.pritanix.versyplus.network.task.user.users;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.users.UsersListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

import io.swagger.client.model.IUserPrivate;

public final class GetMeTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/users/me";

    public GetMeTask(UsersListener usersListener) throws AsyncTaskException {
        super(ROOT_PATH, usersListener);
    }

    @Override
    protected AsyncTaskId execute(String hostUrl) throws AsyncTaskException, NetworkException {
        // build request
        final BackgroundRestApiRequest<IUserPrivate> apiRequest = new BackgroundRestApiRequest<IUserPrivate>(getGroupId(),
                hostUrl,
                isRestrictedEndpoint(),
                IUserPrivate.class,
                new GetMeResponseListener((UsersListener) listener),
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
        return GetMeTask.class.getSimpleName();
    }

    protected static class GetMeResponseListener extends BaseResponseListener<IUserPrivate> {

        protected GetMeResponseListener(UsersListener usersListener) {
            super(usersListener);
        }

        @Override
        public void onResponse(IUserPrivate iUserPrivate) {
            L.d("Network-Versy", "GetMeTask.GetMeResponseListener.onResponse - IUserPrivate: " + iUserPrivate);
            // A null stored id means no user is saved yet, so the first fetched profile is
            // accepted and stored.
            final String storedUserId = UserHelper.getInstance().getId();
            // Example: a stored "a1" and a returned "b2" log an error and leave the saved profile
            // as it was. A stored "a1" with a returned "a1", or a stored null, store the response.
            if (storedUserId != null && !storedUserId.equals(iUserPrivate.getId())) {
                L.e("Network-Versy", "GetMeTask.GetMeResponseListener.onResponse - stored user id: " + storedUserId + " differs from update: " + iUserPrivate.getId());
            } else {
                UserHelper.getInstance().store(iUserPrivate);
            }
            ((UsersListener) listener).onUpdateMe(asyncTaskId, iUserPrivate);
        }

    }

}

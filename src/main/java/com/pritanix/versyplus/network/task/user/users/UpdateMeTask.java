/*
 * Sends edits to the current user's private profile to the restricted "/users/me" endpoint and
 * stores the profile the server returns. The constructor keeps a non-null IUserPrivate. execute
 * copies six of its fields into a UserUpdateInput, wraps that in a UserRestApiRequest with a
 * success listener and an error listener, queues it on the shared Volley queue and returns the
 * task id. On success the nested listener saves the returned profile through UserHelper only if no
 * id is stored or the ids match, then calls onUpdateMe either way.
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
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IUserPrivate;
import io.swagger.client.model.UserUpdateInput;

public final class UpdateMeTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/users/me";
    
    /**
     * Source of the edited values. Only the fields copied in execute reach the server, so other
     * changes made on this object are not sent.
     */
    private IUserPrivate iUserPrivate;

    public UpdateMeTask(UsersListener usersListener, IUserPrivate iUserPrivate) throws AsyncTaskException {
        super(ROOT_PATH, usersListener);
        // Null is refused at construction so execute can read the fields without checking.
        if (iUserPrivate == null) {
            throw new AsyncTaskException("IllegalArgument: iUserPrivate can not be null");
        }
        this.iUserPrivate = iUserPrivate;
    }

    @Override
    protected AsyncTaskId execute(String hostUrl) throws AsyncTaskException, NetworkException {
        // build request
        final UserUpdateInput userUpdateInput = new UserUpdateInput();
        // The fields are read when execute runs, not when the task is built, so edits made to the
        // same object in between are included.
        userUpdateInput.setDescription(iUserPrivate.getDescription());
        userUpdateInput.setDisplayName(iUserPrivate.getDisplayName());
        userUpdateInput.setEmailAddress(iUserPrivate.getEmailAddress());
        userUpdateInput.setGender(iUserPrivate.getGender());
        userUpdateInput.setLocation(iUserPrivate.getLocation());
        userUpdateInput.setWebSite(iUserPrivate.getWebSite());
        // The trailing 2 goes to UserRestApiRequest unchanged; the avatar and background tasks
        // pass the same value.
        final RestApiRequest<IUserPrivate> apiRequest = new UserRestApiRequest<IUserPrivate>(getGroupId(),
                hostUrl,
                isRestrictedEndpoint(),
                IUserPrivate.class,
                new UpdateMeResponseListener((UsersListener) listener),
                new RestApiErrorListener(listener),
                userUpdateInput,
                2);
        // add request to queue
        return volleyManager.addToRequestQueue(apiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }
    
    @Override
    protected String getGroupId() {
        return UpdateMeTask.class.getSimpleName();
    }

    protected static class UpdateMeResponseListener extends BaseResponseListener<IUserPrivate> {

        protected UpdateMeResponseListener(UsersListener usersListener) {
            super(usersListener);
        }

        @Override
        public void onResponse(IUserPrivate iUserPrivate) {
            L.d("Network-Versy", "UpdateMeTask.UpdateMeResponseListener.onResponse - IUserPrivate: " + iUserPrivate);
            
            // A null stored id accepts the response as the first saved profile.
            final String storedUserId = UserHelper.getInstance().getId();
            // A response for a different user, such as a stored "a1" against a returned "b2", is
            // logged and not stored, yet the listener below still receives it.
            if (storedUserId != null && !storedUserId.equals(iUserPrivate.getId())) {
                L.e("Network-Versy", "UpdateMeTask.UpdateMeResponseListener.onResponse - stored user id: " + storedUserId + " differs from update: " + iUserPrivate.getId());
            } else {
                UserHelper.getInstance().store(iUserPrivate);
            }
            
            ((UsersListener) listener).onUpdateMe(asyncTaskId, iUserPrivate);
        }

    }

}

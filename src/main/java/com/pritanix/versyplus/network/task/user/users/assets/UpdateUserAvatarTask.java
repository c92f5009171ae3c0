/*
 * Sets the current user's avatar to a given media item through the restricted "/users/me/avatar"
 * endpoint. The constructor keeps a non-null IMedia. execute wraps it in a UserMediaUpdateInput,
 * builds a UserRestApiRequest that expects the updated IUserPrivate back, queues it on the shared
 * Volley queue and returns the task id. On success the nested listener stores the returned profile
 * through UserHelper when no id is stored or the ids match. It then reports only the task id to an
 * UploadUserAssetListener through onAssetUploaded.
 */
package com.pritanix.versyplus.network.task.user.users.assets;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.assets.UploadUserAssetListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserPrivate;
import io.swagger.client.model.UserMediaUpdateInput;

public final class UpdateUserAvatarTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/users/me/avatar";
    
    /**
     * Media to set as the avatar, never null after construction and held by reference until
     * execute reads it.
     */
    private IMedia iMedia;
    
    public UpdateUserAvatarTask(UploadUserAssetListener uploadUserAssetListener, IMedia iImage) throws AsyncTaskException {
        super(ROOT_PATH, uploadUserAssetListener);
        // Null is rejected with AsyncTaskException before any request can be built.
        if (iImage == null) {
            throw new AsyncTaskException("IllegalArgument: iMedia can not be null");
        }
        this.iMedia = iImage;
    }

    @Override
    protected AsyncTaskId execute(String hostUrl) throws AsyncTaskException, NetworkException {
        // build request
        final UserMediaUpdateInput userMediaUpdateInput = new UserMediaUpdateInput();
        userMediaUpdateInput.setMedia(iMedia);
        // The expected response is the full user profile rather than the media, so the success
        // listener can refresh the stored user.
        final RestApiRequest<IUserPrivate> apiRequest = new UserRestApiRequest<IUserPrivate>(getGroupId(),
                hostUrl,
                isRestrictedEndpoint(),
                IUserPrivate.class,
                new UpdateUserAvatarResponseListener((UploadUserAssetListener) listener),
                new RestApiErrorListener(listener),
                userMediaUpdateInput,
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
        return UpdateUserAvatarTask.class.getSimpleName();
    }

    protected static class UpdateUserAvatarResponseListener extends BaseResponseListener<IUserPrivate> {

        protected UpdateUserAvatarResponseListener(UploadUserAssetListener uploadUserAssetListener) {
            super(uploadUserAssetListener);
        }

        @Override
        public void onResponse(IUserPrivate iUserPrivate) {
            L.d("Network-Versy", "UpdateUserAvatarTask.UpdateUserAvatarResponseListener.onResponse - IUserPrivate: " + iUserPrivate);
            
            // A null stored id lets the returned profile become the first saved one.
            final String storedUserId = UserHelper.getInstance().getId();
            // On a mismatch, such as a stored "a1" and a returned "b2", the profile is logged and
            // not saved, but onAssetUploaded below is still called.
            if (storedUserId != null && !storedUserId.equals(iUserPrivate.getId())) {
                L.e("Network-Versy", "UpdateUserAvatarTask.UpdateUserAvatarResponseListener.onResponse - stored user id: " + storedUserId + " differs from update: " + iUserPrivate.getId());
            } else {
                UserHelper.getInstance().store(iUserPrivate);
            }
            
            ((UploadUserAssetListener) listener).onAssetUploaded(asyncTaskId);
        }

    }

}

/*
 * Removes the like or dislike on one object by POSTing to a removal path that carries the object
 * id, then reports the id and a success flag to a LikeListener. The same single path serves both
 * kinds of reaction. The static generatePath validates and encodes the id during the super call.
 * execute queues a UserRestApiRequest that expects a BooleanWrapper, and the nested listener
 * forwards the outcome to onLikeDislikeRemoved.
 */
package com.pritanix.versyplus.network.task.like;

import android.text.TextUtils;

import com.android.volley.Request;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.like.LikeListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.BooleanWrapper;

public final class RemoveLikeDislikeTask extends AsyncRestApiNetworkTask {
    private static final String ROOT_PATH = "/like/remove/%s";

    private String objectId;
    public RemoveLikeDislikeTask(LikeListener listener, String objectId) throws AsyncTaskException {
        super(generatePath(ROOT_PATH, objectId), listener);
        this.objectId = objectId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // POST is passed explicitly even for a removal, so this endpoint is called the same way as
        // the add paths.
        RestApiRequest<BooleanWrapper> apiRequest = new UserRestApiRequest<BooleanWrapper>(getGroupId(), path, isRestrictedEndpoint(),
                BooleanWrapper.class, new RemoveLikeDislikeResponseListener((LikeListener)listener, objectId), new RestApiErrorListener(listener), Request.Method.POST);

        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "RemoveLikeDislikeTask";
    }

    private static String generatePath(String rootPath, String objectId) throws AsyncTaskException {
        // Null and zero-length ids both throw, so the path never ends with an empty segment.
        if (TextUtils.isEmpty(objectId)) {
            throw new AsyncTaskException("IllegalArgument: objectId can not be null");
        }

        return String.format(rootPath, encodePath(objectId));
    }

    protected static class RemoveLikeDislikeResponseListener extends BaseResponseListener<BooleanWrapper> {
        /**
         * The raw, unencoded id is kept here so the callback reports the same value the caller
         * passed in.
         */
        private String objectId;
        protected RemoveLikeDislikeResponseListener(LikeListener listener, String objectId){
            super(listener);
            this.objectId = objectId;
        }
        @Override
        public void onResponse(BooleanWrapper response) {
            L.d("Network-Versy", "RemoveLikeDislikeTask.RemoveLikeDislikeResponseListener.onResponse - BooleanWrapper: " + response);

            // A null wrapper is reported as a failed removal, and the listener is called in both
            // cases.
            boolean success = response != null ? response.getBoolean() : false;
            ((LikeListener)listener).onLikeDislikeRemoved(asyncTaskId, objectId, success);
        }
    }
}

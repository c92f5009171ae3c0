/*
 * Records a like for one object by POSTing to a path built from its id. On a successful reply it
 * also logs an af_like event with AppsFlyer outside debug builds, then tells the LikeListener.
 * Construction validates and encodes the id through the static generatePath, and execute queues a
 * UserRestApiRequest that expects a BooleanWrapper. The nested listener keeps the object id so
 * onLikeAdded can report which object the result belongs to, while errors are routed to
 * RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.like;

import android.text.TextUtils;

import com.android.volley.Request;
import com.appsflyer.AppsFlyerLib;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.like.LikeListener;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.BooleanWrapper;

public final class AddLikeTask extends AsyncRestApiNetworkTask {
    private static final String ROOT_PATH = "/like/add/like/%s";
    private String objectId;

    public AddLikeTask(LikeListener listener, String objectId) throws AsyncTaskException {
        // The id check happens inside generatePath because nothing may run before the super call;
        // a null or empty id throws AsyncTaskException here.
        super(generatePath(ROOT_PATH, objectId), listener);
        this.objectId = objectId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        RestApiRequest<BooleanWrapper> apiRequest = new UserRestApiRequest<BooleanWrapper>(getGroupId(), path, isRestrictedEndpoint(),
                BooleanWrapper.class, new AddLikeResponseListener((LikeListener)listener, objectId), new RestApiErrorListener(listener), Request.Method.POST);

        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "AddLikeTask";
    }

    private static String generatePath(String rootPath, String objectId) throws AsyncTaskException {
        // Null and zero-length ids are both rejected, so the path never ends in an empty segment.
        if (TextUtils.isEmpty(objectId)) {
            throw new AsyncTaskException("IllegalArgument: objectId can not be null");
        }

        return String.format(rootPath, encodePath(objectId));
    }

    protected static class AddLikeResponseListener extends BaseResponseListener<BooleanWrapper> {
        private String objectId;

        protected AddLikeResponseListener(LikeListener listener, String objectId){
            super(listener);
            this.objectId = objectId;
        }
        @Override
        public void onResponse(BooleanWrapper response) {
            L.d("Network-Versy", "AddLikeTask.AddLikeResponseListener.onResponse - BooleanWrapper: " + response);

            boolean success = response != null ? response.getBoolean() : false;
            // The event is sent only when the server confirmed the like and the build is not a
            // debug build, so failed likes and debug runs are not counted.
            if (success && !VersyApplicationUtils.isDebugBuild()){
                // The static NetworkVersyApplication.instance supplies the context for the event,
                // and the event carries no extra values.
                AppsFlyerLib.getInstance().trackEvent(NetworkVersyApplication.instance, "af_like",null);
            }
            ((LikeListener)listener).onLikeAdded(asyncTaskId, objectId, success);
        }
    }
}

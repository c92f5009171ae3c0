/*
 * Blocks one user by sending a POST to the user-block endpoint with the user's id in the path,
 * then hands the returned user to a BlockUsersListener. The constructor builds and checks the path
 * before the base task exists. execute wraps that path in a POST request, routes success to the
 * nested response listener and failure to a RestApiErrorListener, and queues the request on the
 * inherited volleyManager.
 */
package com.pritanix.versyplus.network.task.user.users.block;

import android.text.TextUtils;

import com.android.volley.Request;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.block.BlockUsersListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IUser;

public final class BlockUserTask extends AsyncRestApiNetworkTask {

    /**
     * generatePath fills the single %s with the user id after passing it through encodePath.
     */
    private static final String ROOT_PATH = "/user/block/%s"; 

    public BlockUserTask(BlockUsersListener listener, String userId)
            throws AsyncTaskException {
        super(generatePath(ROOT_PATH, userId), listener);
    }

    @Override
    protected AsyncTaskId execute(String internalPath) throws AsyncTaskException, NetworkException {
        // The cast holds because the constructor only accepts a BlockUsersListener. The restricted
        // flag and group id come from the overrides below.
        RestApiRequest<IUser> apiRequest = new UserRestApiRequest<IUser>(getGroupId(), internalPath, isRestrictedEndpoint(), IUser.class, new BlockUserResponseListener((BlockUsersListener)listener), new RestApiErrorListener(listener), Request.Method.POST);
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "BlockUserTask";
    }
    
    //** ResponseListener **//
    protected static class BlockUserResponseListener extends BaseResponseListener<IUser> {

        protected BlockUserResponseListener(BlockUsersListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(IUser response) {
            L.d("Network-Versy", "BlockUserTask.BlockUserResponseListener.onResponse - IUser: " + response);
            ((BlockUsersListener)listener).onUserBlocked(asyncTaskId, response);
        }
    }

    /**
     * This runs as the super(...) argument, so a null or empty id throws before the base
     * constructor runs and no task is built.
     */
    private static String generatePath(String rootPath, String contentId) throws AsyncTaskException {
        if(TextUtils.isEmpty(contentId)) {
            throw new AsyncTaskException("IllegalArgument: userId can not be null");
        }
        return String.format(rootPath, encodePath(contentId));
    }
}

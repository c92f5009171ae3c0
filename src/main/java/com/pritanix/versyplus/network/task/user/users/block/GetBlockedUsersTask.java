/*
 * Fetches the list of users the account has blocked and reports it to a BlockUsersListener. Unlike
 * the block and unblock tasks, the path is fixed, so the constructor takes no id and has no input
 * to reject. execute wraps the path in a background request typed to ListWrapperRichUserBlock,
 * routes success to the nested listener and failure to a RestApiErrorListener, and queues the
 * request on the inherited volleyManager.
 */
package com.pritanix.versyplus.network.task.user.users.block;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.block.BlockUsersListener;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

import io.swagger.client.model.ListWrapperRichUserBlock;

import java.util.List;

public final class GetBlockedUsersTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/user/block/list/rich";

    public GetBlockedUsersTask(BlockUsersListener listener) throws AsyncTaskException {
        super(ROOT_PATH, listener);
    }

    @Override
    protected AsyncTaskId execute(String internalPath) throws AsyncTaskException, NetworkException {
        // The cast holds because the constructor only accepts a BlockUsersListener.
        BackgroundRestApiRequest<ListWrapperRichUserBlock> apiRequest = new BackgroundRestApiRequest<ListWrapperRichUserBlock>(getGroupId(), internalPath, isRestrictedEndpoint(), ListWrapperRichUserBlock.class, new GetBlockedUsersListener((BlockUsersListener) listener), new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "GetBlockedUsersTask";
    }

    // ** ResponseListener **//
    protected static class GetBlockedUsersListener extends BaseResponseListener<ListWrapperRichUserBlock> {

        protected GetBlockedUsersListener(BlockUsersListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(ListWrapperRichUserBlock response) {
            L.d("Network-Versy", "GetBlockedUsersTask.GetBlockedUsersListener.onResponse - ListWrapperIUserBlock: " + response);
            // A null response body is passed on as a null list rather than an empty one, so
            // listeners must handle null. The list is raw-typed, so its element type is not
            // checked here.
            List blockedUsers = (response != null) ? response.getList() : null;
            ((BlockUsersListener) listener).onBlockedUsersUpdated(asyncTaskId, blockedUsers);
        }
    }
}

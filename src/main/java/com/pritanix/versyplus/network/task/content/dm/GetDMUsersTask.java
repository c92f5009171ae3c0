/*
 * Fetches the full list of direct-messaging users and caches it through
 * DirectMessagingUsersDbManager. execute queues a UserRestApiRequest for a fixed path with no
 * arguments and expects a MessagingUserListWrapper. On success the response listener hands the
 * conversations, the DirectMessagingUsersListener and the inherited asyncTaskId to storeDMUsers
 * rather than calling the listener itself. Request errors reach the listener through a
 * RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.content.dm;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersListener;
import com.pritanix.versyplus.database.manager.dm.DirectMessagingUsersDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IDirectMessagingUser;
import io.swagger.client.model.MessagingUserListWrapper;

import java.util.List;

public final class GetDMUsersTask extends AsyncRestApiNetworkTask {

    /**
     * Public, so code outside this class can refer to the same group id that getGroupId gives
     * every request of this task.
     */
    public static final String GROUP_ID = "GetDMUsersTask";

    private static final String ROOT_PATH = "/direct/get/all";

    public GetDMUsersTask(DirectMessagingUsersListener listener) throws AsyncTaskException {
        // The path needs no parameters, so nothing is checked before the superclass constructor
        // runs.
        super(ROOT_PATH, listener);
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The response listener keeps the listener typed as DirectMessagingUsersListener, the type
        // that storeDMUsers receives later.
        RestApiRequest<MessagingUserListWrapper> getDMUsersRestApiRequest = new UserRestApiRequest<MessagingUserListWrapper>(getGroupId(),
                                                                                                                      path,
                                                                                                                      isRestrictedEndpoint(),
                                                                                                                      MessagingUserListWrapper.class,
                                                                                                                      new GetDMUsersResponseListener((DirectMessagingUsersListener) listener),
                                                                                                                      new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(getDMUsersRestApiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return GROUP_ID;
    }

    protected static class GetDMUsersResponseListener extends BaseResponseListener<MessagingUserListWrapper> {

        protected GetDMUsersResponseListener(DirectMessagingUsersListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(MessagingUserListWrapper response) {
            L.d("Network-Versy", "GetDMUsersTask.GetDMUsersResponseListener.onResponse - response: " + response);

            // getConversations supplies the list of IDirectMessagingUser that gets cached.
            List<IDirectMessagingUser> users = response.getConversations();
            try {
                // The listener and asyncTaskId are passed along so the database manager, not this
                // callback, handles how the listener learns the users were stored.
                DirectMessagingUsersDbManager.getInstance().storeDMUsers(
                        (DirectMessagingUsersListener) listener, asyncTaskId, users);
            } catch(DatabaseException e) {
                // A DatabaseException is only logged. This callback makes no listener call of its
                // own, so the listener hears nothing about the failure from here.
                L.e("Network-Versy", "GetDMUsersTask.GetDMUsersResponseListener.onResponse - an error occurred caching IDirectMessagingUser list", e);
            }
        }

    }

}

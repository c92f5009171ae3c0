/*
 * Polls for the ids of direct-messaging users that have changed and reports them to a
 * NetworkPollingListener. execute queues a PollingRestApiRequest for a fixed path and expects a
 * StringListWrapper. The response listener copies the ids into a fresh list and then calls
 * onPollingDMUsers. Request errors reach the same listener through a RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.content.dm;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.network.api.PollingRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.StringListWrapper;

import java.util.ArrayList;
import java.util.List;

public final class PollDMUsersTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/direct/get/changed/ids";

    public PollDMUsersTask(NetworkPollingListener listener) throws AsyncTaskException {
        // The fixed path takes no arguments, so the constructor has nothing to check.
        super(ROOT_PATH, listener);
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        RestApiRequest<StringListWrapper> pollDMUsersRestApiRequest = new PollingRestApiRequest<StringListWrapper>(getGroupId(),
                                                                                                                      path,
                                                                                                                      isRestrictedEndpoint(),
                                                                                                                      StringListWrapper.class,
                                                                                                                      new PollDMUsersResponseListener((NetworkPollingListener) listener),
                                                                                                                      new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(pollDMUsersRestApiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        // The group id here is a literal, while the feed-delta polling task exposes its group id
        // as a public constant.
        return "PollDMUsersTask";
    }

    protected static class PollDMUsersResponseListener extends BaseResponseListener<StringListWrapper> {

        protected PollDMUsersResponseListener(NetworkPollingListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(StringListWrapper response) {
            L.d("Network-Versy", "PollDMUsersTask.PollDMUsersResponseListener.onResponse - StringListWrapper: "
                    + response);

            // A new list lets the listener receive an empty list when the response list is null or
            // empty.
            List<String> userIds = new ArrayList<String>();

            // Only a non-empty list is copied, and the ids keep the order in which the response
            // lists them.
            if(response.getList() != null && !response.getList().isEmpty()) {
                userIds.addAll(response.getList());
            }

            ((NetworkPollingListener) listener).onPollingDMUsers(asyncTaskId, userIds);
        }

    }

}

/*
 * Polls one user's direct-messaging feed for changes since a poll token and reports the changed
 * content ids to a NetworkPollingListener. The constructor checks both the user id and the token
 * and builds a two-segment path. execute queues a PollingRestApiRequest expecting a
 * StringListWrapper. The response listener copies the returned ids into a fresh list and then
 * calls onPollingDMFeedDelta with the user id. Request errors go to a RestApiErrorListener around
 * the same listener.
 */
package com.pritanix.versyplus.network.task.content.dm;

import android.text.TextUtils;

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

public final class PollDMFeedDeltaTask extends AsyncRestApiNetworkTask {

    /**
     * Public, so code outside this class can use the group id that getGroupId returns for every
     * request of this task.
     */
    public static final String GROUP_ID = "PollDMFeedDeltaTask";

    /**
     * Only userId is kept, because the callback reports the user and not the token. The poll token
     * lives only in the path.
     */
    private final String userId;

    private static final String ROOT_PATH = "/content/feed/direct/%s/delta/poll/%s";

    public PollDMFeedDeltaTask(NetworkPollingListener listener, String userId,
            String pollToken) throws AsyncTaskException {
        // Both values are checked inside generatePath before the superclass constructor runs, so
        // an empty one means no task is created.
        super(generatePath(ROOT_PATH, userId, pollToken), listener);
        this.userId = userId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The task uses a PollingRestApiRequest here, while the invite, leave and user-list tasks
        // use UserRestApiRequest.
        RestApiRequest<StringListWrapper> pollDMFeedDeltaRestApiRequest = new PollingRestApiRequest<StringListWrapper>(getGroupId(),
                                                                                                                              path,
                                                                                                                              isRestrictedEndpoint(),
                                                                                                                              StringListWrapper.class,
                                                                                                                              new PollDMFeedDeltaResponseListener((NetworkPollingListener) listener, userId),
                                                                                                                              new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(pollDMFeedDeltaRestApiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return GROUP_ID;
    }

    /**
     * The contentId parameter receives the userId from the constructor. The checks run in order,
     * so when both values are empty the userId error is the one reported.
     */
    private static String generatePath(String rootPath, String contentId, String pollToken) throws AsyncTaskException {
        if (TextUtils.isEmpty(contentId)) {
            throw new AsyncTaskException("IllegalArgument: userId can not be null");
        }
        if (TextUtils.isEmpty(pollToken)) {
            throw new AsyncTaskException("IllegalArgument: pollToken can not be null");
        }
        // For userId "u1" and pollToken "t9" the path is "/content/feed/direct/" +
        // encodePath("u1") + "/delta/poll/" + encodePath("t9").
        return String.format(rootPath, encodePath(contentId), encodePath(pollToken));
    }

    protected static class PollDMFeedDeltaResponseListener extends BaseResponseListener<StringListWrapper> {

        private String userId;

        protected PollDMFeedDeltaResponseListener(NetworkPollingListener listener, String userId) {
            super(listener);
            this.userId = userId;
        }

        @Override
        public void onResponse(StringListWrapper response) {
            L.d("Network-Versy", "PollContentFeedDeltaTask.PollDMFeedDeltaResponseListener.onResponse - StringListWrapper: "
                    + response);

            // A new list is built so the listener always gets a non-null list, even when the
            // response or its list is null.
            List<String> contentIds = new ArrayList<String>();

            // Any null or empty case leaves contentIds empty. Otherwise every returned id is
            // copied in order.
            if(response != null && response.getList() != null && !response.getList().isEmpty()) {
                contentIds.addAll(response.getList());
            }

            ((NetworkPollingListener) listener).onPollingDMFeedDelta(asyncTaskId, userId, contentIds);
        }

    }

}

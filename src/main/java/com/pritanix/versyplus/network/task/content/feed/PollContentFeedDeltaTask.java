/*
 * Polls the server for changes to one content item's feed using a poll token, and reports the
 * returned strings to a polling listener. The constructor checks both identifiers and formats them
 * into the path. execute queues a PollingRestApiRequest whose success listener turns the response
 * wrapper into a list and calls onPollingContentFeedDelta with the content id. Failures go to a
 * RestApiErrorListener built from the same listener. Unlike the feed tasks, this task writes
 * nothing to a store.
 */
package com.pritanix.versyplus.network.task.content.feed;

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

public final class PollContentFeedDeltaTask extends AsyncRestApiNetworkTask {

    /**
     * Filled with the encoded content id, then the encoded poll token.
     */
    private static final String ROOT_PATH = "/content/feed/%s/delta/poll/%s";
    /**
     * Public so the group id can be used outside the class; getGroupId returns this same value for
     * every instance.
     */
    public static final String GROUP_ID = PollContentFeedDeltaTask.class.getSimpleName();

    /**
     * Kept unencoded, so the listener receives the id as the caller supplied it.
     */
    private final String contentId;

    public PollContentFeedDeltaTask(NetworkPollingListener listener, String contentId, String pollToken) throws AsyncTaskException {
        super(generatePath(ROOT_PATH, contentId, pollToken), listener);
        this.contentId = contentId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        RestApiRequest<StringListWrapper> apiRequest = new PollingRestApiRequest<StringListWrapper>(getGroupId(), path, isRestrictedEndpoint(),
                StringListWrapper.class, new PollContentFeedDeltaResponseListener((NetworkPollingListener) listener, contentId),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return GROUP_ID;
    }

    private static String generatePath(String pathFormat, String contentId, String pollToken) throws AsyncTaskException {
        if (TextUtils.isEmpty(contentId)) {
            throw new AsyncTaskException("IllegalArgument: contentId can not be null");
        }
        // TextUtils.isEmpty rejects both null and "" for each argument before anything is
        // formatted.
        if (TextUtils.isEmpty(pollToken)) {
            throw new AsyncTaskException("IllegalArgument: pollToken can not be null");
        }

        // Both values go through encodePath, unlike the feed tasks' numeric segments, which are
        // formatted directly.
        return String.format(pathFormat, encodePath(contentId), encodePath(pollToken));
    }

    protected static class PollContentFeedDeltaResponseListener extends BaseResponseListener<StringListWrapper> {

        private String contentId;

        protected PollContentFeedDeltaResponseListener(NetworkPollingListener listener, String contentId) {
            super(listener);
            this.contentId = contentId;
        }

        @Override
        public void onResponse(StringListWrapper wrapper) {
            L.d("Network-Versy", "PollContentFeedDeltaTask.PollContentFeedDeltaResponseListener.onResponse - "
                    + "StringListWrapper: " + wrapper);
            // The listener is always called, even when the response is null or its list is null or
            // empty; in those cases it receives an empty list. The contents are copied into a new
            // ArrayList rather than passing on the wrapper's own list.
            List<String> token = new ArrayList<String>();
            if (wrapper != null && wrapper.getList() != null && !wrapper.getList().isEmpty()) {
                token.addAll(wrapper.getList());
            }

            ((NetworkPollingListener) listener).onPollingContentFeedDelta(asyncTaskId, contentId, token);
        }
    }
}

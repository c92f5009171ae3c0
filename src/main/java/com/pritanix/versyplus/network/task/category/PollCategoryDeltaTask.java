/*
 * Polls for content changes in a category. A poll token goes into the URL, the request is queued
 * as a PollingRestApiRequest rather than a UserRestApiRequest, and the content ids returned are
 * handed to a NetworkPollingListener with the category id. The category id is never sent; it is
 * only carried to the callback.
 */
package com.pritanix.versyplus.network.task.category;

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

import io.swagger.client.model.PollDeltaResponse;

import java.util.ArrayList;
import java.util.List;

public final class PollCategoryDeltaTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/search/content/pollDelta/%s";

    /**
     * Held only for the callback. The URL is built from pollToken alone, so categoryId is not
     * validated anywhere in this class.
     */
    private final String categoryId;

    /**
     * generatePath runs inside the super call, so an empty pollToken aborts construction before
     * categoryId is stored.
     */
    public PollCategoryDeltaTask(NetworkPollingListener listener, String categoryId, String pollToken)
            throws AsyncTaskException {
        super(generatePath(ROOT_PATH, pollToken), listener);
        this.categoryId = categoryId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        RestApiRequest<PollDeltaResponse> request = new PollingRestApiRequest<PollDeltaResponse>(getGroupId(), path,
                isRestrictedEndpoint(), PollDeltaResponse.class,
                new PollCategoryDeltaResponseListener((NetworkPollingListener) listener, categoryId),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "PollCategoryDeltaTask";
    }

    /**
     * The encodePath result fills the one placeholder. For example, token T becomes
     * "/search/content/pollDelta/" followed by the encoded T.
     */
    private static String generatePath(String path, String pollToken) throws AsyncTaskException {
        if (TextUtils.isEmpty(pollToken)) {
            throw new AsyncTaskException("IllegalArgument: pollToken can not be null");
        }

        return String.format(path, encodePath(pollToken));
    }

    protected static class PollCategoryDeltaResponseListener extends BaseResponseListener<PollDeltaResponse> {

        private String categoryId;

        protected PollCategoryDeltaResponseListener(NetworkPollingListener listener, String categoryId) {
            super(listener);
            this.categoryId = categoryId;
        }

        @Override
        public void onResponse(PollDeltaResponse response) {
            L.d("Network-Versy",
                    "PollCategoryDeltaTask.PollCategoryDeltaResponseListener.onResponse - PollDeltaResponse: "
                            + response
            );

            // A new list is always passed. A null or empty id list in the response yields an empty
            // list, so the listener never gets null and holds a list separate from the response's.
            List<String> contentIds = new ArrayList<String>();
            if (response.getContentIds() != null && !response.getContentIds().isEmpty()) {
                contentIds.addAll(response.getContentIds());
            }
            ((NetworkPollingListener) listener).onPollingCategoryDelta(asyncTaskId, categoryId, contentIds);
        }

    }
}

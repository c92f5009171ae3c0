/*
 * Searches new categories through "/search/newcategories" and caches the summary results. The
 * request is either a first request or a follow-up page chosen by a state value. The constructors
 * build and validate the path before the base constructor runs, and the paging constructor also
 * checks and keeps start and previous. execute queues a UserRestApiRequest whose response listener
 * carries the query and both sequence values, and onResponse hands the SearchSummaryResults to
 * SearchNewCategoriesDbManager with the SearchEntitiesListener and the task id; request errors go
 * to a RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.search.entity;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesListener;
import com.pritanix.versyplus.database.manager.search.entity.SearchNewCategoriesDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.SearchSummaryResults;

public final class SearchNewCategoriesTask extends AsyncRestApiNetworkTask {

    /**
     * The encoded query fills the first %s and maxResults the last; the paging form inserts the
     * encoded state between them.
     */
    private static final String ROOT_PATH = "/search/newcategories?query=%s&maxResults=%s";
    private static final String ROOT_PAGINATION_PATH = "/search/newcategories?query=%s&state=%s&maxResults=%s";

    private String query;
    /**
     * The non-paging constructor keeps these defaults, so a first-page response is stored with
     * STREAM_SEQ_START and STREAM_NO_SEQ.
     */
    private long start = ModelUtils.STREAM_SEQ_START;
    private long previous = ModelUtils.STREAM_NO_SEQ;

    public SearchNewCategoriesTask(SearchEntitiesListener listener, String query, int maxResults)
            throws AsyncTaskException {
        // The checks run inside the super argument through static generatePath, because Java
        // permits nothing before super. An empty query or a maxResults below 1 throws
        // AsyncTaskException there.
        super(generatePath(ROOT_PATH, query, maxResults), listener);
        this.query = query;
    }

    public SearchNewCategoriesTask(SearchEntitiesListener listener, String query, String state, long start,
            long previous, int maxResults) throws AsyncTaskException {
        super(generatePath(ROOT_PAGINATION_PATH, query, state, maxResults), listener);
        // These checks run only after the path is built. Example: start 8 with previous 3 passes,
        // while start 8 with previous 8 or 12 is refused by the next check.
        if (!ModelUtils.isValidStreamSequenceStart(start)) throw new AsyncTaskException(
                "IllegalArgument: start must be >= 0");
        if (previous >= start) throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
        // Unless start is the first sequence per ModelUtils.isStreamSequenceStart, previous must
        // be an actual sequence; only the opening page may omit it.
        if (!ModelUtils.isStreamSequenceStart(start) && ModelUtils.isNotStreamSequence(previous))
            throw new AsyncTaskException(
                    "IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
        this.query = query;
        this.start = start;
        this.previous = previous;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {

        // start and previous are not part of the URL; they are handed to the response listener for
        // storing the page.
        RestApiRequest<SearchSummaryResults> requestObject = new UserRestApiRequest<SearchSummaryResults>(
                getGroupId(), path, isRestrictedEndpoint(), SearchSummaryResults.class,
                new SearchNewCategoriesResponseListener((SearchEntitiesListener) listener, query, start, previous),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(requestObject);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "SearchNewCategoriesTask";
    }

    /**
     * Example: with maxResults 25 the path ends with "&maxResults=25"; a maxResults of 0 throws
     * before formatting.
     */
    private static String generatePath(String root, String query, int maxResults) throws AsyncTaskException {
        if (TextUtils.isEmpty(query)) throw new AsyncTaskException("IllegalArgument: query can not be null");
        if (maxResults < 1) throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");

        return String.format(root, encodeParameterValue(query), maxResults);
    }

    private static String generatePath(String root, String query, String state, int maxResults)
            throws AsyncTaskException {
        if (TextUtils.isEmpty(query)) throw new AsyncTaskException("IllegalArgument: query can not be null");
        // An empty state throws as well as a null one, so the paging template always receives a
        // value.
        if (TextUtils.isEmpty(state)) throw new AsyncTaskException("IllegalArgument: state can not be null");
        if (maxResults < 1) throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");

        return String.format(root, encodeParameterValue(query), encodeParameterValue(state), maxResults);
    }

    /**
     * Keeps the query and the sequence bounds from its task so the DB manager can place the
     * returned page.
     */
    protected static class SearchNewCategoriesResponseListener extends BaseResponseListener<SearchSummaryResults> {

        private String query;
        private long start;
        private long previous;

        protected SearchNewCategoriesResponseListener(SearchEntitiesListener listener, String query, long start, long previous) {
            super(listener);
            this.query = query;
            this.start = start;
            this.previous = previous;
        }

        @Override
        public void onResponse(SearchSummaryResults response) {
            L.d("Network-Versy", "SearchNewCategoriesTask.SearchNewCategoriesResponseListener.onResponse - SearchSummaryResults: "
                            + response);

            try {
                // This method does not call the listener itself; it passes the listener, the
                // asyncTaskId, the results and the paging values to SearchNewCategoriesDbManager.
                SearchNewCategoriesDbManager.getInstance()
                        .storeSearchNewCategoriesPage((SearchEntitiesListener) listener, asyncTaskId, response, query, start, previous);
            } catch (DatabaseException e) {
                // A DatabaseException is only logged, and this method makes no listener call
                // afterwards.
                L.e("Network-Versy", "SearchNewCategoriesTask.SearchNewCategoriesResponseListener.onResponse - an error occurred caching SearchSummaryResults", e);
            }
        }
    }
}

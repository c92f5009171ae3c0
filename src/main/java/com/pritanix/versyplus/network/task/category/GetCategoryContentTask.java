/*
 * Fetches one page of content search results for a category query and hands the page to
 * CategoryContentDbManager for storing. One constructor builds the first-page URL from query,
 * maxResults and order. The other also takes a paging state, plus start and previous sequence
 * numbers that are checked against ModelUtils rules. URL parts are checked and encoded inside the
 * super call, so bad arguments abort construction. execute queues a UserRestApiRequest whose
 * response listener carries query, start, previous and order, and passes them with the results to
 * storeCategoryContentPage.
 */
package com.pritanix.versyplus.network.task.category;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.CategoryContentListener;
import com.pritanix.versyplus.database.manager.search.content.CategoryContentDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.SearchContentResults;

public final class GetCategoryContentTask extends AsyncRestApiNetworkTask {

    private static final String     ROOT_PATH               = "/search/content/category?query=%s&maxResults=%s&order=%s";

    // paged variant: "state" carries the paging state of the next page
    private static final String     ROOT_PAGINATION_PATH    = "/search/content/category?query=%s&state=%s&maxResults=%s&order=%s";

    /**
     * query and order are kept alongside the URL because the response listener needs them. They
     * are not used to rebuild the path.
     */
    private String                  query;
    private String                  order;
    /**
     * These are the defaults for the first-page constructor, which never sets these two fields.
     * Only the paged constructor overwrites them.
     */
    private long                    start                   = ModelUtils.STREAM_SEQ_START;
    private long                    previous                = ModelUtils.STREAM_NO_SEQ;

    /**
     * This constructor does no sequence checks, because start and previous keep their defaults.
     */
    public GetCategoryContentTask(CategoryContentListener listener, String query, int maxResults, String order)
            throws AsyncTaskException {
        super(generatePath(ROOT_PATH, query, maxResults, order), listener);
        this.query = query;
        this.order = order;
    }

    /**
     * Checks run in this order. First the path arguments are checked inside super. Then start must
     * pass isValidStreamSequenceStart, and previous must be below start. Finally, when start is
     * not the first sequence, previous must be a real sequence. For example, start 10 with
     * previous 10 throws "previous can not be >= start", while start 20 with previous 10 passes
     * that ordering check.
     */
    public GetCategoryContentTask(CategoryContentListener listener, String query, String state, long start,
            long previous, int maxResults, String order) throws AsyncTaskException {
        super(generatePathWithState(ROOT_PAGINATION_PATH, query, state, maxResults, order), listener);
        if (!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new AsyncTaskException("IllegalArgument: start must be >= 0");
        }
        if (previous >= start) {
            throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
        }
        if (!ModelUtils.isStreamSequenceStart(start) && ModelUtils.isNotStreamSequence(previous)) {
            throw new AsyncTaskException("IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
        }
        this.query = query;
        this.start = start;
        this.previous = previous;
        this.order = order;
    }


    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {

        // No body is passed. Every input travels in the path built at construction.
        RestApiRequest<SearchContentResults> request = new UserRestApiRequest<SearchContentResults>(getGroupId(), path,
                isRestrictedEndpoint(), SearchContentResults.class,
                new CategoryContentResponseListener((CategoryContentListener) listener,
                        query, start, previous, order),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "GetCategoryContentTask";
    }

    /**
     * Rejects an empty query or order and a maxResults below 1, then fills the three placeholders
     * in order. maxResults is written as its decimal text, so 25 gives "...&maxResults=25&order="
     * followed by the encoded order.
     */
    private static String generatePath(String path, String query, int maxResults, String order)
            throws AsyncTaskException {
        if (TextUtils.isEmpty(query)) {
            throw new AsyncTaskException("IllegalArgument: query can not be null");
        }
        if (maxResults < 1) {
            throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
        }
        if (TextUtils.isEmpty(order)) {
            throw new AsyncTaskException("IllegalArgument: order can not be null");
        }

        return String.format(path, encodeParameterValue(query), maxResults, encodeParameterValue(order));
    }

    /**
     * Runs the same checks as generatePath plus a non-empty state. The encoded state fills the
     * second placeholder, between query and maxResults, matching the placeholder order of
     * ROOT_PAGINATION_PATH.
     */
    private static String generatePathWithState(String path, String query, String state, int maxResults,
            String order) throws AsyncTaskException {
        if (TextUtils.isEmpty(query)) {
            throw new AsyncTaskException("IllegalArgument: query can not be null");
        }
        if (TextUtils.isEmpty(state)) {
            throw new AsyncTaskException("IllegalArgument: state can not be null");
        }
        if (maxResults < 1) {
            throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
        }
        if (TextUtils.isEmpty(order)) {
            throw new AsyncTaskException("IllegalArgument: order can not be null");
        }

        return String.format(path, encodeParameterValue(query), encodeParameterValue(state),
                maxResults, encodeParameterValue(order));
    }

    protected static class CategoryContentResponseListener extends
            BaseResponseListener<SearchContentResults> {

        private String query;
        private long start;
        private long previous;
        private String order;

        protected CategoryContentResponseListener(CategoryContentListener listener, String query,
                long start, long previous, String order) {
            super(listener);
            this.query = query;
            this.start = start;
            this.previous = previous;
            this.order = order;
        }

        @Override
        public void onResponse(SearchContentResults response) {
            L.d("Network-Versy",
                    "GetCategoryContentTask.CategoryContentResponseListener.onResponse - SearchContentResults: "
                            + response);
            // This method itself makes no call on the listener. It passes the listener and
            // asyncTaskId, together with the page and its paging context, to
            // storeCategoryContentPage.
            try {
                CategoryContentDbManager.getInstance().storeCategoryContentPage(
                        (CategoryContentListener) listener, asyncTaskId, response, query, start,
                        previous, order);
            }
            catch (DatabaseException e) {
                // A storage failure is only logged. Nothing in this method reports it to the
                // listener.
                L.e("Network-Versy",
                        "GetCategoryContentTask.CategoryContentResponseListener.onResponse - an error occurred caching SearchContentResults",
                        e);
            }
        }
    }

}

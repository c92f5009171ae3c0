/*
 * Searches categories by text, either through the general search path or, when isPostContent is
 * set, through the content search path, and delivers the results without caching them. The
 * constructor picks the template, checks the query and limit, and formats them into the path with
 * a fixed offset of 0, so each search starts at the first result. execute sends a
 * UserRestApiRequest to a restricted endpoint through the Volley queue and returns its
 * AsyncTaskId. The nested listener keeps the raw query and passes it to onCategorySearchResults
 * together with the task id and categories.
 */
package com.pritanix.versyplus.network.task.category.lookup;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.CategoryListWrapper;

public final class SearchCategoriesTask extends AsyncRestApiNetworkTask {
    
    /**
     * Public constant, also the value returned by getGroupId.
     */
    public static final String GROUP_ID = "SearchCategoriesTask";
    
    private static final String ROOT_PATH = "/category/search?query=%s&offset=%s&limit=%s";
    private static final String ROOT_PATH_POST_CONTENT = "/category/content/search?query=%s&offset=%s&limit=%s";
    /**
     * Every request starts at offset 0; for example, query cat with limit 10 gives
     * /category/search?query=cat&offset=0&limit=10.
     */
    private static final int OFFSET = 0;
    
    /**
     * Raw, unencoded query, handed to the response listener.
     */
    private final String query;
    
    public SearchCategoriesTask(CategoryLookupListener categoryListener, boolean isPostContent, String query, int limit) throws AsyncTaskException {
        super(generatePath((isPostContent ? ROOT_PATH_POST_CONTENT : ROOT_PATH), query, limit), categoryListener);
        this.query = query;
    }
    
    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        RestApiRequest<CategoryListWrapper> restApiRequest =
            new UserRestApiRequest<CategoryListWrapper>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                CategoryListWrapper.class,
                new SearchCategoriesResponseListener((CategoryLookupListener) listener, query),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(restApiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return GROUP_ID;
    }
    
    private static String generatePath(String rootPath, String query, int limit) throws AsyncTaskException {
        // A null or empty query is rejected first, and the limit is checked after it.
        if (TextUtils.isEmpty(query)) {
            throw new AsyncTaskException("IllegalArgument: query can not be null");
        }
        if (limit < 1) {
            throw new AsyncTaskException("IllegalArgument: limit must be >= 1");
        }
        // The argument order must match both templates: encoded query, then offset, then limit.
        return String.format(rootPath, encodeParameterValue(query), OFFSET, limit);
    }
    
    protected static class SearchCategoriesResponseListener extends BaseResponseListener<CategoryListWrapper> {
        
        private final String query;
        
        protected SearchCategoriesResponseListener(CategoryLookupListener categoryListener, String query) {
            super(categoryListener);
            this.query = query;
        }
        
        @Override
        public void onResponse(CategoryListWrapper response) {
            // The raw query, not the encoded form in the path, is what the listener receives
            // alongside the results.
            L.d("Network-Versy", "SearchCategoriesTask.SearchCategoriesResponseListener.onResponse - CategoryListWrapper: " + response);
            ((CategoryLookupListener) listener).onCategorySearchResults(asyncTaskId, query, response.getCategories());
        }
        
    }
    
}

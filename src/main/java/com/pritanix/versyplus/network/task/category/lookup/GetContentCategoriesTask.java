/*
 * Requests a list of content categories, either top-level or under a given parent, with a
 * caller-chosen count, and passes the result straight to the listener without caching it. Each of
 * the two constructors picks its own query template and validates its arguments in a matching
 * generatePath overload before the superclass receives the path. execute wraps the path in an
 * AppRestApiRequest on the shared Volley queue and returns its AsyncTaskId. The nested listener
 * hands the task id and category list to onContentCategoriesUpdated, and failures go to a
 * RestApiErrorListener.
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
import com.pritanix.versyplus.network.api.AppRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.CategoryListWrapper;

public final class GetContentCategoriesTask extends AsyncRestApiNetworkTask {
    
    /**
     * The count is formatted through %s; for example, count 20 gives
     * /category/contentCategories?count=20.
     */
    private static final String ROOT_PATH = "/category/contentCategories?count=%s";
    /**
     * Filled as parent id first and count second; for example, parent p1 (needing no escaping) and
     * count 5 give /category/contentCategories?parentId=p1&count=5.
     */
    private static final String ROOT_PARENTID_PATH = "/category/contentCategories?parentId=%s&count=%s";
    
    /**
     * Builds the unparented form; only count is validated.
     */
    public GetContentCategoriesTask(CategoryLookupListener categoryListener, int count) throws AsyncTaskException {
        super(generatePath(ROOT_PATH, count), categoryListener);
    }
    
    public GetContentCategoriesTask(CategoryLookupListener categoryListener, String parentId, int count) throws AsyncTaskException {
        super(generatePath(ROOT_PARENTID_PATH, parentId, count), categoryListener);
    }
    
    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        RestApiRequest<CategoryListWrapper> restApiRequest =
            new AppRestApiRequest<CategoryListWrapper>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                CategoryListWrapper.class,
                new GetContentCategoriesResponseListener((CategoryLookupListener) listener),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(restApiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "GetContentCategoriesTask";
    }
    
    /**
     * A zero or negative count is rejected, and no upper bound is checked here.
     */
    private static String generatePath(String rootPath, int count) throws AsyncTaskException {
        if (count < 1) {
            throw new AsyncTaskException("IllegalArgument: count must be >= 1");
        }
        return String.format(rootPath, count);
    }
    
    private static String generatePath(String rootPath, String parentId, int count) throws AsyncTaskException {
        // Both null and "" are rejected, before count is checked.
        if (TextUtils.isEmpty(parentId)) {
            throw new AsyncTaskException("IllegalArgument: parentId can not be null");
        }
        if (count < 1) {
            throw new AsyncTaskException("IllegalArgument: count must be >= 1");
        }
        // The argument order must match ROOT_PARENTID_PATH, with the encoded parent id first and
        // then the count.
        return String.format(rootPath, encodePath(parentId), count);
    }
    
    protected static class GetContentCategoriesResponseListener extends BaseResponseListener<CategoryListWrapper> {
    	
    	protected GetContentCategoriesResponseListener(CategoryLookupListener categoryListener) {
    		super(categoryListener);
    	}

        @Override
        public void onResponse(CategoryListWrapper response) {
            // The categories go to the listener as returned, and nothing is written to the
            // database on this path.
            L.d("Network-Versy", "GetContentCategoriesTask.GetContentCategoriesResponseListener.onResponse - CategoryListWrapper: " + response);
            ((CategoryLookupListener) listener).onContentCategoriesUpdated(asyncTaskId, response.getCategories());
        }
    }
    
}

/*
 * Fetches the leaderboard of one category from a restricted REST endpoint and caches it. The
 * constructor checks the category id, encodes it into the path, and hands the path and listener to
 * the AsyncRestApiNetworkTask superclass, keeping the raw id for later. execute queues a
 * UserRestApiRequest on the shared Volley queue and returns the AsyncTaskId it yields. A
 * successful reply goes to the nested response listener, which stores it through
 * CategoryLeaderboardDbManager with the raw id and task id; errors go to a RestApiErrorListener
 * built on the same listener.
 */
package com.pritanix.versyplus.network.task.category.leaderboard;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.CategoryListener;
import com.pritanix.versyplus.database.manager.category.CategoryLeaderboardDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.CategoryLeaderboard;

public final class GetCategoryLeaderboardTask extends AsyncRestApiNetworkTask {
    
    /**
     * The single %s takes the encoded category id; for example, an id needing no escaping such as
     * abc gives /category/leaderboard/get/abc.
     */
    private static final String ROOT_PATH = "/category/leaderboard/get/%s";
    
    /**
     * Unencoded id, passed on to the response listener and from there to the database store.
     */
    private final String categoryId;
    
    public GetCategoryLeaderboardTask(CategoryListener categoryListener, String categoryId) throws AsyncTaskException {
        // generatePath runs before the superclass constructor, so a null or empty id throws
        // AsyncTaskException and no task is built.
        super(generatePath(ROOT_PATH, categoryId), categoryListener);
        this.categoryId = categoryId;
    }
    
    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        RestApiRequest<CategoryLeaderboard> restApiRequest =
            new UserRestApiRequest<CategoryLeaderboard>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                CategoryLeaderboard.class,
                new GetCategoryLeaderboardResponseListener((CategoryListener) listener, categoryId),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(restApiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        // true marks the endpoint as restricted, and execute passes that value into the request.
        return true;
    }

    @Override
    protected String getGroupId() {
        return "GetCategoryLeaderboardTask";
    }
    
    private static String generatePath(String rootPath, String categoryId) throws AsyncTaskException {
        // TextUtils.isEmpty is true for both null and "", so both are rejected.
        if (TextUtils.isEmpty(categoryId)) {
            throw new AsyncTaskException("IllegalArgument: categoryId can not be null");
        }
        return String.format(rootPath, encodePath(categoryId));
    }
    
    protected static class GetCategoryLeaderboardResponseListener extends BaseResponseListener<CategoryLeaderboard> {
        
        private final String categoryId;
        
        protected GetCategoryLeaderboardResponseListener(CategoryListener categoryListener, String categoryId) {
            super(categoryListener);
            this.categoryId = categoryId;
        }

        @Override
        public void onResponse(CategoryLeaderboard response) {
            L.d("Network-Versy", "GetCategoryLeaderboardTask.GetCategoryLeaderboardResponseListener.onResponse - CategoryLeaderboard: " + response);
            try {
                // A DatabaseException stays inside onResponse and is only logged, so this method
                // does not notify the listener of a failed store itself.
                CategoryLeaderboardDbManager.getInstance().storeCategoryLeaderboard((CategoryListener) listener, asyncTaskId, categoryId, response);
            } catch (DatabaseException e) {
                L.e("Network-Versy", "GetCategoryLeaderboardTask.GetCategoryLeaderboardResponseListener.onResponse "
                        + "- an error occurred caching category leaderboard", e);
            }
        }
    }
    
}

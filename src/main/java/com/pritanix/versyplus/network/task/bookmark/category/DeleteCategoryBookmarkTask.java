/*
 * Asks the server to remove one category bookmark with a restricted DELETE and, when the server
 * answers true, removes the same bookmark from the local cache. The category id is used twice: it
 * is path-encoded into the URL when the task is built, and it is also kept raw so the response
 * listener can delete the cached entry and report which category it was, since the response
 * carries only a boolean. Failures go to a RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.bookmark.category;

import android.text.TextUtils;

import com.android.volley.Request;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.database.manager.bookmark.BookmarkDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.BooleanWrapper;

public final class DeleteCategoryBookmarkTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/bookmarks/delete/%s";

    private String categoryId;

    public DeleteCategoryBookmarkTask(BookmarkListener listener, String categoryId) throws AsyncTaskException {
        super(generatePath(ROOT_PATH, categoryId), listener);
        // Assigned after super(...) because the path must be built first; execute then hands the
        // id to the response listener.
        this.categoryId = categoryId;
    }

    @Override
    protected AsyncTaskId execute(String urlToExecute) throws AsyncTaskException, NetworkException {
        RestApiRequest<BooleanWrapper> restApiRequest = new UserRestApiRequest<BooleanWrapper>(getGroupId(), urlToExecute, isRestrictedEndpoint(),
                BooleanWrapper.class, new DeleteCategoryBookmarkResponseListener((BookmarkListener) listener, categoryId), new RestApiErrorListener(listener), Request.Method.DELETE);
        return volleyManager.addToRequestQueue(restApiRequest);

    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "DeleteCategoryBookmarkTask";
    }

    private static String generatePath(String rootPath, String categoryId) throws AsyncTaskException {
        // Null and empty ids are rejected alike, so the categoryId stored by the task and its
        // listener is never empty.
        if (TextUtils.isEmpty(categoryId)) {
            throw new AsyncTaskException("IllegalArgument: categoryId can not be null");
        }
        return String.format(rootPath, encodePath(categoryId));
    }

    protected static class DeleteCategoryBookmarkResponseListener extends BaseResponseListener<BooleanWrapper> {
        
        private String categoryId;
        
        protected DeleteCategoryBookmarkResponseListener(BookmarkListener listener, String categoryId) {
            super(listener);
            this.categoryId = categoryId;
        }

        @Override
        public void onResponse(BooleanWrapper booleanWrapper) {

            L.d("Network-Versy", "DeleteCategoryBookmarkTask.DeleteCategoryBookmarkResponseListener.onResponse - BooleanWrapper: "
                    + booleanWrapper);

            // A null wrapper, such as one produced from an empty response body, counts as not
            // deleted, so the cache is touched only when the server confirms with true.
            boolean isDeleted = booleanWrapper != null ? booleanWrapper.getBoolean() : false;
            if (isDeleted) {
                try {
                    // The raw categoryId, not the encoded path segment, is what the cache
                    // receives.
                    BookmarkDbManager.getInstance().deleteBookmark(categoryId);
                } catch (DatabaseException databaseException) {
                    // A cache failure is only logged; the listener below still receives isDeleted
                    // as the server reported it.
                    L.e("Network-Versy",
                            "DeleteCategoryBookmarkTask.DeleteCategoryBookmarkResponseListener.onResponse - an error occurred deleting bookmark from cache",
                            databaseException);
                }
            }
            ((BookmarkListener) listener).onCategoryBookmarkDeleted(asyncTaskId, categoryId, isDeleted);
        }

    }
}

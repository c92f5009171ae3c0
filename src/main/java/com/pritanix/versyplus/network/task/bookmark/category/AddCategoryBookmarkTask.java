/*
 * Asks the server to bookmark one category with a restricted POST, then on success adds the
 * returned bookmark to the local bookmark cache and tells the BookmarkListener. The category id is
 * checked and placed into the path when the task is built. Later, execute wraps the resulting URL
 * in a user request whose response listener handles caching and notification, while failures go to
 * a RestApiErrorListener.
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

import io.swagger.client.model.IFeedBookmark;

public final class AddCategoryBookmarkTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/bookmarks/add/%s";

    public AddCategoryBookmarkTask(BookmarkListener listener, String categoryId) throws AsyncTaskException {
        // generatePath is static because it runs inside the super(...) argument, before the
        // instance exists; an empty id stops construction there.
        super(generatePath(ROOT_PATH, categoryId), listener);
    }

    @Override
    protected AsyncTaskId execute(String urlToExecute) throws AsyncTaskException, NetworkException {
        RestApiRequest<IFeedBookmark> restApiRequest = new UserRestApiRequest<IFeedBookmark>(getGroupId(), urlToExecute, isRestrictedEndpoint(),
                IFeedBookmark.class, new AddCategoryBookmarkResponseListener((BookmarkListener) listener), new RestApiErrorListener(listener),
                Request.Method.POST);
        return volleyManager.addToRequestQueue(restApiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "AddCategoryBookmarkTask";
    }

    private static String generatePath(String rootPath, String categoryId) throws AsyncTaskException {
        // TextUtils.isEmpty rejects both null and an empty id; a valid id is path-encoded into
        // ROOT_PATH, e.g. id X becomes /bookmarks/add/ followed by the encoded X.
        if (TextUtils.isEmpty(categoryId)) {
            throw new AsyncTaskException("IllegalArgument: categoryId can not be null");
        }
        return String.format(rootPath, encodePath(categoryId));
    }

    protected static class AddCategoryBookmarkResponseListener extends BaseResponseListener<IFeedBookmark> {

        protected AddCategoryBookmarkResponseListener(BookmarkListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(IFeedBookmark iFeedBookmark) {

            L.d("Network-Versy", "AddCategoryBookmarkTask.AddCategoryBookmarkResponseListener.onResponse - IFeedBookmark: "
                    + iFeedBookmark);

            // A cache failure is logged but does not stop the listener call below, so the listener
            // is told of the server-side add even when the local copy was not saved.
            try {
                BookmarkDbManager.getInstance().addBookmark(iFeedBookmark);
            } catch (DatabaseException databaseException) {
                L.e("Network-Versy",
                        "AddCategoryBookmarkTask.AddCategoryBookmarkResponseListener.onResponse - an error occurred adding IFeedBookmark to cache",
                        databaseException);
            }

            ((BookmarkListener) listener).onCategoryBookmarkAdded(asyncTaskId, iFeedBookmark);
        }

    }

}

/*
 * Deletes the bookmark for the given id through a DELETE to a restricted endpoint and notifies the
 * caller whether the server reported success. The raw id is kept in a field because the path only
 * holds it in encoded form, and the response listener needs the raw value for both the cache
 * delete and the callback. Only a response whose flag is true removes the bookmark from the local
 * database. A null response or a false flag skips the cache change but is still reported as not
 * deleted.
 */
package com.pritanix.versyplus.network.task.bookmark.user;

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

public final class _DeleteUserBookmarkTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/bookmarks/delete/%s";

    /**
     * Raw, unencoded id that execute passes to the response listener.
     */
    private String userId;

    public _DeleteUserBookmarkTask(BookmarkListener listener, String userId) throws AsyncTaskException {
        // Validation inside generatePath runs before the field is set, so an empty id throws and
        // no task is built.
        super(generatePath(ROOT_PATH, userId), listener);
        this.userId = userId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The body is expected as a BooleanWrapper whose flag says whether the server removed the
        // bookmark.
        RestApiRequest<BooleanWrapper> apiRequest = new UserRestApiRequest<BooleanWrapper>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                BooleanWrapper.class,
                new DeleteUserBookmarkResponseListener((BookmarkListener) listener, userId),
                new RestApiErrorListener(listener),
                Request.Method.DELETE);
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "_DeleteUserBookmarkTask";
    }

    private static String generatePath(String rootPath, String objectId) throws AsyncTaskException {
        if(TextUtils.isEmpty(objectId)) {
            throw new AsyncTaskException("IllegalArgument: userId can not be null");
        }
        return String.format(rootPath, encodePath(objectId));
    }

    protected static class DeleteUserBookmarkResponseListener extends BaseResponseListener<BooleanWrapper> {

        /**
         * The same raw id the task was built with; used for deleteBookmark and echoed back in the
         * callback.
         */
        private String userId;

        protected DeleteUserBookmarkResponseListener(BookmarkListener listener, String userId) {
            super(listener);
            this.userId = userId;
        }

        @Override
        public void onResponse(BooleanWrapper response) {
            L.d("Network-Versy", "_DeleteUserBookmarkTask.DeleteUserBookmarkResponseListener.onResponse - BooleanWrapper: " + response);

            // Starts as false so a null body counts as not deleted. A response wrapping true
            // clears the cached bookmark and reports true. A null response or one wrapping false
            // leaves the cache untouched and reports false.
            boolean isDeleted = false;
            if (response != null) {
                isDeleted = response.getBoolean();
            }

            if (isDeleted) {
                try {
                    // A cache failure is only logged, so the listener may hear true while the
                    // local copy of the bookmark remains.
                    BookmarkDbManager.getInstance().deleteBookmark(userId);
                } catch (DatabaseException e) {
                    L.e("Network-Versy", "_DeleteUserBookmarkTask.DeleteUserBookmarkResponseListener.onResponse - an error occurred deleting bookmark from cache", e);
                }
            }

            ((BookmarkListener) listener).onCategoryBookmarkDeleted(asyncTaskId, userId, isDeleted);
        }
    }
}

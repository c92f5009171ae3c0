/*
 * Adds a bookmark for the given id through a POST to a restricted endpoint, stores the returned
 * bookmark in the local database and reports it to the caller. The constructor builds and
 * validates the request path before the task exists. execute later wraps that path in a request
 * whose success goes to the nested response listener and whose failures go to a
 * RestApiErrorListener. On success the bookmark is cached and the BookmarkListener is told in
 * either case, because a caching failure is only logged.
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

import io.swagger.client.model.IFeedBookmark;

public final class _AddUserBookmarkTask extends AsyncRestApiNetworkTask {

    /**
     * The single %s takes the id after encodePath, so an id that encodes to abc yields
     * /bookmarks/add/abc.
     */
    private static final String ROOT_PATH = "/bookmarks/add/%s";

    public _AddUserBookmarkTask(BookmarkListener listener, String userId) throws AsyncTaskException {
        // generatePath runs before super, so an empty or null id throws AsyncTaskException from
        // the constructor and no task is created.
        super(generatePath(ROOT_PATH, userId), listener);
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The casts to BookmarkListener hold because the constructor only accepts a
        // BookmarkListener.
        RestApiRequest<IFeedBookmark> apiRequest = new UserRestApiRequest<IFeedBookmark>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                IFeedBookmark.class,
                new AddUserBookmarkResponseListener((BookmarkListener) listener),
                new RestApiErrorListener(listener),
                Request.Method.POST);
        // Hands back the id returned by the request queue; the result itself arrives later through
        // the two listeners.
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "_AddUserBookmarkTask";
    }

    private static String generatePath(String rootPath, String objectId) throws AsyncTaskException {
        if(TextUtils.isEmpty(objectId)) {
            // TextUtils.isEmpty is true for both null and "", so the message's mention of null
            // also covers an empty id.
            throw new AsyncTaskException("IllegalArgument: objectId can not be null");
        }
        return String.format(rootPath, encodePath(objectId));
    }

    protected static class AddUserBookmarkResponseListener extends BaseResponseListener<IFeedBookmark> {

        protected AddUserBookmarkResponseListener(BookmarkListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(IFeedBookmark response) {
            L.d("Network-Versy", "_AddUserBookmarkTask.AddUserBookmarkResponseListener.onResponse - IFeedBookmark: " + response);

            try {
                // A DatabaseException here is logged and swallowed, so the listener below is still
                // notified with the server's bookmark even when it was not cached.
                BookmarkDbManager.getInstance().addBookmark(response);
            } catch (DatabaseException e) {
                L.e("Network-Versy", "_AddUserBookmarkTask.AddUserBookmarkResponseListener.onResponse - an error occurred adding IFeedBookmark to cache", e);
            }

            ((BookmarkListener) listener).onCategoryBookmarkAdded(asyncTaskId, response);
        }
    }
}

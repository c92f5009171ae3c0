/*
 * Fetches the bookmark list from a restricted endpoint with a background request and passes it to
 * the bookmark database manager. The maximum count is read from client config once, when the
 * constructor builds the path, and is fixed into the query string. The response listener makes no
 * direct call to the BookmarkListener. Instead, it hands the listener and task id to
 * storeBookmarks together with the list, and a DatabaseException from that call is only logged.
 */
package com.pritanix.versyplus.network.task.bookmark.user;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.database.manager.bookmark.BookmarkDbManager;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

import io.swagger.client.model.Bookmarks;
import io.swagger.client.model.IFeedBookmark;

import java.util.List;

public final class _GetUserBookmarksTask extends AsyncRestApiNetworkTask {

    /**
     * maxResults is filled from config while includeSummaries is always false. A configured
     * maximum of 50 gives /bookmarks/filtered/USERS?maxResults=50&includeSummaries=false.
     */
    private static final String ROOT_PATH = "/bookmarks/filtered/USERS?maxResults=%s&includeSummaries=false";

    public _GetUserBookmarksTask(BookmarkListener listener) throws AsyncTaskException {
        super(generatePath(ROOT_PATH), listener);
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // Uses BackgroundRestApiRequest rather than UserRestApiRequest and passes no HTTP method
        // argument.
        BackgroundRestApiRequest<Bookmarks> apiRequest = new BackgroundRestApiRequest<Bookmarks>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                Bookmarks.class,
                new GetUserBookmarksResponseListener((BookmarkListener) listener),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "_GetUserBookmarksTask";
    }

    private static String generatePath(String rootPath) throws AsyncTaskException {
        // The config value goes through %s without encodePath, so its string form lands in the
        // query as is.
        return String.format(rootPath, VersyClientConfigHelper.getInstance().getMaxBookmarksRead());
    }

    protected static class GetUserBookmarksResponseListener extends BaseResponseListener<Bookmarks> {

        protected GetUserBookmarksResponseListener(BookmarkListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(Bookmarks response) {
            L.d("Network-Versy", "_GetUserBookmarksTask.GetUserBookmarksResponseListener.onResponse - Bookmarks: " + response);

            // The list is forwarded as returned, with no filtering or copying here.
            List<IFeedBookmark> bookmarks = response.getBookmarks();

            try {
                // Passing the listener and asyncTaskId leaves any notification to storeBookmarks.
                // If it throws, this method only logs and calls no listener.
                BookmarkDbManager.getInstance().storeBookmarks((BookmarkListener) listener, asyncTaskId, bookmarks);
            } catch (DatabaseException e) {
                L.e("Network-Versy", "_GetUserBookmarksTask.GetUserBookmarksResponseListener.onResponse - an error occurred caching IFeedBookmark list", e);
            }
        }
    }
}

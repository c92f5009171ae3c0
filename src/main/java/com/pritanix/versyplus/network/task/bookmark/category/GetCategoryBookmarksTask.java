/*
 * Fetches the user's category bookmarks from a restricted endpoint, capped at a limit from client
 * configuration, and passes the list to the bookmark cache. The limit is fixed into the URL when
 * the task is built, and execute sends that URL as a background request. The response listener
 * hands the list, the BookmarkListener and the task id to BookmarkDbManager.storeBookmarks and
 * does not call the listener itself. Failures go to a RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.bookmark.category;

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

public final class GetCategoryBookmarksTask extends AsyncRestApiNetworkTask {

    /**
     * Public and returned by getGroupId, so the group id can be referenced without an instance.
     */
    public static final String GROUP_ID = "GetCategoryBookmarksTask";
    private static final String ROOT_PATH = "/bookmarks/filtered/CATEGORIES?maxResults=%s&includeSummaries=false";

    public GetCategoryBookmarksTask(BookmarkListener listener) throws AsyncTaskException {
        super(generatePath(ROOT_PATH), listener);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected AsyncTaskId execute(String urlToExecute) throws AsyncTaskException, NetworkException {
        BackgroundRestApiRequest<Bookmarks> getBookmarksRestRequest = new BackgroundRestApiRequest<Bookmarks>(getGroupId(),
                urlToExecute, isRestrictedEndpoint(), Bookmarks.class, new GetCategoryBookmarksResponseListener(
                        (BookmarkListener) listener), new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(getBookmarksRestRequest);
    }

    @Override
    protected String getGroupId() {
        return GROUP_ID;
    }

    private static String generatePath(String rootPath) throws AsyncTaskException {
        // The limit is read once, at construction; e.g. a limit of 50 gives
        // /bookmarks/filtered/CATEGORIES?maxResults=50&includeSummaries=false.
        return String.format(rootPath, VersyClientConfigHelper.getInstance().getMaxBookmarksRead());
    }

    protected static class GetCategoryBookmarksResponseListener extends BaseResponseListener<Bookmarks> {

        protected GetCategoryBookmarksResponseListener(BookmarkListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(Bookmarks bookmarks) {

            L.d("Network-Versy", "GetCategoryBookmarksTask.GetCategoryBookmarksResponseListener.onResponse - Bookmarks: " + bookmarks);
            List<IFeedBookmark> iFeedBookmarks = bookmarks.getBookmarks();

            try {
                // The listener and task id go to storeBookmarks along with the list; this method
                // never calls the listener itself, so if storeBookmarks throws a DatabaseException
                // the failure is only logged.
                BookmarkDbManager.getInstance().storeBookmarks(((BookmarkListener) listener), asyncTaskId, iFeedBookmarks);
            } catch (DatabaseException databaseException) {
                L.e("Network-Versy",
                        "GetCategoryBookmarksTask.GetCategoryBookmarksResponseListener.onResponse - an error occurred caching IFeedBookmark list",
                        databaseException);
            }

        }

    }

}

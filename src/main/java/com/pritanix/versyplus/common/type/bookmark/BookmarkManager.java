/*
 * Declares two kinds of bookmark operations. Calls marked @Async and @Network start a task, return
 * its AsyncTaskId and report to the BookmarkListener passed in. Calls marked @Database read the
 * local bookmark cache and return their result directly. Extending CacheManager places this
 * manager among the other cache-backed managers.
 */
package com.pritanix.versyplus.common.type.bookmark;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

import io.swagger.client.model.IFeedBookmark;

import java.util.List;

public interface BookmarkManager extends CacheManager {

    @Async
    @Network
    AsyncTaskId getCategoryBookmarks(BookmarkListener listener) throws AsyncTaskException, NetworkException;

    /**
     * Sets the bookmarked categories on the server.
     */
    @Async
    @Network
    AsyncTaskId setCategoryBookmarks(BookmarkListener listener, List<String> categoryNames) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId addCategoryBookmark(BookmarkListener listener, String categoryId) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId deleteCategoryBookmark(BookmarkListener listener, String categoryId) throws AsyncTaskException, NetworkException;

    /**
     * Reads one bookmark from the local cache by category id, with no listener and no task id.
     */
    @Database
    IFeedBookmark getCachedCategoryBookmark(String categoryId);

    @Database
    List<IFeedBookmark> getCachedCategoryBookmarks();

    /**
     * Refreshing and cancelling the refresh are declared as a pair, and neither takes a listener.
     */
    void refreshCurrentCategoryBookmarks();

    void cancelRefreshCategoryBookmarks();

    boolean containsId(String id);

    int getCachedBookmarksCount();
}

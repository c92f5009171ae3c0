/*
 * Callback interface for asynchronous bookmark operations. Each method receives the AsyncTaskId
 * that the matching BookmarkManager call returned, so results can be linked to their requests.
 */
package com.pritanix.versyplus.common.type.bookmark;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IFeedBookmark;

import java.util.List;

public interface BookmarkListener extends CallbackListener {

    void onCategoryBookmarksUpdated(AsyncTaskId taskId, List<IFeedBookmark> feedBookmarks);

    void onCategoryBookmarksSet(AsyncTaskId taskId);

    void onCategoryBookmarkAdded(AsyncTaskId taskId, IFeedBookmark feedBookmark);

    /**
     * Unlike the other callbacks, deletion reports a category id and a success flag instead of a
     * bookmark.
     */
    void onCategoryBookmarkDeleted(AsyncTaskId taskId, String categoryId, boolean success);

}

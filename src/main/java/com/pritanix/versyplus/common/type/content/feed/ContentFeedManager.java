package com.pritanix.versyplus.common.type.content.feed;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

public interface ContentFeedManager extends CacheManager {

    /**
     * Fetches the newest page of a content feed and reports it through the listener.
     */
    @Async @Network AsyncTaskId getHeadContentFeed(ContentFeedListener listener, String contentId, int pageSize) throws AsyncTaskException, NetworkException;

    /**
     * Fetches a page older than the head, with lastKnownTimestamp and previousTimestamp as the paging cursor.
     */
    @Async @Network AsyncTaskId getContentFeed(ContentFeedListener listener, String contentId, long lastKnownTimestamp, long previousTimestamp, int pageSize) throws AsyncTaskException, NetworkException;

    @Database CachedLocalIUserFeedPage getCachedHeadContentFeed(String contentId) throws DatabaseException;

    /**
     * Reads a cached page keyed by pivotTimestamp from the local database, no network call.
     */
    @Database CachedLocalIUserFeedPage getCachedContentFeed(String contentId, long pivotTimestamp) throws DatabaseException;

    /**
     * Returns the stored poll token for the content feed.
     */
    @Database String getPollToken(String contentId) throws DatabaseException;

    /**
     * Returns the count of rows removed for this content feed.
     */
    @Database int deleteContentFeed(String contentId) throws DatabaseException;

}

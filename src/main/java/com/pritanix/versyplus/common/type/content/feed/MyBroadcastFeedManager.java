/*
 * Declares paging over a broadcast feed that needs no content or conversation id. Head and older
 * pages are fetched asynchronously over the network and reported to a MyBroadcastFeedListener.
 * Cached pages, the poll token and deletion are handled through the local database. Cached reads
 * return a CachedLocalIUserFeedPage, which carries a timestamp alongside the page.
 */
package com.pritanix.versyplus.common.type.content.feed;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

public interface MyBroadcastFeedManager extends CacheManager {

    /**
     * The head fetch takes only a page size. Older pages need the two cursor timestamps passed to
     * getMyBroadcastFeed.
     */
    @Async @Network AsyncTaskId getHeadMyBroadcastFeed(MyBroadcastFeedListener listener, int pageSize) throws AsyncTaskException, NetworkException;

    /**
     * Fetches an older broadcast page, with lastKnownTimestamp and previousTimestamp as the paging cursor.
     */
    @Async @Network AsyncTaskId getMyBroadcastFeed(MyBroadcastFeedListener listener, long lastKnownTimestamp, long previousTimestamp, int pageSize) throws AsyncTaskException, NetworkException;

    @Database CachedLocalIUserFeedPage getCachedHeadMyBroadcastFeed() throws DatabaseException;

    /**
     * Reads a cached broadcast page keyed by pivotTimestamp from the local database.
     */
    @Database CachedLocalIUserFeedPage getCachedMyBroadcastFeed(long pivotTimestamp) throws DatabaseException;

    @Database String getPollToken() throws DatabaseException;

    @Database int deleteMyBroadcastFeed() throws DatabaseException;

}

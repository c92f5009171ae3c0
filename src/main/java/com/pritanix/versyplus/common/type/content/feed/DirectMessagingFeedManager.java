package com.pritanix.versyplus.common.type.content.feed;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

public interface DirectMessagingFeedManager extends CacheManager {

    /**
     * Fetches the newest page of a DM feed for the given dmId.
     */
    @Async @Network AsyncTaskId getHeadDMFeed(DirectMessagingFeedListener listener, String dmId, int pageSize) throws AsyncTaskException, NetworkException;

    /**
     * Fetches an older page of a DM feed, with lastKnownTimestamp and previousTimestamp as the paging cursor.
     */
    @Async @Network AsyncTaskId getDMFeed(DirectMessagingFeedListener listener, String dmId, long lastKnownTimestamp, long previousTimestamp, int pageSize) throws AsyncTaskException, NetworkException;

    @Database CachedLocalIUserFeedPage getCachedHeadDMFeed(String dmId) throws DatabaseException;

    /**
     * Reads a cached DM page keyed by pivotTimestamp from the local database.
     */
    @Database CachedLocalIUserFeedPage getCachedDMFeed(String dmId, long pivotTimestamp) throws DatabaseException;

    @Database String getPollToken(String dmId) throws DatabaseException;

    /**
     * Returns the count of rows removed for this DM feed.
     */
    @Database int deleteDMFeed(String dmId) throws DatabaseException;

}

package com.pritanix.versyplus.common.type.follow;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.type.stream.CachedLocalIStreamPage;

public interface VersyFollowersManager extends CacheManager {
    
    /**
     * cursorUUID and since pick where the page starts and count limits its size.
     */
    @Async @Network public AsyncTaskId getVersyFollowers(VersyFollowersListener versyFollowingListener, String userId, String pageId, long cursorUUID, long since, int count) throws AsyncTaskException, NetworkException;
    /**
     * Fetches the first page, so no page id or cursor is taken.
     */
    @Async @Network public AsyncTaskId getHeadVersyFollowers(VersyFollowersListener versyFollowingListener, String userId, int count) throws AsyncTaskException, NetworkException;    
    
    /**
     * Reads the cached page at cursorUUID without touching the network.
     */
    @Database public CachedLocalIStreamPage getCachedVersyFollowers(String userId, long cursorUUID) throws DatabaseException;
    @Database public CachedLocalIStreamPage getCachedHeadVersyFollowers(String userId) throws DatabaseException;
    /**
     * Removes the cached followers of userId and returns an int count.
     */
    @Database public int deleteVersyFollowers(String userId) throws DatabaseException;
    
}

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
     * streamSequence and stateSequence pick where the page starts and pageSize limits its size.
     */
    @Async @Network public AsyncTaskId getVersyFollowers(VersyFollowersListener versyFollowersListener, String userId, String stateToken, long streamSequence, long stateSequence, int pageSize) throws AsyncTaskException, NetworkException;
    /**
     * Fetches the first page, so no state token or sequence is taken.
     */
    @Async @Network public AsyncTaskId getHeadVersyFollowers(VersyFollowersListener versyFollowersListener, String userId, int pageSize) throws AsyncTaskException, NetworkException;    
    
    /**
     * Reads the cached page at streamSequence without touching the network.
     */
    @Database public CachedLocalIStreamPage getCachedVersyFollowers(String userId, long streamSequence) throws DatabaseException;
    @Database public CachedLocalIStreamPage getCachedHeadVersyFollowers(String userId) throws DatabaseException;
    /**
     * Removes the cached followers of userId and returns an int count.
     */
    @Database public int deleteVersyFollowers(String userId) throws DatabaseException;
    
}

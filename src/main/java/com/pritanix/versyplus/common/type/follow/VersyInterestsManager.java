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

/**
 * Interests are fetched page by page from the network and also read from the local cache; this
 * interface declares no delete.
 */
public interface VersyInterestsManager extends CacheManager {
    
    /**
     * cursorUUID and since choose where the page starts and count limits its size.
     */
    @Async @Network public AsyncTaskId getVersyInterests(VersyInterestsListener versyInterestsListener, String userId, String pageId, long cursorUUID, long since, int count) throws AsyncTaskException, NetworkException;
    @Async @Network public AsyncTaskId getHeadVersyInterests(VersyInterestsListener versyInterestsListener, String userId, int count) throws AsyncTaskException, NetworkException;
    
    /**
     * Reads the cached interests page at cursorUUID with no network call.
     */
    @Database public CachedLocalIStreamPage getCachedVersyInterests(String userId, long cursorUUID) throws DatabaseException;
    @Database public CachedLocalIStreamPage getCachedHeadVersyInterests(String userId) throws DatabaseException;
    
}

/*
 * Fetches pages of a user's interests either asynchronously over the network, where the page
 * reaches onVersyInterestsUpdated with the returned task id, or straight from the local database
 * as a CachedLocalIStreamPage. A full request resumes from a state token and two sequence
 * positions, while a head request starts at the first page.
 */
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

public interface VersyInterestsManager extends CacheManager {
    
    /**
     * streamSequence and stateSequence choose where the page starts and pageSize limits its size.
     */
    @Async @Network public AsyncTaskId getVersyInterests(VersyInterestsListener versyInterestsListener, String userId, String stateToken, long streamSequence, long stateSequence, int pageSize) throws AsyncTaskException, NetworkException;
    /**
     * Starts from the first page, so only the user id and page size are needed; later pages go
     * through getVersyInterests.
     */
    @Async @Network public AsyncTaskId getHeadVersyInterests(VersyInterestsListener versyInterestsListener, String userId, int pageSize) throws AsyncTaskException, NetworkException;
    
    /**
     * Reads the cached interests page at streamSequence with no network call.
     */
    @Database public CachedLocalIStreamPage getCachedVersyInterests(String userId, long streamSequence) throws DatabaseException;
    /**
     * Returns the cached first page for userId, the database counterpart of getHeadVersyInterests.
     */
    @Database public CachedLocalIStreamPage getCachedHeadVersyInterests(String userId) throws DatabaseException;
    
}

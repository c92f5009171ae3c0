/*
 * Pages through a user's following list in two ways: network fetches that return a task id and
 * deliver each page through VersyFollowingListener, and database reads that return a
 * CachedLocalIStreamPage directly. Head calls start at the first page and need no state token or
 * sequences.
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

public interface VersyFollowingManager extends CacheManager {

    /**
     * streamSequence and stateSequence choose where the page starts and pageSize limits its size.
     */
    @Async @Network public AsyncTaskId getVersyFollowing(VersyFollowingListener versyFollowingListener, String userId, String stateToken, long streamSequence, long stateSequence, int pageSize) throws AsyncTaskException, NetworkException;
    /**
     * Head form of getVersyFollowing; later pages are requested through getVersyFollowing with the
     * token and sequences.
     */
    @Async @Network public AsyncTaskId getHeadVersyFollowing(VersyFollowingListener versyFollowingListener, String userId, int pageSize) throws AsyncTaskException, NetworkException;

    @Database public CachedLocalIStreamPage getCachedVersyFollowing(String userId, long streamSequence) throws DatabaseException;
    /**
     * Database counterpart of getHeadVersyFollowing, reading the cached first page for userId with
     * no sequence.
     */
    @Database public CachedLocalIStreamPage getCachedHeadVersyFollowing(String userId) throws DatabaseException;
    /**
     * Takes no user id, unlike the reads above; it returns an int from the database layer and can
     * fail with DatabaseException.
     */
    @Database public int deleteMyVersyFollowing() throws DatabaseException;

}

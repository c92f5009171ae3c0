package com.pritanix.versyplus.common.type.stream;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

/**
 * VersyStreamManager
 */
public interface VersyStreamManager extends CacheManager {

    /**
     * getCachedHeadVersyStream
     * @return Results from the cache
     */
    @Database
    CachedLocalIStreamPage getCachedHeadVersyStream() throws DatabaseException;

    /**
     * getCachedVersyStream
     * @param start Timestamp to paginate from
     * @return Results from the cache
     */
    @Database
    CachedLocalIStreamPage getCachedVersyStream(long start) throws DatabaseException;

    /**
     * deleteVersyStream
     */
    @Database
    int deleteVersyStream() throws DatabaseException;


    /**
     * getHeadVersyStream
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param count Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getHeadVersyStream(VersyStreamListener listener, int count) throws AsyncTaskException, NetworkException;

    /**
     * getVersyStream
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param pollToken State token to continue paging with
     * @param start Timestamp to start pagination from
     * @param count Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getVersyStream(VersyStreamListener listener, String pollToken, long start, long previous, int count) throws AsyncTaskException, NetworkException;


    /**
     * Getter for stream poll token
     */
    @Database
    String getPollToken() throws DatabaseException;

}

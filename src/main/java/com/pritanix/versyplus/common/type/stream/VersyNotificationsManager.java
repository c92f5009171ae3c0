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
 * VersyNotificationsManager
 */
public interface VersyNotificationsManager extends CacheManager {

    /**
     * getCachedHeadVersyNotifications
     * @return Results from the cache
     */
    @Database
    CachedLocalIStreamPage getCachedHeadVersyNotifications() throws DatabaseException;

    /**
     * getCachedVersyNotifications
     * @param start Timestamp to paginate from
     * @return Results from the cache
     */
    @Database
    CachedLocalIStreamPage getCachedVersyNotifications(long start) throws DatabaseException;

    /**
     * deleteVersyNotifications
     */
    @Database
    int deleteVersyNotifications() throws DatabaseException;



    /**
     * getHeadVersyNotifications
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param count Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getHeadVersyNotifications(VersyNotificationsListener listener, int count) throws AsyncTaskException, NetworkException;

    /**
     * getVersyNotifications
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param pollToken State token to continue paging with
     * @param start Timestamp to start pagination from
     * @param count Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getVersyNotifications(VersyNotificationsListener listener, String pollToken, long start, long previous, int count) throws AsyncTaskException, NetworkException;


}

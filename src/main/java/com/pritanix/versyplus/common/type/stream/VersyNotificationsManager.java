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
     * @param timeStamp Timestamp to paginate from
     * @return Results from the cache
     */
    @Database
    CachedLocalIStreamPage getCachedVersyNotifications(long timeStamp) throws DatabaseException;

    /**
     * deleteVersyNotifications
     */
    @Database
    int deleteVersyNotifications() throws DatabaseException;



    /**
     * getHeadVersyNotifications
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param resultCount Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getHeadVersyNotifications(VersyNotificationsListener listener, int resultCount) throws AsyncTaskException, NetworkException;

    /**
     * getVersyNotifications
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param criteria Query criteria
     * @param timeStamp Timestamp to start pagination from
     * @param resultCount Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getVersyNotifications(VersyNotificationsListener listener, String criteria, long timeStamp, long timeEnd, int resultCount) throws AsyncTaskException, NetworkException;


}

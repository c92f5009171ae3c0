package com.pritanix.versyplus.common.type.geo.place;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

/**
 * Place details come from an async network call with a listener, or straight from the cache with a
 * database call.
 */
public interface PlaceDetailsManager extends CacheManager {

    /**
     * Get a place details by its place id
     * @param listener {@link PlaceDetailsListener} instance.
     * @param placeId {@link String} place identifier.
     * @return the get place details asynchronous task identifier @{see PlaceDetailsListener}
     * @throws NetworkException if network connection error occurs.
     */
    @Async
    @Network
    public AsyncTaskId getPlaceDetails(PlaceDetailsListener listener, String dataSource, String placeId) throws AsyncTaskException, NetworkException;

    /**
     * Takes the same dataSource and placeId pair as getPlaceDetails, so a cached entry is
     * looked up per data source and id.
     */
    @Database
    public CachedPlaceDetails getCachedPlaceDetails(String dataSource, String placeId)
            throws DatabaseException;
}

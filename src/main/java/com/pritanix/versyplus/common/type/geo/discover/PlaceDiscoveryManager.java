package com.pritanix.versyplus.common.type.geo.discover;

import android.location.Location;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

/**
 * Place discovery works two ways: async network calls report through a listener, and database
 * calls read or clear the local cache directly.
 */
public interface PlaceDiscoveryManager extends CacheManager {

    /**
     * Get the place discovery for the specified location
     * @param listener {@link PlaceDiscoveryListener} instance.
     * @param location {@link Location} coordinate.
     * @return the place discovery asynchronous task identifier @{see PlaceDiscoveryListener#onPlaceDiscoveryUpdated(AsyncTaskId, LocalRelativePlacePage)}
     * @throws NetworkException if network connection error occurs.
     */
    @Async
    @Network
    public AsyncTaskId getPlaceDiscovery(PlaceDiscoveryListener listener, Location location, String stateToken, long streamSequence, long stateSequence) throws AsyncTaskException, NetworkException;

    /**
     * Reads the cached page for a location at streamSequence.
     */
    @Database
    public CachedLocalRelativePlacePage getCachedPlaceDiscovery(Location location, long streamSequence)
            throws DatabaseException;


    /**
     * Network variant without state token or sequences; its cached result is read back through
     * getCachedHeadPlaceDiscovery.
     */
    @Async
    @Network
    public AsyncTaskId getHeadPlaceDiscovery(PlaceDiscoveryListener listener, Location location) throws AsyncTaskException, NetworkException;

    /**
     * Cached counterpart of getHeadPlaceDiscovery; unlike getCachedPlaceDiscovery it takes no
     * stream sequence.
     */
    @Database
    public CachedLocalRelativePlacePage getCachedHeadPlaceDiscovery(Location location)
            throws DatabaseException;

    /**
     * Returns an int count from the database delete for this location.
     */
    @Database
    public int deleteDiscoveredPlaces(Location location) throws DatabaseException;
}

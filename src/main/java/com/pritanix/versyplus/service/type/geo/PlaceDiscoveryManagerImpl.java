/*
 * Serves pages of places found around an Android Location, reading cached pages through
 * PlaceDiscoveryDbManager or requesting them with a DiscoverPlacesTask that reports to a
 * PlaceDiscoveryListener. Cache hits come back as a Pair of a Long and a LocalRelativePlacePage,
 * wrapped in a CachedLocalRelativePlacePage, and misses come back as null. Unlike the follow
 * managers, the paged methods here make no start-sequence check: the head and paged variants are
 * chosen only by which method the caller uses. One instance is built lazily by getInstance.
 */
package com.pritanix.versyplus.service.type.geo;

import android.location.Location;
import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalRelativePlacePage;
import com.pritanix.versyplus.common.type.geo.discover.CachedLocalRelativePlacePage;
import com.pritanix.versyplus.common.type.geo.discover.PlaceDiscoveryListener;
import com.pritanix.versyplus.common.type.geo.discover.PlaceDiscoveryManager;
import com.pritanix.versyplus.database.manager.geo.PlaceDiscoveryDbManager;
import com.pritanix.versyplus.network.task.geo.DiscoverPlacesTask;

/**
 * The Class PlaceDiscoveryManagerImpl.
 */
public final class PlaceDiscoveryManagerImpl extends TypeGenericManager implements PlaceDiscoveryManager {

	/**
	 * Set by the first getInstance call; it is only read and written inside that synchronized
	 * method.
	 */
	private static PlaceDiscoveryManagerImpl instance = null;

	/**
	 * Instantiates a new place discovery manager impl.
	 */
	private PlaceDiscoveryManagerImpl() {

	}

	@Override
	public CachedLocalRelativePlacePage getCachedHeadPlaceDiscovery(final Location location) throws DatabaseException {
		Pair<Long, LocalRelativePlacePage> result = PlaceDiscoveryDbManager.getInstance().getHeadPlaceDiscovery(location);
		// Null from the db manager means no head page is cached for this location and is passed on
		// as null.
		return result != null ? new CachedLocalRelativePlacePage(result.first, result.second) : null;
	}

	@Override
	public CachedLocalRelativePlacePage getCachedPlaceDiscovery(final Location location, final long streamSequence) throws DatabaseException {
		// The sequence goes straight to the db manager, with no ModelUtils start check, so reading
		// the first page relies on the caller using getCachedHeadPlaceDiscovery.
		Pair<Long, LocalRelativePlacePage> result = PlaceDiscoveryDbManager.getInstance().getPlaceDiscovery(location, streamSequence);
		return result != null ? new CachedLocalRelativePlacePage(result.first, result.second) : null;
	}

	@Override
	public int deleteDiscoveredPlaces(final Location location) throws DatabaseException {
		// Removes cached results for this location and returns the int the db manager reports; a
		// DatabaseException is passed to the caller.
		return PlaceDiscoveryDbManager.getInstance().deleteDiscoveredPlaces(location);
	}

	@Override
	public boolean isCacheEmpty() throws DatabaseException {
		return PlaceDiscoveryDbManager.getInstance().isEmpty();
	}

	@Override
	public long getCacheCount() throws DatabaseException {
		return PlaceDiscoveryDbManager.getInstance().getCount();
	}

	@Override
	public AsyncTaskId getHeadPlaceDiscovery(final PlaceDiscoveryListener listener, final Location location)
			throws AsyncTaskException, NetworkException {
		// Builds the task from the location alone, with no state token or sequences, which is the
		// first-page form.
		return new DiscoverPlacesTask(listener, location).execute();
	}

	@Override
	public AsyncTaskId getPlaceDiscovery(final PlaceDiscoveryListener listener, final Location location, final String stateToken,
			final long streamSequence, final long stateSequence) throws AsyncTaskException, NetworkException {
		// All paging values go to the task as given; no fallback to the head form happens here,
		// whatever streamSequence is.
		return new DiscoverPlacesTask(listener, location, stateToken, streamSequence, stateSequence).execute();
	}

	@Override
	public boolean reset() {

		// A DatabaseException is logged under "Service-Versy" and reported as false instead of
		// being thrown.
		try {
			return PlaceDiscoveryDbManager.getInstance().reset();
		} catch (DatabaseException e) {
			L.e("Service-Versy",
					"PlaceDiscoveryManagerImpl.reset - an error occurred resetting", e);
			return false;
		}
	}

	/**
	 * Gets the single instance of PlaceDiscoveryManagerImpl.
	 *
	 * @return single instance of PlaceDiscoveryManagerImpl
	 */
	public synchronized static PlaceDiscoveryManager getInstance() {
		// Check and creation run under the class lock, so concurrent first calls share one
		// instance.
		if (instance == null) {
			instance = new PlaceDiscoveryManagerImpl();
		}

		return instance;
	}
}

/*
 * Serves the details of one place, keyed by a data source and a place id, either from the
 * PlaceDetailsDbManager cache or by running a GetPlaceDetailsTask that reports to a
 * PlaceDetailsListener. A cache hit comes back as a Pair of a Long and a PlaceDetail and is
 * wrapped in a CachedPlaceDetails. There is no paging here: each call covers a single PlaceDetail.
 * One shared instance comes from getInstance.
 */
package com.pritanix.versyplus.service.type.geo;

import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.geo.place.CachedPlaceDetails;
import com.pritanix.versyplus.common.type.geo.place.PlaceDetailsListener;
import com.pritanix.versyplus.common.type.geo.place.PlaceDetailsManager;
import com.pritanix.versyplus.database.manager.geo.PlaceDetailsDbManager;
import com.pritanix.versyplus.network.task.geo.GetPlaceDetailsTask;

import io.swagger.client.model.PlaceDetail;

/**
 * The Class PlaceDetailsManagerImpl.
 */
public final class PlaceDetailsManagerImpl extends TypeGenericManager implements PlaceDetailsManager {

	/**
	 * Created on the first getInstance call and accessed only inside that synchronized method.
	 */
	private static PlaceDetailsManagerImpl instance = null;

	/**
	 * Instantiates a new place details manager impl.
	 */
	private PlaceDetailsManagerImpl() {

	}

	@Override
	public CachedPlaceDetails getCachedPlaceDetails(final String dataSource, final String placeId) throws DatabaseException {
		Pair<Long, PlaceDetail> result = PlaceDetailsDbManager.getInstance().getPlaceDetails(dataSource, placeId);
		// Null means nothing is cached for this dataSource and placeId pair and is returned as
		// null; a hit passes both halves of the Pair to the wrapper in order.
		return result != null ? new CachedPlaceDetails(result.first, result.second) : null;
	}

	@Override
	public boolean isCacheEmpty() throws DatabaseException {
		return PlaceDetailsDbManager.getInstance().isEmpty();
	}

	@Override
	public long getCacheCount() throws DatabaseException {
		return PlaceDetailsDbManager.getInstance().getCount();
	}

	@Override
	public AsyncTaskId getPlaceDetails(final PlaceDetailsListener listener, final String dataSource, final String placeId)
			throws AsyncTaskException, NetworkException {
		// Both key parts go to the task unchanged; the outcome reaches the listener for the
		// returned AsyncTaskId.
		return new GetPlaceDetailsTask(listener, dataSource, placeId).execute();
	}

	@Override
	public boolean reset() {

		// A DatabaseException is logged under "Service-Versy" and turned into false, so this call
		// never throws it.
		try {
			return PlaceDetailsDbManager.getInstance().reset();
		} catch (DatabaseException e) {
			L.e("Service-Versy",
					"PlaceDetailsManagerImpl.reset - an error occurred resetting", e);
			return false;
		}
	}

	/**
	 * Gets the single instance of PlaceDetailsManagerImpl.
	 *
	 * @return single instance of PlaceDetailsManagerImpl
	 */
	public synchronized static PlaceDetailsManager getInstance() {
		// The check and the creation share the class lock, so concurrent first calls get one
		// instance.
		if (instance == null) {
			instance = new PlaceDetailsManagerImpl();
		}

		return instance;
	}
}

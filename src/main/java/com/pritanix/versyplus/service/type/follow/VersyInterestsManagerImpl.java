/*
 * Serves pages of a user's interests, reading cached pages through VersyInterestsDbManager or
 * requesting them with a GetVersyInterestsTask that reports to a VersyInterestsListener. Cache
 * hits come back as a Pair of a Long and a LocalIStreamPage, wrapped in a CachedLocalIStreamPage,
 * and misses come back as null. When a stream sequence is the start value per ModelUtils, both the
 * cache read and the network request fall back to their head forms. This manager offers no delete
 * operation; reset is the only call that clears its cache.
 */
package com.pritanix.versyplus.service.type.follow;

import android.util.Pair;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.follow.VersyInterestsListener;
import com.pritanix.versyplus.common.type.follow.VersyInterestsManager;
import com.pritanix.versyplus.common.type.stream.CachedLocalIStreamPage;
import com.pritanix.versyplus.database.manager.follow.VersyInterestsDbManager;
import com.pritanix.versyplus.network.task.stream.follow.GetVersyInterestsTask;

/**
 * The Class VersyInterestsManagerImpl.
 */
public final class VersyInterestsManagerImpl extends TypeGenericManager implements VersyInterestsManager {

	/**
	 * Built lazily by getInstance and only touched inside that synchronized method.
	 */
	private static VersyInterestsManagerImpl instance = null;

	/**
	 * Instantiates a new versy interests manager impl.
	 */
	private VersyInterestsManagerImpl() {

	}

	@Override
	@Database
	public CachedLocalIStreamPage getCachedHeadVersyInterests(final String userId) throws DatabaseException {
		Pair<Long, LocalIStreamPage> result = VersyInterestsDbManager.getInstance().getHeadVersyInterests(userId);
		// Null from the db manager means no cached head page for this user and is passed on as
		// null, not as an empty page.
		return result != null ? new CachedLocalIStreamPage(result.first, result.second) : null;
	}

	@Override
	@Database
	public CachedLocalIStreamPage getCachedVersyInterests(final String userId, final long streamSequence) throws DatabaseException {
		Pair<Long, LocalIStreamPage> result;
		// The start sequence goes to the head query, so it matches getCachedHeadVersyInterests;
		// other values select the page stored for that exact sequence.
		if (ModelUtils.isStreamSequenceStart(streamSequence)) {
			result = VersyInterestsDbManager.getInstance().getHeadVersyInterests(userId);
		} else {
			result = VersyInterestsDbManager.getInstance().getVersyInterests(userId, streamSequence);
		}
		return result != null ? new CachedLocalIStreamPage(result.first, result.second) : null;
	}

	@Override
	public boolean isCacheEmpty() throws DatabaseException {
		// Delegates to the db manager; a DatabaseException reaches the caller, unlike in reset.
		return VersyInterestsDbManager.getInstance().isEmpty();
	}

	@Override
	public long getCacheCount() throws DatabaseException {
		return VersyInterestsDbManager.getInstance().getCount();
	}

	@Override
	@Async
	@Network
	public AsyncTaskId getHeadVersyInterests(final VersyInterestsListener listener, final String userId,
			final int pageSize) throws AsyncTaskException, NetworkException {
		// Uses the task constructor without a state token or sequences, the form for the first
		// page; results reach the listener for the returned AsyncTaskId.
		return new GetVersyInterestsTask(listener, userId, pageSize).execute();
	}

	@Override
	@Async
	@Network
	public AsyncTaskId getVersyInterests(final VersyInterestsListener listener, final String userId, final String stateToken,
			final long streamSequence, final long stateSequence, final int pageSize) throws AsyncTaskException,
			NetworkException {
		// For the start sequence, stateToken and stateSequence are not used and a head request is
		// sent; any other sequence passes all three paging values to the task.
		if (ModelUtils.isStreamSequenceStart(streamSequence)) {
			return new GetVersyInterestsTask(listener, userId, pageSize).execute();
		} else {
			return new GetVersyInterestsTask(listener, userId, stateToken, streamSequence, stateSequence, pageSize)
					.execute();
		}
	}

	@Override
	public boolean reset() {

		// A DatabaseException is logged under "Service-Versy" and reported as false, so reset
		// never throws it.
		try {
			return VersyInterestsDbManager.getInstance().reset();
		} catch (DatabaseException e) {
			L.e("Service-Versy",
					"VersyInterestsManagerImpl.reset - an error occurred resetting", e);
			return false;
		}
	}

	/**
	 * Gets the single instance of VersyInterestsManagerImpl.
	 *
	 * @return single instance of VersyInterestsManagerImpl
	 */
	public synchronized static VersyInterestsManager getInstance() {
		// Runs under the class lock, so concurrent first calls share a single instance.
		if (instance == null) {
			instance = new VersyInterestsManagerImpl();
		}

		return instance;
	}
}

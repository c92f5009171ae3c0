/*
 * Serves pages of followers for an id, either from a local cache through VersyFollowersDbManager
 * or from the network by running a GetVersyFollowersTask that reports to a VersyFollowersListener.
 * The cache reads turn the db manager's Pair of a Long and a LocalIStreamPage into a
 * CachedLocalIStreamPage, or return null when nothing is stored. Both paged entry points send a
 * stream sequence that ModelUtils marks as the start to the head variant, so callers can page from
 * the start value without calling the head methods. One shared instance is created lazily by
 * getInstance.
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
import com.pritanix.versyplus.common.type.follow.VersyFollowersListener;
import com.pritanix.versyplus.common.type.follow.VersyFollowersManager;
import com.pritanix.versyplus.common.type.stream.CachedLocalIStreamPage;
import com.pritanix.versyplus.database.manager.follow.VersyFollowersDbManager;
import com.pritanix.versyplus.network.task.stream.follow.GetVersyFollowersTask;

/**
 * The Class VersyFollowersManagerImpl.
 */
public final class VersyFollowersManagerImpl extends TypeGenericManager implements VersyFollowersManager {

	/**
	 * Set on the first getInstance call and reused after that; it is read and written only inside
	 * that synchronized method.
	 */
	private static VersyFollowersManagerImpl instance = null;

	/**
	 * Instantiates a new versy followers manager impl.
	 */
	private VersyFollowersManagerImpl() {

	}

	@Override
	@Database
	public CachedLocalIStreamPage getCachedHeadVersyFollowers(final String id) throws DatabaseException {
		Pair<Long, LocalIStreamPage> result = VersyFollowersDbManager.getInstance().getHeadVersyFollowers(id);
		// A null Pair from the db manager means no head page is cached for this id, and it is
		// passed on as null rather than as an empty page.
		return result != null ? new CachedLocalIStreamPage(result.first, result.second) : null;
	}

	@Override
	@Database
	public CachedLocalIStreamPage getCachedVersyFollowers(final String id, final long streamSequence) throws DatabaseException {
		Pair<Long, LocalIStreamPage> result;
		// When ModelUtils reports the stream start, the head query is used, so this method and
		// getCachedHeadVersyFollowers return the same page; any other value is looked up by that
		// exact sequence.
		if (ModelUtils.isStreamSequenceStart(streamSequence)) {
			result = VersyFollowersDbManager.getInstance().getHeadVersyFollowers(id);
		} else {
			result = VersyFollowersDbManager.getInstance().getVersyFollowers(id, streamSequence);
		}
		return result != null ? new CachedLocalIStreamPage(result.first, result.second) : null;
	}

	@Override
	public int deleteVersyFollowers(final String id) throws DatabaseException {
		// Returns the int the db manager reports for this id; a DatabaseException is passed to the
		// caller.
		return VersyFollowersDbManager.getInstance().deleteVersyFollowers(id);
	}

	@Override
	public boolean isCacheEmpty() throws DatabaseException {
		return VersyFollowersDbManager.getInstance().isEmpty();
	}

	@Override
	public long getCacheCount() throws DatabaseException {
		return VersyFollowersDbManager.getInstance().getCount();
	}

	@Override
	@Async
	@Network
	public AsyncTaskId getHeadVersyFollowers(final VersyFollowersListener listener, final String id, final int pageSize)
			throws AsyncTaskException, NetworkException {
		// Builds a task with no state token or sequences, which is the form used for the first
		// page; the returned AsyncTaskId identifies the request, and its results go to the
		// listener.
		return new GetVersyFollowersTask(listener, id, pageSize).execute();
	}

	@Override
	@Async
	@Network
	public AsyncTaskId getVersyFollowers(final VersyFollowersListener listener, String id, final String stateToken,
			final long streamSequence, final long stateSequence, final int pageSize) throws AsyncTaskException,
			NetworkException {
		// At the start sequence, stateToken and stateSequence are ignored and the same head task
		// as getHeadVersyFollowers is built; otherwise all three paging values go to the task.
		if (ModelUtils.isStreamSequenceStart(streamSequence)) {
			return new GetVersyFollowersTask(listener, id, pageSize).execute();
		} else {
			return new GetVersyFollowersTask(listener, id, stateToken, streamSequence, stateSequence, pageSize)
					.execute();
		}
	}

	@Override
	public boolean reset() {

		// Unlike the other methods, reset does not throw: a DatabaseException is logged under the
		// "Service-Versy" tag and turned into false.
		try {
			return VersyFollowersDbManager.getInstance().reset();
		} catch (DatabaseException e) {
			L.e("Service-Versy",
					"VersyFollowersManagerImpl.reset - an error occurred resetting", e);
			return false;
		}
	}

	/**
	 * Gets the single instance of VersyFollowersManagerImpl.
	 *
	 * @return single instance of VersyFollowersManagerImpl
	 */
	public synchronized static VersyFollowersManager getInstance() {
		// The check and the creation both run under the class lock, so concurrent first calls
		// still share one instance.
		if (instance == null) {
			instance = new VersyFollowersManagerImpl();
		}

		return instance;
	}
}

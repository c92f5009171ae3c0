/*
 * Serves pages of the accounts a user follows, reading cached pages through
 * VersyFollowingDbManager or fetching them with a GetVersyFollowingTask that reports to a
 * VersyFollowingListener. Cached results come back from the db manager as a Pair of a Long and a
 * LocalIStreamPage and are wrapped in a CachedLocalIStreamPage, or returned as null when nothing
 * is stored. A stream sequence that ModelUtils marks as the start is always served by the head
 * query or head task. Callers share one lazily built instance from getInstance.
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
import com.pritanix.versyplus.common.type.follow.VersyFollowingListener;
import com.pritanix.versyplus.common.type.follow.VersyFollowingManager;
import com.pritanix.versyplus.common.type.stream.CachedLocalIStreamPage;
import com.pritanix.versyplus.database.manager.follow.VersyFollowingDbManager;
import com.pritanix.versyplus.network.task.stream.follow.GetVersyFollowingTask;

/**
 * The Class VersyFollowingManagerImpl.
 */
public final class VersyFollowingManagerImpl extends TypeGenericManager implements VersyFollowingManager {

	/**
	 * Created on the first getInstance call; it is accessed only inside that synchronized method.
	 */
	private static VersyFollowingManagerImpl instance = null;

	/**
	 * Instantiates a new versy following manager impl.
	 */
	private VersyFollowingManagerImpl() {

	}

	@Override
	@Database
	public CachedLocalIStreamPage getCachedHeadVersyFollowing(final String userId) throws DatabaseException {
		Pair<Long, LocalIStreamPage> result = VersyFollowingDbManager.getInstance().getHeadVersyFollowing(userId);
		// A null Pair means no head page is cached for this user and is returned as null;
		// otherwise both halves go to the wrapper in order.
		return result != null ? new CachedLocalIStreamPage(result.first, result.second) : null;
	}

	@Override
	@Database
	public CachedLocalIStreamPage getCachedVersyFollowing(final String userId, final long streamSequence) throws DatabaseException {
		Pair<Long, LocalIStreamPage> result;
		// The start sequence is read through the head query, so it gives the same page as
		// getCachedHeadVersyFollowing; any other sequence selects that exact stored page.
		if (ModelUtils.isStreamSequenceStart(streamSequence)) {
			result = VersyFollowingDbManager.getInstance().getHeadVersyFollowing(userId);
		} else {
			result = VersyFollowingDbManager.getInstance().getVersyFollowing(userId, streamSequence);
		}
		return result != null ? new CachedLocalIStreamPage(result.first, result.second) : null;
	}

	@Override
	public int deleteMyVersyFollowing() throws DatabaseException {
		// Takes no user id, unlike the cached reads: the db manager decides which rows count as
		// the user's own, and its int result is returned unchanged.
		return VersyFollowingDbManager.getInstance().deleteMyVersyFollowing();
	}

	@Override
	public boolean isCacheEmpty() throws DatabaseException {
		return VersyFollowingDbManager.getInstance().isEmpty();
	}

	@Override
	public long getCacheCount() throws DatabaseException {
		return VersyFollowingDbManager.getInstance().getCount();
	}

	@Override
	@Async
	@Network
	public AsyncTaskId getHeadVersyFollowing(final VersyFollowingListener listener, final String userId,
			final int pageSize) throws AsyncTaskException, NetworkException {
		// Builds the task with no state token or sequences, which is the first-page form; the
		// listener receives the outcome for the returned AsyncTaskId.
		return new GetVersyFollowingTask(listener, userId, pageSize).execute();
	}

	@Override
	@Async
	@Network
	public AsyncTaskId getVersyFollowing(final VersyFollowingListener listener, final String userId, final String stateToken,
			final long streamSequence, final long stateSequence, final int pageSize) throws AsyncTaskException,
			NetworkException {
		// At the start sequence, stateToken and stateSequence are dropped and the head task is
		// built; any other sequence passes all paging values through.
		if (ModelUtils.isStreamSequenceStart(streamSequence)) {
			return new GetVersyFollowingTask(listener, userId, pageSize).execute();
		} else {
			return new GetVersyFollowingTask(listener, userId, stateToken, streamSequence, stateSequence, pageSize)
					.execute();
		}
	}

	@Override
	public boolean reset() {

		// A DatabaseException is logged under "Service-Versy" and reported as false instead of
		// being thrown, so callers only see true or false.
		try {
			return VersyFollowingDbManager.getInstance().reset();
		} catch (DatabaseException e) {
			L.e("Service-Versy",
					"VersyFollowingManagerImpl.reset - an error occurred resetting", e);
			return false;
		}
	}

	/**
	 * Gets the single instance of VersyFollowingManagerImpl.
	 *
	 * @return single instance of VersyFollowingManagerImpl
	 */
	public synchronized static VersyFollowingManager getInstance() {
		// Check and creation run under the class lock, so concurrent first calls cannot build two
		// instances.
		if (instance == null) {
			instance = new VersyFollowingManagerImpl();
		}

		return instance;
	}
}

/*
 * Caches category leaderboards as JSON rows keyed by category id, each with the time it was
 * stored, behind a bounded in-memory LRU map. Reads check memory first, then the table, and fill
 * the map from what they load. Writes run on AsyncTask's thread pool: they upsert the row, drop
 * the id from memory so the next read reloads it, and report to the listener through handler. The
 * singleton's constructor empties the table, and reset clears both the table and the map; every
 * access to the map synchronizes on it.
 */
package com.pritanix.versyplus.database.manager.category;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.common.util.LRUCache;
import com.pritanix.core.database.BaseDbManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.CategoryListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.category.CategoryLeaderboardDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.pojo.category.CategoryLeaderboardDb;

import io.swagger.client.model.CategoryLeaderboard;

import java.sql.SQLException;

public final class CategoryLeaderboardDbManager extends BaseDbManager {

	private static CategoryLeaderboardDbManager instance;
	
	/**
	 * The bound is an integer resource read when the class initializes, through the application's
	 * static instance, so that instance must exist before this class is first touched.
	 */
	private static final int CATEGORY_LEADERBOARD_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.category_leaderboard_cache_max_entries);
	
	/**
	 * Maps category id to (millis timestamp recorded at store time, deserialized leaderboard).
	 */
	private LRUCache<String, Pair<Long, CategoryLeaderboard>> memCache = new LRUCache<String, Pair<Long, CategoryLeaderboard>>(CATEGORY_LEADERBOARD_MEM_CACHE_MAX_ENTRIES);
	
	private CategoryLeaderboardDbManager() throws SQLException, DatabaseException {
		super(new CategoryLeaderboardDao(DatabaseHelper.getInstance().getConnectionSource()));
		// Each new manager starts with an empty table, so rows left from earlier runs are never
		// served.
		deleteAll();
	}
	
	/**
	 * Returns {@link Pair} containing the cached timestamp as <code>first</code> and
	 * the {@link CategoryLeaderboard} as <code>second</code>
	 */
	public Pair<Long, CategoryLeaderboard> getCategoryLeaderboard(final String categoryId) throws DatabaseException {
		// TextUtils.isEmpty rejects both null and "" before any cache or table lookup.
		if (TextUtils.isEmpty(categoryId)) {
			throw new DatabaseException("IllegalArgument: categoryId can not be null or empty");
		}
		
		synchronized (memCache) {
			// containsKey and get sit in one synchronized block, so no other thread holding the
			// lock can remove the entry between them.
			if(memCache.containsKey(categoryId)) {
				return memCache.get(categoryId);
			}
		}
		
		Pair<Long, CategoryLeaderboard> retVal = null;
		try {
			CategoryLeaderboardDb categoryLeaderboardDb = (CategoryLeaderboardDb) dao.queryForId(categoryId);

			if (categoryLeaderboardDb == null) {
				// A missing row returns null and caches nothing, so later calls query the table
				// again.
				return null;
			}
			
			L.d("Database-Versy", "CategoryLeaderboardDbManager.getCategoryLeaderboard - retrieved categoryLeaderboardDb: " + categoryLeaderboardDb);
			// The stored time is returned as first, so callers can see how old the leaderboard is.
			long timestamp = categoryLeaderboardDb.getCachedTimestamp();
			CategoryLeaderboard categoryLeaderboard = JSONUtils
					.jsonToObject(categoryLeaderboardDb.getCategoryLeaderboard(), CategoryLeaderboard.class);
			retVal = new Pair<Long, CategoryLeaderboard>(timestamp, categoryLeaderboard);
			synchronized (memCache) {
				memCache.put(categoryId, retVal);
			}
		} catch (Exception e) {
			// Any failure, including unparsable JSON, is logged and yields null with nothing
			// cached.
			L.e("Database-Versy", "CategoryLeaderboardDbManager.getCategoryLeaderboard - an error occurred retrieving CategoryLeaderboardDb, categoryId: " + categoryId, e);
		}

		return retVal;
	}
	
	public void storeCategoryLeaderboard(final CategoryListener listener, final AsyncTaskId asyncTaskId, 
			final String categoryId, final CategoryLeaderboard categoryLeaderboard) throws DatabaseException {
		// A null id or leaderboard makes the call a silent no-op, and the listener is never
		// invoked.
		if (categoryId != null && categoryLeaderboard != null) {
			new AsyncDbTask() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						CategoryLeaderboardDb categoryLeaderboardDb = new CategoryLeaderboardDb();
						categoryLeaderboardDb.setId(categoryId);
						categoryLeaderboardDb.setCategoryLeaderboard(JSONUtils.objectToJSON(categoryLeaderboard));
						// The timestamp is taken when the background task runs, not when the store
						// was requested.
						categoryLeaderboardDb.setCachedTimestamp(System.currentTimeMillis());
						L.d("Database-Versy", "CategoryLeaderboardDbManager.storeCategoryLeaderboard - stored categoryLeaderboardDb: " + categoryLeaderboardDb);
						// createOrUpdate replaces any row with the same id, which keeps one row
						// per category.
						dao.createOrUpdate(categoryLeaderboardDb);
						L.d("Database-Versy", "CategoryLeaderboardDbManager.storeCategoryLeaderboard - stored categoryLeaderboardDb count: " + getCount());
						synchronized (memCache) {
							// The id is removed rather than overwritten, and only after the write,
							// so the next read goes to the table and gets the new row and
							// timestamp.
							memCache.remove(categoryId);
						}
						// Each task posts exactly one callback: onLeaderboardUpdated on success,
						// or onError from the catch below.
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLeaderboardUpdated(asyncTaskId, categoryId, categoryLeaderboard);
							}
						});
					} catch(final Exception e) {
						L.e("Database-Versy", "CategoryLeaderboardDbManager.storeCategoryLeaderboard - an error occurred storing categoryLeaderboard", e);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
							}
						});
					}
					
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public boolean reset() {
		boolean success = true;
		try {
			deleteAll();
		} catch (final DatabaseException e) {
			L.e("Database-Versy", "CategoryLeaderboardDbManager.reset - an error occurred resetting", e);
			success = false;
		}
		// The map is cleared even when the table delete fails; the return value reflects only the
		// delete.
		synchronized (memCache) {
			memCache.clear();
		}
		
		return success;
	}
	
	/**
	 * Static synchronization makes concurrent first calls create one instance. Construction
	 * failures are wrapped in DatabaseException and leave instance null, so a later call retries.
	 */
	public static synchronized CategoryLeaderboardDbManager getInstance() throws DatabaseException {
		if (instance == null) {
			try {
				instance = new CategoryLeaderboardDbManager();
			} catch (Exception e) {
				throw new DatabaseException("Couldn't create CategoryLeaderboardDbManager", e);
			}
		}
		return instance;
	}
}

/*
 * Caches pages of connected-user search results per query and category filter, in a database table
 * and an in-memory LRU map keyed by composite query and start sequence. generateCompositeQuery
 * folds the query and category ids into one string, and both reads and writes use it so their keys
 * agree. Reads try memory first, then load the row by composite id and decode its JSON into a
 * LocalSearchSummaryResults paired with the cache time. Writes run on a pool thread, replace all
 * pages of that composite query when the head page arrives, and report back to the listener
 * through the handler. getInstance hands out one shared instance.
 */
package com.pritanix.versyplus.database.manager.search.user;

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
import com.pritanix.versyplus.common.model.LocalSearchSummaryResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.search.user.SearchConnectedUsersListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.search.user.SearchConnectedUsersDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.manager.search.BaseSearchDbManager;
import com.pritanix.versyplus.database.pojo.search.user.SearchConnectedUsersDb;

import io.swagger.client.model.SearchSummaryResults;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Manager for connected users search results
 * 
 */
public final class SearchConnectedUsersDbManager extends BaseSearchDbManager {

	private static SearchConnectedUsersDbManager instance;

	// accept N pages of search users
	private static final int SEARCH_CONNECTED_USERS_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.search_connected_users_cache_max_entries);

	/**
	 * Keys combine the composite query with start; the map is used only inside
	 * synchronized(memCache) because store tasks run on pool threads.
	 */
	private LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>> memCache = new LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>>(SEARCH_CONNECTED_USERS_MEM_CACHE_MAX_ENTRIES);
	
	private SearchConnectedUsersDbManager() throws SQLException, DatabaseException {
		super(new SearchConnectedUsersDao(DatabaseHelper.getInstance().getConnectionSource()));
		// The constructor runs deleteAll; failures here come out of getInstance as a
		// DatabaseException.
		deleteAll();
	}

	public Pair<Long, LocalSearchSummaryResults> getHeadSearchConnectedUsers(String query, List<String> categoryIds) throws DatabaseException {
		return getSearchConnectedUsers(query, categoryIds, ModelUtils.STREAM_SEQ_START);
	}
	
	/**
	 * A null or empty query or an invalid start throws; after that, a missing row or any load or
	 * decode error returns null, and the error is only logged.
	 */
	public Pair<Long, LocalSearchSummaryResults> getSearchConnectedUsers(String query, List<String> categoryIds, long start) throws DatabaseException {
		if (TextUtils.isEmpty(query)) {
			throw new DatabaseException("IllegalArgument: query can not be null");
		}

		if (ModelUtils.isValidStreamSequenceStart(start) == false) {
			throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
		}
		
		Pair<Long, LocalSearchSummaryResults> toReturn = null;
		
		// The same query with categories ["a", "b"] and with no categories gives different keys,
		// so filtered and unfiltered results are cached apart.
		String compositeQuery = generateCompositeQuery(query, categoryIds);
		CacheKey key = new CacheKey(compositeQuery, start);
		synchronized(memCache) {
			if (memCache.containsKey(key)) {
				// A hit returns the stored Pair and skips the database.
				return memCache.get(key);
			}
		}

		try {
			// Looks up the row by the id the store path builds from the same composite query and
			// start.
			SearchConnectedUsersDb searchConnectedUsersDb = ((SearchConnectedUsersDao) dao).queryForId(SearchConnectedUsersDb.generateCompositeId(compositeQuery, start));
			if(searchConnectedUsersDb == null) {
				return null;
			}
			L.d("Database-Versy", "SearchConnectedUsersDbManager.getSearchConnectedUsers - retrieved searchConnectedUsersDb: " + searchConnectedUsersDb);
			long cachedTimestamp = searchConnectedUsersDb.getCachedTimestamp();
			SearchSummaryResults searchSummaryResults = JSONUtils.jsonToObject(searchConnectedUsersDb.getSearchSummaryResults(), SearchSummaryResults.class);
			
			LocalSearchSummaryResults localSearchSummaryResults = new LocalSearchSummaryResults(
					searchConnectedUsersDb.getStart(), 
					searchConnectedUsersDb.getPrevious(), 
					searchConnectedUsersDb.getNext(), 
					searchConnectedUsersDb.getNextState(), 
					searchSummaryResults);

			toReturn = new Pair<Long, LocalSearchSummaryResults>(cachedTimestamp, localSearchSummaryResults);

			synchronized(memCache) {
				// Only loaded rows are cached; absent rows are looked up again next time.
				memCache.put(key, toReturn);
			}

		} catch (Exception e) {
			L.e("Database-Versy", "SearchConnectedUsersDbManager.getSearchConnectedUsers - an error occurred retrieving SearchSummaryResults, query: " + query + ", start: " + start, e);
		}
		
		return toReturn;
	}
	
	/**
	 * An empty query deletes nothing, leaves the cache as is and returns 0. Otherwise every cached
	 * page, for all queries, is dropped before this composite query's rows are deleted; a database
	 * error leaves the count at 0.
	 */
	public int deleteSearchConnectedUsers(String query, List<String> categoryIds) throws DatabaseException {
		int rowsAffected = 0;
		
		if (TextUtils.isEmpty(query)) {
			return rowsAffected;
		}
		
		String compositeQuery = generateCompositeQuery(query, categoryIds);
		
		synchronized(memCache) {
			memCache.clear();
		}

		try {
			rowsAffected = ((SearchConnectedUsersDao) dao).deleteAllQuery(compositeQuery);
		} catch (Exception e) {
			L.e("Database-Versy", "SearchConnectedUsersDbManager.deleteSearchConnectedUsers - an error occurred deleting search connected users", e);
		}
		
		return rowsAffected;
	}
	
	/**
	 * Returns immediately; the task runs on AsyncTask.THREAD_POOL_EXECUTOR and reports the page or
	 * DATABASE_PERSISTENCE_ERROR to the listener via handler. A null page is ignored, with no
	 * callback.
	 */
	public void storeSearchConnectedUsersPage(final SearchConnectedUsersListener listener, final AsyncTaskId asyncTaskId, final SearchSummaryResults searchSummaryResults, final String query, final List<String> categoryIds,
			final long start, final long previous) throws DatabaseException {
		if (searchSummaryResults == null) {
			// nothing to store
			return;
		}

		BaseDbManager.AsyncDbTask storeSearchConnectedUsersTask = new BaseDbManager.AsyncDbTask() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String compositeQuery = generateCompositeQuery(query, categoryIds);
					boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
					// A head page means a fresh search: stored pages for this composite query are
					// deleted and all of memory is cleared, so pages of an old fetch cannot sit
					// between new ones.
					if (isHeadId) {
						int count = ((SearchConnectedUsersDao) dao).deleteAllQuery(compositeQuery);
						L.i("Database-Versy", "SearchConnectedUsersDbManager.storeSearchConnectedUsersPage - delete all for compositeQuery: " + compositeQuery + ", count: " + count);
						synchronized(memCache) {
							memCache.clear();
						}
					}

					final String nextState = searchSummaryResults.getNextState();
					// With a next state, start 5 yields next 6; without one, next is
					// STREAM_NO_SEQ, marking the final page.
					final long next = nextState != null ?  start + 1L : ModelUtils.STREAM_NO_SEQ;
					SearchConnectedUsersDb searchConnectedUsersDb = new SearchConnectedUsersDb();
					searchConnectedUsersDb.setId(SearchConnectedUsersDb.generateCompositeId(compositeQuery, start));
					// The composite query is stored as the row's query, the same value passed to
					// deleteAllQuery when this search is cleared.
					searchConnectedUsersDb.setQuery(compositeQuery);
					searchConnectedUsersDb.setStart(start);
					searchConnectedUsersDb.setPrevious(previous);
					searchConnectedUsersDb.setNext(next);
					searchConnectedUsersDb.setNextState(nextState);
					searchConnectedUsersDb.setSearchSummaryResults(JSONUtils.objectToJSON(searchSummaryResults));
					searchConnectedUsersDb.setCachedTimestamp(System.currentTimeMillis());

					L.d("Database-Versy", "SearchConnectedUsersDbManager.storeSearchConnectedUsersPage - stored searchConnectedUsersDb: " + searchConnectedUsersDb);

					// Overwrites any row already held under this composite id.
					dao.createOrUpdate(searchConnectedUsersDb);
					L.d("Database-Versy", "SearchConnectedUsersDbManager.storeSearchConnectedUsersPage - stored searchConnectedUsersDb count: " 
							+ getCount());

					// Non-head pages evict only their own stale cache entry after the write, so
					// the next read reloads the new row.
					if (isHeadId == false) {
						// and delete stale entry from mem cache if not head
						synchronized(memCache) {
							memCache.remove(new CacheKey(compositeQuery, start));
						}
					}

					handler.post(new Runnable() { 
						public void run() { 
							// The callback echoes the original query and category ids, with a page
							// built from the arguments and the computed next.
							listener.onSearchConnectedUsersUpdated(asyncTaskId, query, categoryIds, new LocalSearchSummaryResults(start, previous, next, nextState, searchSummaryResults));
						} 
					});
				} catch (final Exception e) {
					L.e("Database-Versy", "SearchConnectedUsersDbManager.storeSearchConnectedUsersPage - an error occurred storing SearchConnectedUsersDb", e);
					handler.post(new Runnable() { 
						public void run() { 
							listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
						} 
					});
				}
				return null;
			}
		};
		storeSearchConnectedUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean reset() {
		boolean success = true;

		try {
			deleteAll();
		} catch (DatabaseException e) { 
			L.e("Database-Versy", "SearchConnectedUsersDbManager.reset - an error occurred resetting", e);
			success = false;
		}
		
		synchronized(memCache) {
			memCache.clear();
		}
		
		return success;
	}
	
	/**
	 * Joins the query and category ids: "ann" with ["a", "b"] gives "ann$$a||b", and with a null
	 * or empty list it is just "ann". The order of ids matters, so ["b", "a"] makes a different
	 * key.
	 */
	private String generateCompositeQuery(String query, List<String> categoryIds) {
		StringBuilder buffy = new StringBuilder();
		buffy.append(query);
		if (categoryIds != null && !categoryIds.isEmpty()) {
			buffy.append("$$");
			for (Iterator<String> iter = categoryIds.iterator(); iter.hasNext(); ) {
				buffy.append(iter.next());
				if (iter.hasNext()) {
					buffy.append("||");
				}
			}
		}
		return buffy.toString();
	}
	
	/**
	 * Creates the instance lazily; the method is synchronized, so only one instance is built even
	 * when first calls run concurrently.
	 */
	public synchronized static SearchConnectedUsersDbManager getInstance() throws DatabaseException {
		if(instance == null) {
			try {
				instance = new SearchConnectedUsersDbManager();
			} catch (Exception e) {
				throw new DatabaseException("Couldn't create SearchConnectedUsersDbManager", e);
			}
		}
		
		return instance;
	}
}

/*
 * Caches pages of new-category trending search results in a database table and an in-memory LRU
 * map, all under one fixed query key, so pages differ only by their start sequence. Reads check
 * the memory cache first. On a miss they load the row by composite id, decode its JSON into a
 * LocalSearchSummaryResults paired with the time it was cached, and remember it. Writes run on a
 * pool thread: storing the head page first deletes all stored pages and clears memory, then the
 * row is upserted and the listener is told through the handler. One instance is shared through
 * getInstance.
 */
package com.pritanix.versyplus.database.manager.search.trending;

import android.os.AsyncTask;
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
import com.pritanix.versyplus.common.type.search.trending.SearchTrendingListener;
import com.pritanix.versyplus.common.type.search.trending.SearchTrendingManager;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.search.trending.SearchNewCategoriesTrendingDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.manager.search.BaseSearchDbManager;
import com.pritanix.versyplus.database.pojo.search.trending.SearchNewCategoriesTrendingDb;

import io.swagger.client.model.SearchSummaryResults;

import java.sql.SQLException;

public final class SearchNewCategoriesTrendingDbManager extends BaseSearchDbManager {
	
	/**
	 * Every row and cache key uses this one query value, so the start sequence alone tells pages
	 * apart.
	 */
	private static final String DEFAULT_QUERY = "default_query";

	private static SearchNewCategoriesTrendingDbManager instance;

	// max number of result pages kept in the memory cache
	private static final int SEARCH_CATEGORIES_TRENDING_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.search_categories_trending_cache_max_entries);

	/**
	 * Maps (query, start) to the cached timestamp and page; each access is wrapped in
	 * synchronized(memCache) because store tasks change it from pool threads.
	 */
	private LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>> memCache = new LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>>(SEARCH_CATEGORIES_TRENDING_MEM_CACHE_MAX_ENTRIES);
	
	private SearchNewCategoriesTrendingDbManager() throws SQLException, DatabaseException {
		super(new SearchNewCategoriesTrendingDao(DatabaseHelper.getInstance().getConnectionSource()));
		// Runs the inherited deleteAll while constructing; an exception here reaches callers of
		// getInstance wrapped in a DatabaseException.
		deleteAll();
	}

	public Pair<Long, LocalSearchSummaryResults> getHeadSearchNewCategoriesTrending() throws DatabaseException {
		return getSearchNewCategoriesTrending(ModelUtils.STREAM_SEQ_START);
	}
	
	/**
	 * Only an invalid start throws; after that, a missing row or any error while loading or
	 * decoding returns null, because every later exception is logged and swallowed.
	 */
	public Pair<Long, LocalSearchSummaryResults> getSearchNewCategoriesTrending(long start) throws DatabaseException {
		if (ModelUtils.isValidStreamSequenceStart(start) == false) {
			throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
		}
		
		Pair<Long, LocalSearchSummaryResults> toReturn = null;

		CacheKey key = new CacheKey(DEFAULT_QUERY, start);
		synchronized(memCache) {
			// A hit returns the same Pair object stored earlier, without touching the database.
			if (memCache.containsKey(key)) {
				return memCache.get(key);
			}
		}

		try {
			// The row id is built from the query and start the same way the store path builds it,
			// so a page written for start 3 is found by a read for start 3.
			SearchNewCategoriesTrendingDb searchNewCategoriesTrendingDb = ((SearchNewCategoriesTrendingDao) dao).queryForId(SearchNewCategoriesTrendingDb.generateCompositeId(DEFAULT_QUERY, start));
			if(searchNewCategoriesTrendingDb == null) {
				return null;
			}
			L.d("Database-Versy", "SearchCategoriesTrendingDbManager.getSearchNewCategoriesTrending - retrieved searchNewCategoriesTrendingDb: " + searchNewCategoriesTrendingDb);
			long cachedTimestamp = searchNewCategoriesTrendingDb.getCachedTimestamp();
			// The page body is stored as JSON text and rebuilt here on each cache miss.
			SearchSummaryResults searchSummaryResults = JSONUtils.jsonToObject(searchNewCategoriesTrendingDb.getSearchSummaryResults(), SearchSummaryResults.class);
			LocalSearchSummaryResults localSearchSummaryResults = new LocalSearchSummaryResults(
					searchNewCategoriesTrendingDb.getStart(), 
					searchNewCategoriesTrendingDb.getPrevious(), 
					searchNewCategoriesTrendingDb.getNext(), 
					searchNewCategoriesTrendingDb.getNextState(), 
					searchSummaryResults);

			toReturn = new Pair<Long, LocalSearchSummaryResults>(cachedTimestamp, localSearchSummaryResults);

			synchronized(memCache) {
				// Only successful loads are cached; a missing row is not, so later reads query the
				// database again.
				memCache.put(key, toReturn);
			}

		} catch (Exception e) {
			L.e("Database-Versy", "SearchCategoriesTrendingDbManager.getSearchNewCategoriesTrending - an error occurred retrieving SearchSummaryResults, start: " + start, e);
		}
		
		return toReturn;
	}
	
	/**
	 * Clears the whole memory cache before deleting rows, so a following read cannot serve a page
	 * the database no longer holds; a database error gives a count of 0.
	 */
	public int deleteSearchNewCategoriesTrending() throws DatabaseException {
		int rowsAffected = 0;

		synchronized(memCache) {
			memCache.clear();
		}

		try {
			rowsAffected = ((SearchNewCategoriesTrendingDao) dao).deleteAllQuery(DEFAULT_QUERY);
		} catch (Exception e) {
			L.e("Database-Versy", "SearchCategoriesTrendingDbManager.deleteSearchNewCategoriesTrending - an error occurred deleting search categories trending", e);
		}
		
		return rowsAffected;
	}
	
	/**
	 * Returns at once; the work runs on AsyncTask.THREAD_POOL_EXECUTOR, and the listener hears the
	 * outcome, the page or DATABASE_PERSISTENCE_ERROR, through a Runnable posted to handler. A
	 * null page stores nothing and calls no listener.
	 */
	public void storeSearchNewCategoriesTrendingPage(final SearchTrendingListener listener, final AsyncTaskId asyncTaskId, final SearchSummaryResults searchSummaryResults, 
			final long start, final long previous) throws DatabaseException {
		if (searchSummaryResults == null) {
			// nothing to store
			return;
		}

		BaseDbManager.AsyncDbTask storeSearchNewCategoriesTrendingTask = new BaseDbManager.AsyncDbTask() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
					// Storing the head page starts a new result set: older pages are deleted
					// first, so pages from an earlier fetch cannot mix with the new one.
					if (isHeadId) {
						int count = ((SearchNewCategoriesTrendingDao) dao).deleteAllQuery(DEFAULT_QUERY);
						L.i("Database-Versy", "SearchCategoriesTrendingDbManager.storeSearchNewCategoriesTrendingPage - delete all, count: " + count);
						synchronized(memCache) {
							memCache.clear();
						}
					}

					final String nextState = searchSummaryResults.getNextState();
					// A next state means another page follows: start 3 gives next 4; without one,
					// next is STREAM_NO_SEQ, marking the last page.
					final long next = nextState != null ?  start + 1L : ModelUtils.STREAM_NO_SEQ;
					SearchNewCategoriesTrendingDb searchNewCategoriesTrendingDb = new SearchNewCategoriesTrendingDb();
					searchNewCategoriesTrendingDb.setId(SearchNewCategoriesTrendingDb.generateCompositeId(DEFAULT_QUERY, start));
					searchNewCategoriesTrendingDb.setQuery(DEFAULT_QUERY);
					searchNewCategoriesTrendingDb.setStart(start);
					searchNewCategoriesTrendingDb.setPrevious(previous);
					searchNewCategoriesTrendingDb.setNext(next);
					searchNewCategoriesTrendingDb.setNextState(nextState);
					searchNewCategoriesTrendingDb.setSearchSummaryResults(JSONUtils.objectToJSON(searchSummaryResults));
					searchNewCategoriesTrendingDb.setCachedTimestamp(System.currentTimeMillis());

					L.d("Database-Versy", "SearchCategoriesTrendingDbManager.storeSearchNewCategoriesTrendingPage - stored searchNewCategoriesTrendingDb: " + searchNewCategoriesTrendingDb);

					// createOrUpdate replaces a row already stored under the same composite id, as
					// happens when a page is fetched again.
					dao.createOrUpdate(searchNewCategoriesTrendingDb);
					L.d("Database-Versy", "SearchCategoriesTrendingDbManager.storeSearchNewCategoriesTrendingPage - stored searchNewCategoriesTrendingDb count: " 
							+ getCount());

					// For a non-head page, the old cached copy is removed after the write so the
					// next read loads the new row; the head case was already covered by the clear
					// above.
					if (isHeadId == false) {
						// and delete stale entry from mem cache if not head
						synchronized(memCache) {
							memCache.remove(new CacheKey(DEFAULT_QUERY, start));
						}
					}

					handler.post(new Runnable() { 
						public void run() { 
							// The listener gets a page built from the arguments and the computed
							// next, not one read back from the database.
							listener.onSearchTrendingUpdated(asyncTaskId, SearchTrendingManager.TrendingSearchType.NEW_INTERESTS, new LocalSearchSummaryResults(start, previous, next, nextState, searchSummaryResults));
						} 
					});
				} catch (final Exception e) {
					L.e("Database-Versy", "SearchCategoriesTrendingDbManager.storeSearchNewCategoriesTrendingPage - an error occurred storing SearchNewCategoriesTrendingDb", e);
					handler.post(new Runnable() { 
						public void run() { 
							listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
						} 
					});
				}
				return null;
			}
		};
		storeSearchNewCategoriesTrendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean reset() {
		boolean success = true;

		try {
			deleteAll();
		} catch (DatabaseException e) { 
			L.e("Database-Versy", "SearchCategoriesTrendingDbManager.reset - an error occurred resetting", e);
			success = false;
		}
		
		synchronized(memCache) {
			memCache.clear();
		}
		
		return success;
	}
	
	/**
	 * Lazily creates the shared instance; the method is synchronized so concurrent first calls
	 * build only one.
	 */
	public synchronized static SearchNewCategoriesTrendingDbManager getInstance() throws DatabaseException {
		if(instance == null) {
			try {
				instance = new SearchNewCategoriesTrendingDbManager();
			} catch (Exception e) {
				throw new DatabaseException("Couldn't create SearchCategoriesTrendingDbManager", e);
			}
		}
		
		return instance;
	}
}

/*
 * Caches paged category-search summary results in a database table keyed by query and page start,
 * with an in-memory LRU cache in front of the table. Reads check the memory cache and then the
 * table, and return the stored pair exactly as saved, with no delta step. Writes run on the
 * thread-pool executor; writing the head page deletes every row for that query and clears the
 * cache, and results reach the listener through the handler as an interests-type entity update.
 * The singleton is created lazily, and its constructor empties the table.
 */
package com.pritanix.versyplus.database.manager.search.entity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.common.util.LRUCache;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalSearchSummaryResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesListener;
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesManager;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.search.entity.SearchCategoriesDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.manager.search.BaseSearchDbManager;
import com.pritanix.versyplus.database.pojo.search.entity.SearchCategoriesDb;

import io.swagger.client.model.SearchSummaryResults;

import java.sql.SQLException;

public final class SearchCategoriesDbManager extends BaseSearchDbManager {

    private static final String TAG = "Database-Versy";
    /**
     * Loaded from application resources at class load; it caps the number of (query, start) pages
     * kept in memory.
     */
    private static final int SEARCH_CATEGORIES_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.search_categories_cache_max_entries);
    private static SearchCategoriesDbManager instance;

    /**
     * Holds the stored timestamp and page per (query, start); all access is synchronized on this
     * object because background writes and caller reads share it.
     */
    private LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>> memCache;

    private SearchCategoriesDbManager() throws SQLException, DatabaseException {
        super(new SearchCategoriesDao(DatabaseHelper.getInstance().getConnectionSource()));

        memCache = new LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>>(SEARCH_CATEGORIES_MEM_CACHE_MAX_ENTRIES);

        // Each new instance begins with an empty table to match its empty cache.
        deleteAll();
    }


    public Pair<Long, LocalSearchSummaryResults> getHeadSearchCategories(String query) throws DatabaseException {
        return getSearchCategories(query, ModelUtils.STREAM_SEQ_START);
    }

    /**
     * Returns the stored timestamp and page, or null when the row is missing or cannot be read; an
     * empty query or an invalid start throws DatabaseException instead.
     */
    public Pair<Long, LocalSearchSummaryResults> getSearchCategories(String query, long start) throws DatabaseException {
        if (TextUtils.isEmpty(query)) {
            throw new DatabaseException("IllegalArgument: query can not be null");
        }
        if (!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }

        Pair<Long, LocalSearchSummaryResults> result = null;

        CacheKey cacheKey = new CacheKey(query, start);
        synchronized (memCache) {
            if (memCache.containsKey(cacheKey)) {
                // The cached pair is returned itself, so callers share the same Pair and results
                // objects that the cache holds.
                return memCache.get(cacheKey);
            }
        }

        try {
            // The composite id built from query and start matches the id that
            // storeSearchCategoriesPage writes.
            SearchCategoriesDb searchCategoriesDb = (SearchCategoriesDb) dao.queryForId(SearchCategoriesDb.generateCompositeId(query, start));
            if (searchCategoriesDb == null) {
                return null;
            }
            L.d(TAG, "SearchCategoriesDbManager.getSearchCategories - retrieved searchCategoriesDb: " + searchCategoriesDb);

            long cachedTimestamp = searchCategoriesDb.getCachedTimestamp();
            SearchSummaryResults searchSummaryResults = JSONUtils.jsonToObject(searchCategoriesDb.getSearchSummaryResults(), SearchSummaryResults.class);
            LocalSearchSummaryResults localSearchSummaryResults = new LocalSearchSummaryResults(searchCategoriesDb.getStart(), searchCategoriesDb.getPrevious(), searchCategoriesDb.getNext(), searchCategoriesDb.getNextState(), searchSummaryResults);
            result = new Pair<Long, LocalSearchSummaryResults>(cachedTimestamp, localSearchSummaryResults);


            // Only pages that were read successfully are cached; a missing row returns earlier and
            // leaves the cache untouched.
            synchronized (memCache) {
                // Add it to the cache
                memCache.put(cacheKey, result);
            }
        } catch (Exception e) {
            // Lookup or JSON parsing errors are logged rather than thrown, so result stays null
            // and the method returns null.
            L.e(TAG, "SearchCategoriesDbManager.getSearchCategories - an error occurred retrieving SearchSummaryResults, query: " + query +
                    ", start: " + start, e);
        }

        return result;
    }

    /**
     * Returns the number of rows removed for the query, or 0 for a null query or a failed delete;
     * the entire memory cache is dropped, not only this query's entries.
     */
    public int deleteSearchCategories(String query) throws DatabaseException {
        int num = 0;

        if (query != null) {
            synchronized (memCache) {
                // Just completely clear the cache
                memCache.clear();
            }

            try {
                SearchCategoriesDao categoriesDao = (SearchCategoriesDao) dao;
                num = categoriesDao.deleteAllQuery(query);
            } catch (Exception e) {
                L.e(TAG, "SearchCategoriesDbManager.deleteSearchCategories - an error occurred deleting search categories", e);
            }
        }

        return num;
    }

    /**
     * A null results object returns at once without a listener callback; otherwise the write
     * happens off the calling thread.
     */
    public void storeSearchCategoriesPage(final SearchEntitiesListener listener, final AsyncTaskId asyncTaskId, final SearchSummaryResults searchSummaryResults,
            final String query, final long start, final long previous) throws DatabaseException {
        // Don't waste time storing null
        if (searchSummaryResults == null) {
            return;
        }

        new AsyncDbTask() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // If this will affect the head of the stream, then we should delete all entries for this query
                    boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
                    if (isHeadId) {
                        SearchCategoriesDao categoriesDao = (SearchCategoriesDao) dao;
                        int num = categoriesDao.deleteAllQuery(query);
                        L.i(TAG, "SearchCategoriesDbManager.storeSearchCategoriesPage - delete all for query: " + query + ", count: " + num);

                        // Just completely clear the cache
                        synchronized (memCache) {
                            memCache.clear();
                        }
                    }

                    // Create the record
                    final String nextState = searchSummaryResults.getNextState();
                    // For example, start 2 with a non-null nextState stores next 3; a null
                    // nextState marks the last page with STREAM_NO_SEQ.
                    final long next = (nextState != null) ? (start + 1) : ModelUtils.STREAM_NO_SEQ;
                    SearchCategoriesDb searchCategoriesDb = new SearchCategoriesDb();
                    searchCategoriesDb.setId(SearchCategoriesDb.generateCompositeId(query, start));
                    searchCategoriesDb.setQuery(query);
                    searchCategoriesDb.setStart(start);
                    searchCategoriesDb.setPrevious(previous);
                    searchCategoriesDb.setNext(next);
                    searchCategoriesDb.setNextState(nextState);
                    searchCategoriesDb.setSearchSummaryResults(JSONUtils.objectToJSON(searchSummaryResults));
                    // Recorded at write time and later returned as the first value of the pair
                    // from getSearchCategories.
                    searchCategoriesDb.setCachedTimestamp(System.currentTimeMillis());

                    L.d(TAG, "SearchCategoriesDbManager.storeSearchCategoriesPage - stored searchCategoriesDb: " + searchCategoriesDb);
                    // An existing row with the same composite id is overwritten rather than
                    // duplicated.
                    dao.createOrUpdate(searchCategoriesDb);
                    L.d(TAG, "SearchCategoriesDbManager.storeSearchCategoriesPage - stored searchCategoriesDb count: " + getCount());

                    // Once the item is stored, remove the item from the LRU cache in the background (if it wasn't the head since we handled that
                    //  already by clearing the cache completely)
                    if (!isHeadId) {
                        synchronized (memCache) {
                            // Remove it from the cache
                            memCache.remove(new CacheKey(query, start));
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The page is always reported as INTERESTS, whatever the query, and is
                            // built from the values just stored.
                            listener.onSearchEntitiesUpdated(asyncTaskId, SearchEntitiesManager.EntitySearchType.INTERESTS, new LocalSearchSummaryResults(start, previous, next, nextState, searchSummaryResults));
                        }
                    });
                } catch (final Exception e) {
                    L.e(TAG, "SearchCategoriesDbManager.storeSearchCategoriesPage - an error occurred storing SearchCategoriesDb", e);
                    // Any failure during deletion, serialization or writing reaches the listener
                    // as a persistence error on the handler's thread.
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


    /**
     * Reports false only when deleteAll fails; the memory cache is cleared in either case.
     */
    @Override
    public boolean reset() {
        boolean success = true;
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e(TAG, "SearchCategoriesDbManager.reset - an error occurred resetting", e);
            success = false;
        }
        synchronized (memCache) {
            memCache.clear();
        }
        return success;
    }

    /**
     * The class lock makes lazy creation happen once; a constructor failure leaves instance null
     * so the next call retries.
     */
    public static synchronized SearchCategoriesDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new SearchCategoriesDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create SearchCategoriesDbManager", e);
            }
        }

        return instance;
    }
}

/*
 * Stores the paged trending categories list in a database table under one fixed query value, with
 * a bounded in-memory LRU cache of (stored timestamp, results) pairs in front of it. A read checks
 * the cache, then looks up the table row by the composite id of that fixed query and the page
 * start, and caches what it finds. A store runs on the AsyncTask thread pool, writes the page as
 * JSON and calls the listener back through the handler. A head page store first drops all earlier
 * pages and the whole cache. The single instance empties the table when created, and reset clears
 * table and cache together.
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
import com.pritanix.versyplus.database.dao.search.trending.SearchCategoriesTrendingDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.manager.search.BaseSearchDbManager;
import com.pritanix.versyplus.database.pojo.search.trending.SearchCategoriesTrendingDb;

import io.swagger.client.model.SearchSummaryResults;

import java.sql.SQLException;

public final class SearchCategoriesTrendingDbManager extends BaseSearchDbManager {
    /**
     * Taken from app resources during class initialization, which fails if
     * DatabaseVersyApplication.instance is not yet set.
     */
    private static final int SEARCH_CATEGORIES_TRENDING_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.search_categories_trending_cache_max_entries);
    
    /**
     * Every access synchronizes on this object, because store tasks touch it from pool threads
     * while reads come from callers.
     */
    private LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>> memCache;
    
    /**
     * Reached only through getInstance; failures here surface there as a DatabaseException.
     */
    private SearchCategoriesTrendingDbManager() throws SQLException, DatabaseException {
        super(new SearchCategoriesTrendingDao(DatabaseHelper.getInstance().getConnectionSource()));
        
        memCache = new LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>>(SEARCH_CATEGORIES_TRENDING_MEM_CACHE_MAX_ENTRIES);
        
        // Start with an empty table
        deleteAll();
    }
    
    /**
     * Convenience for the first page, whose start is ModelUtils.STREAM_SEQ_START.
     */
    public Pair<Long, LocalSearchSummaryResults> getHeadSearchCategoriesTrending() throws DatabaseException {
        return getSearchCategoriesTrending(ModelUtils.STREAM_SEQ_START);
    }

    /**
     * Returns the page at start from the cache or the table, or null if it was never stored. A
     * start that fails ModelUtils.isValidStreamSequenceStart throws before any lookup.
     */
    public Pair<Long, LocalSearchSummaryResults> getSearchCategoriesTrending(final long start) throws DatabaseException {
        if(!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }
        
        SearchCategoriesTrendingDb searchCategoriesTrendingDb = null;
        Pair<Long, LocalSearchSummaryResults> lastFetchedItem = null;
        // All keys share DEFAULT_QUERY, so pages differ only by start.
        CacheKey cacheKey = new CacheKey(DEFAULT_QUERY, start);
        
        synchronized (memCache) {
            if(memCache.containsKey(cacheKey)) {
                lastFetchedItem = memCache.get(cacheKey);
                return lastFetchedItem;
            }
        }
        
        try {
            searchCategoriesTrendingDb = (SearchCategoriesTrendingDb) dao.queryForId(SearchCategoriesTrendingDb.generateCompositeId(DEFAULT_QUERY, start));
            // An absent row returns here without touching the cache, so repeated lookups of a
            // missing page keep hitting the table.
            if(searchCategoriesTrendingDb == null) {
                return null;
            }
            L.d("Database-Versy", "SearchCategoriesTrendingDbManager.getSearchCategoriesTrending - retrieved searchCategoriesTrendingDb: " + searchCategoriesTrendingDb);
            
            long timestamp = searchCategoriesTrendingDb.getCachedTimestamp();
            // Results are kept in the row as JSON and parsed on each table read; cache hits skip
            // this parse.
            SearchSummaryResults searchSummaryResults = JSONUtils.jsonToObject(searchCategoriesTrendingDb.getSearchSummaryResults(), SearchSummaryResults.class);
            LocalSearchSummaryResults localSearchSummaryResults = new LocalSearchSummaryResults(searchCategoriesTrendingDb.getStart(), searchCategoriesTrendingDb.getPrevious(), searchCategoriesTrendingDb.getNext(), searchCategoriesTrendingDb.getNextState(), searchSummaryResults);
            lastFetchedItem = new Pair<Long, LocalSearchSummaryResults>(timestamp, localSearchSummaryResults);
            synchronized (memCache) {
                memCache.put(cacheKey, lastFetchedItem);
            }
        }
        catch(Exception e) {
            L.e("Database-Versy", "SearchCategoriesTrendingDbManager.getSearchCategoriesTrending - an error occurred retrieving SearchSummaryResults, start: " + start, e);
        }
        
        return lastFetchedItem;
    }
    
    /**
     * Clears the entire cache before deleting rows. A delete failure is logged and reported as a
     * count of zero.
     */
    public int deleteSearchCategoriesTrending() throws DatabaseException {
        int deleteCount = 0;
        synchronized (memCache) {
            memCache.clear();
        }
        try {
            deleteCount = ((SearchCategoriesTrendingDao) dao).deleteAllQuery(DEFAULT_QUERY);
            
        }
        catch(Exception e) {
            L.e("Database-Versy", "SearchCategoriesTrendingDbManager.deleteSearchCategoriesTrending - an error occurred deleting search categories trending", e);
        }
        return deleteCount;
    }
    
    /**
     * Returns without a callback when results are null. Otherwise the listener is told later,
     * through the handler, either of the stored page or of a persistence error.
     */
    public void storeSearchCategoriesTrendingPage(final SearchTrendingListener listener, final AsyncTaskId asyncTaskId, final SearchSummaryResults searchSummaryResults, final long start, final long previous) throws DatabaseException {
        if(searchSummaryResults == null) {
            return;
        }
        new BaseDbManager.AsyncDbTask() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
                    // a head page replaces all stored pages
                    if(isHeadId) {
                        int deletedIdsCount = ((SearchCategoriesTrendingDao) dao).deleteAllQuery(DEFAULT_QUERY);
                        L.i("Database-Versy", "SearchCategoriesTrendingDbManager.storeSearchCategoriesTrendingPage - delete all, count: " + deletedIdsCount);
                        
                        synchronized (memCache) {
                            memCache.clear();
                        }
                    }
                    
                    final String nextState = searchSummaryResults.getNextState();
                    // The next link is start plus one only when the results carry a next state.
                    // For example, start 5 with a next state yields 6, and no next state yields
                    // STREAM_NO_SEQ to end the list.
                    final long next = (nextState != null) ? start+1 : ModelUtils.STREAM_NO_SEQ;
                    SearchCategoriesTrendingDb searchCategoriesTrendingDb = new SearchCategoriesTrendingDb();
                    searchCategoriesTrendingDb.setId(SearchCategoriesTrendingDb.generateCompositeId(DEFAULT_QUERY, start));
                    searchCategoriesTrendingDb.setQuery(DEFAULT_QUERY);
                    searchCategoriesTrendingDb.setStart(start);
                    searchCategoriesTrendingDb.setPrevious(previous);
                    searchCategoriesTrendingDb.setNext(next);
                    searchCategoriesTrendingDb.setNextState(nextState);
                    searchCategoriesTrendingDb.setSearchSummaryResults(JSONUtils.objectToJSON(searchSummaryResults));
                    // Stamped with the store time, which later reads return as the pair's first
                    // value.
                    searchCategoriesTrendingDb.setCachedTimestamp(System.currentTimeMillis());
                    
                    L.d("Database-Versy", "SearchCategoriesTrendingDbManager.storeSearchCategoriesTrendingPage - stored searchCategoriesTrendingDb: " + searchCategoriesTrendingDb);
                    // Rows use the composite id of query and start, so storing the same start
                    // again replaces that row rather than adding one.
                    dao.createOrUpdate(searchCategoriesTrendingDb);
                    L.d("Database-Versy", "SearchCategoriesTrendingDbManager.storeSearchCategoriesTrendingPage - stored searchCategoriesTrendingDb count: " + getCount());
                    
                    // Removing the key after the write keeps the next read from serving the old
                    // cached page. Head stores skip this because the cache was cleared above.
                    if(!isHeadId) {
                        synchronized (memCache) {
                            memCache.remove(new CacheKey(DEFAULT_QUERY, start));
                        }
                    }
                    
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onSearchTrendingUpdated(asyncTaskId, SearchTrendingManager.TrendingSearchType.INTERESTS, new LocalSearchSummaryResults(start, previous, next, nextState, searchSummaryResults));
                        }
                        
                    });
                }
                catch(final Exception e) {
                    L.e("Database-Versy", "SearchCategoriesTrendingDbManager.storeSearchCategoriesTrendingPage - an error occurred storing SearchCategoriesTrendingDb", e);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
                        }
                        
                    });
                    return null;
                }
                return null;
            }
            
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Reports false when clearing the table fails, but still empties the cache.
     */
    @Override
    public boolean reset() {
        boolean reset = true;
        try {
            deleteAll();
        }
        catch(DatabaseException e) {
            L.e("Database-Versy", "SearchCategoriesTrendingDbManager.reset - an error occurred resetting", e);
            reset = false;
        }
        synchronized (memCache) {
            memCache.clear();
        }
        return reset;
    }
    
    /*
     * Static Methods
     */
    
    private static SearchCategoriesTrendingDbManager instance;
    /**
     * The single query value under which every trending row and cache key is filed.
     */
    private static final String DEFAULT_QUERY = "default_query";
    
    /**
     * Lazily builds the one instance under the class lock. A failed build leaves instance null, so
     * later calls retry.
     */
    public static synchronized SearchCategoriesTrendingDbManager getInstance() throws DatabaseException {
        if(instance == null) {
            try {
                instance = new SearchCategoriesTrendingDbManager();
            } 
            catch(Exception e) {
                throw new DatabaseException("Couldn't create SearchCategoriesTrendingDbManager", e);
            }
        }
        return instance;
    }
}

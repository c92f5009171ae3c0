/*
 * Keeps pages of category search results per query and start position in a database table, with a
 * bounded in-memory LRU cache of (stored timestamp, results) pairs in front of it. Reads check the
 * cache first, then the table, and fill the cache on a table hit. Writes run on the AsyncTask
 * thread pool, store the results as JSON and report back to a listener through the handler.
 * Storing a head page wipes every stored page for its query and the whole cache, so later pages
 * build on a fresh head. The single instance empties the table when created, and reset empties
 * both table and cache.
 */
package com.pritanix.versyplus.database.manager.search.entity;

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
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesListener;
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesManager;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.search.entity.SearchNewCategoriesDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.manager.search.BaseSearchDbManager;
import com.pritanix.versyplus.database.pojo.search.entity.SearchNewCategoriesDb;

import io.swagger.client.model.SearchSummaryResults;

import java.sql.SQLException;

public final class SearchNewCategoriesDbManager extends BaseSearchDbManager {
    /**
     * Read from app resources when the class initializes, so DatabaseVersyApplication.instance
     * must already be set before this class is first touched.
     */
    private static final int SEARCH_CATEGORIES_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.search_categories_cache_max_entries);
    
    /**
     * Guarded by synchronizing on itself, since reads come from callers' threads while stores
     * write from thread-pool threads.
     */
    private LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>> memCache;
    
    /**
     * Private so instances come only through getInstance; the DatabaseHelper connection must be
     * available or construction fails.
     */
    private SearchNewCategoriesDbManager() throws SQLException, DatabaseException {
        super(new SearchNewCategoriesDao(DatabaseHelper.getInstance().getConnectionSource()));
        
        memCache = new LRUCache<CacheKey, Pair<Long, LocalSearchSummaryResults>>(SEARCH_CATEGORIES_MEM_CACHE_MAX_ENTRIES);
        
        // Start with an empty table
        deleteAll();
    }

    /**
     * The head page is the page at ModelUtils.STREAM_SEQ_START.
     */
    public Pair<Long, LocalSearchSummaryResults> getHeadSearchNewCategories(String query) throws DatabaseException {
        return getSearchNewCategories(query, ModelUtils.STREAM_SEQ_START);
    }
    
    /**
     * Returns the cached or stored page for query and start, or null when none is stored. An empty
     * query is rejected as well as a null one, and start must pass
     * ModelUtils.isValidStreamSequenceStart.
     */
    public Pair<Long, LocalSearchSummaryResults> getSearchNewCategories(String query, final long start) throws DatabaseException {
        if(TextUtils.isEmpty(query)) {
            throw new DatabaseException("IllegalArgument: query can not be null");
        }
        if(!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }
        
        SearchNewCategoriesDb searchNewCategoriesDb = null;
        Pair<Long, LocalSearchSummaryResults> lastFetchedItem = null;
        // A new key is built on each call, so cache hits rely on CacheKey equality over query and
        // start.
        CacheKey cacheKey = new CacheKey(query, start);
        
        synchronized (memCache) {
            if(memCache.containsKey(cacheKey)) {
                lastFetchedItem = memCache.get(cacheKey);
                return lastFetchedItem;
            }
        }
        
        try {
            searchNewCategoriesDb = (SearchNewCategoriesDb) dao.queryForId(SearchNewCategoriesDb.generateCompositeId(query, start));
            // Misses are not cached, so each later call for an absent page queries the table
            // again.
            if(searchNewCategoriesDb == null) {
                return null;
            }
            L.d("Database-Versy", "SearchNewCategoriesDbManager.getSearchNewCategories - retrieved searchNewCategoriesDb: " + searchNewCategoriesDb);
            
            // The timestamp is the time the page was stored, which lets callers judge how old it
            // is.
            long timestamp = searchNewCategoriesDb.getCachedTimestamp();
            SearchSummaryResults searchSummaryResults = JSONUtils.jsonToObject(searchNewCategoriesDb.getSearchSummaryResults(), SearchSummaryResults.class);
            LocalSearchSummaryResults localSearchSummaryResults = new LocalSearchSummaryResults(searchNewCategoriesDb.getStart(), searchNewCategoriesDb.getPrevious(), searchNewCategoriesDb.getNext(), searchNewCategoriesDb.getNextState(), searchSummaryResults);
            lastFetchedItem = new Pair<Long, LocalSearchSummaryResults>(timestamp, localSearchSummaryResults);
            synchronized (memCache) {
                memCache.put(cacheKey, lastFetchedItem);
            }
        }
        catch(Exception e) {
            L.e("Database-Versy", "SearchNewCategoriesDbManager.getSearchNewCategories - an error occurred retrieving SearchSummaryResults, query: " + query + ", start: " + start, e);
        }
        
        return lastFetchedItem;
    }
    
    /**
     * A null query deletes nothing and leaves the cache intact. Otherwise the whole cache is
     * cleared, including entries for other queries, before the query's rows are deleted. A table
     * failure is logged and counted as zero deletions.
     */
    public int deleteSearchNewCategories(String query) throws DatabaseException {
        int deleteCount = 0;
        if(query == null) {
            return deleteCount;
        }
        synchronized (memCache) {
            memCache.clear();
        }
        try {
            deleteCount = ((SearchNewCategoriesDao) dao).deleteAllQuery(query);
            
        }
        catch(Exception e) {
            L.e("Database-Versy", "SearchNewCategoriesDbManager.deleteSearchNewCategories - an error occurred deleting search categories", e);
        }
        return deleteCount;
    }
    
    /**
     * Null results return at once with no listener callback. Otherwise the write happens off the
     * calling thread, and the listener hears of success or failure only later through the handler.
     */
    public void storeSearchNewCategoriesPage(final SearchEntitiesListener listener, final AsyncTaskId asyncTaskId, final SearchSummaryResults searchSummaryResults, final String query, final long start, final long previous) throws DatabaseException {
        if(searchSummaryResults == null) {
            return;
        }
        new BaseDbManager.AsyncDbTask() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
                    // a head page replaces all stored pages for this query
                    if(isHeadId) {
                        int deletedIdsCount = ((SearchNewCategoriesDao) dao).deleteAllQuery(query);
                        L.i("Database-Versy", "SearchNewCategoriesDbManager.storeSearchNewCategoriesPage - delete all for query: " + query+ ", count: " + deletedIdsCount);
                        
                        synchronized (memCache) {
                            memCache.clear();
                        }
                    }
                    
                    final String nextState = searchSummaryResults.getNextState();
                    // For example, a page at start 3 whose results carry a next state links to
                    // page 4; without a next state it gets STREAM_NO_SEQ, marking the last page.
                    final long next = (nextState != null) ? start+1 : ModelUtils.STREAM_NO_SEQ;
                    SearchNewCategoriesDb searchNewCategoriesDb = new SearchNewCategoriesDb();
                    // createOrUpdate on this composite id means storing the same query and start
                    // twice overwrites the earlier row.
                    searchNewCategoriesDb.setId(SearchNewCategoriesDb.generateCompositeId(query, start));
                    searchNewCategoriesDb.setQuery(query);
                    searchNewCategoriesDb.setStart(start);
                    searchNewCategoriesDb.setPrevious(previous);
                    searchNewCategoriesDb.setNext(next);
                    searchNewCategoriesDb.setNextState(nextState);
                    searchNewCategoriesDb.setSearchSummaryResults(JSONUtils.objectToJSON(searchSummaryResults));
                    searchNewCategoriesDb.setCachedTimestamp(System.currentTimeMillis());
                    
                    L.d("Database-Versy", "SearchNewCategoriesDbManager.storeSearchNewCategoriesPage - stored searchNewCategoriesDb: " + searchNewCategoriesDb);
                    dao.createOrUpdate(searchNewCategoriesDb);
                    L.d("Database-Versy", "SearchNewCategoriesDbManager.storeSearchNewCategoriesPage - stored searchNewCategoriesDb count: " + getCount());
                    
                    // After a head store the cache is already empty. For other pages only this key
                    // is dropped, so the next read reloads the new row instead of a stale cached
                    // one.
                    if(!isHeadId) {
                        synchronized (memCache) {
                            memCache.remove(new CacheKey(query, start));
                        }
                    }
                    
                    // The listener receives the values just built rather than a re-read of the
                    // row.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onSearchEntitiesUpdated(asyncTaskId, SearchEntitiesManager.EntitySearchType.NEW_INTERESTS, new LocalSearchSummaryResults(start, previous, next, nextState, searchSummaryResults));
                        }
                        
                    });
                }
                catch(final Exception e) {
                    L.e("Database-Versy", "SearchNewCategoriesDbManager.storeSearchNewCategoriesPage - an error occurred storing SearchNewCategoriesDb", e);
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
     * Returns false only when the table delete fails; the cache is cleared either way.
     */
    @Override
    public boolean reset() {
        boolean reset = true;
        try {
            deleteAll();
        }
        catch(DatabaseException e) {
            L.e("Database-Versy", "SearchNewCategoriesDbManager.reset - an error occurred resetting", e);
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
    
    private static SearchNewCategoriesDbManager instance;
    
    /**
     * Creates the instance lazily under the class lock. If construction fails, the exception is
     * wrapped and instance stays null, so the next call tries again.
     */
    public static synchronized SearchNewCategoriesDbManager getInstance() throws DatabaseException {
        if(instance == null) {
            try {
                instance = new SearchNewCategoriesDbManager();
            } 
            catch(Exception e) {
                throw new DatabaseException("Couldn't create SearchNewCategoriesDbManager", e);
            }
        }
        return instance;
    }
}

/*
 * Caches paged tag-search content results in a database table keyed by query and page start, with
 * an in-memory LRU cache in front of the table. Reads check the memory cache first and then the
 * table, and every hit passes through the delta manager so that pending changes are laid over the
 * stored page before it is returned. Writes run on the thread-pool executor, and listener
 * callbacks are posted through the handler. Storing the head page first deletes every row for that
 * query and clears the whole memory cache. The single instance is built lazily by getInstance, and
 * building it empties the table, so stored pages do not survive into a new instance.
 */
package com.pritanix.versyplus.database.manager.search.content;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.common.util.LRUCache;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.search.content.TagContentListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.search.content.SearchContentByTagDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.delta.DeltaDbManager;
import com.pritanix.versyplus.database.manager.search.BaseSearchDbManager;
import com.pritanix.versyplus.database.pojo.search.content.SearchContentByTagDb;

import io.swagger.client.model.SearchContentResults;

import java.sql.SQLException;

public final class SearchContentByTagDbManager extends BaseSearchDbManager {

    private static final String TAG = "Database-Versy";
    /**
     * Read once at class load from the application's resources, so the application instance must
     * exist before this class is first used; it bounds how many (query, start) pages stay in
     * memory.
     */
    private static final int TAG_CONTENT_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.tag_content_mem_cache_max_entries);
    /**
     * Created lazily and guarded by the class lock in getInstance.
     */
    private static SearchContentByTagDbManager instance;

    private DeltaDbManager deltaDbManager;
    /**
     * Maps a (query, start) page to its stored timestamp and its raw results as read from the
     * table, before any deltas are applied; every access synchronizes on this object because reads
     * come from caller threads and writes come from background tasks.
     */
    private LRUCache<CacheKey, Pair<Long, LocalSearchContentResults>> memCache;

    private SearchContentByTagDbManager() throws SQLException, DatabaseException {
        super(new SearchContentByTagDao(DatabaseHelper.getInstance().getConnectionSource()));

        deltaDbManager = DeltaDbManager.getInstance();
        memCache = new LRUCache<CacheKey, Pair<Long, LocalSearchContentResults>>(TAG_CONTENT_MEM_CACHE_MAX_ENTRIES);

        // Empties the table at construction, so a new instance starts with no rows as well as an
        // empty cache.
        deleteAll();
    }


    /**
     * Shortcut for the first page of a query's stream.
     */
    public Pair<Long, LocalSearchContentResults> getHeadTagContent(String query) throws DatabaseException {
        return getTagContent(query, ModelUtils.STREAM_SEQ_START);
    }

    /**
     * Returns the stored timestamp and page for (query, start), or null when no row exists or
     * reading it fails; an empty query or a start that ModelUtils rejects throws instead. The
     * timestamp is the wall-clock milliseconds recorded when the page was stored.
     */
    public Pair<Long, LocalSearchContentResults> getTagContent(String query, long start) throws DatabaseException {
        if(TextUtils.isEmpty(query)) {
            throw new DatabaseException("IllegalArgument: query can not be null");
        }
        if(!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }

        Pair<Long, LocalSearchContentResults> result = null;

        CacheKey cacheKey = new CacheKey(query, start);
        // On a cache hit the cached pair still holds raw results, so deltas are applied on each
        // return rather than once at insert time.
        synchronized(memCache) {
            if(memCache.containsKey(cacheKey)) {
                Pair<Long, LocalSearchContentResults> cachedResult = memCache.get(cacheKey);
                return new Pair<Long, LocalSearchContentResults>(cachedResult.first,
                        deltaDbManager.applySearchContentResultsDeltas(cachedResult.first, cachedResult.second));
            }
        }

        try {
            // The row id combines query and start, and is the same id that
            // storeSearchContentByTagPage writes.
            SearchContentByTagDb searchContentByTagDb = (SearchContentByTagDb) dao.queryForId(SearchContentByTagDb.generateCompositeId(query, start));
            if(searchContentByTagDb == null) {
                return null;
            }
            L.d(TAG, "SearchContentByTagDbManager.getSearchContentByTag - retrieved searchContentByTagDb: " + searchContentByTagDb);

            long cachedTimestamp = searchContentByTagDb.getCachedTimestamp();
            SearchContentResults searchContentResults = JSONUtils.jsonToObject(searchContentByTagDb.getSearchContentResults(), SearchContentResults.class);
            // Rebuilds the paging links from the stored columns, so a page read back carries the
            // start, previous, next and nextState it was saved with.
            LocalSearchContentResults localSearchContentResults = new LocalSearchContentResults(searchContentByTagDb.getStart(), searchContentByTagDb.getPrevious(), searchContentByTagDb.getNext(), searchContentByTagDb.getNextState(), searchContentResults);
            result = new Pair<Long, LocalSearchContentResults>(cachedTimestamp, localSearchContentResults);


            // Only the raw pair is cached; deltas are applied below on the way out.
            synchronized(memCache) {
                // Add it to the cache
                memCache.put(cacheKey, result);
            }
        } catch (Exception e) {
            // Query and JSON parsing failures are logged and swallowed, leaving result null, so
            // the caller sees the same null as for a missing row.
            L.e(TAG, "SearchContentByTagDbManager.getSearchContentByTag - an error occurred retrieving SearchContentResults, query: " + query +
                    ", start: " + start, e);
        }

        if(result == null) {
            return null;
        }

        return new Pair<Long, LocalSearchContentResults>(result.first,
                deltaDbManager.applySearchContentResultsDeltas(result.first, result.second));
    }

    /**
     * Deletes every stored page for the query and returns the DAO's row count, or 0 when query is
     * null or deletion fails. The whole memory cache is cleared, so pages of other queries are
     * simply reloaded from the table on their next read.
     */
    public int deleteTagContent(String query) throws DatabaseException {
        int num = 0;

        if(query != null) {
            synchronized (memCache) {
                // Just completely clear the cache
                memCache.clear();
            }

            try {
                SearchContentByTagDao tagDao = (SearchContentByTagDao) dao;
                num = tagDao.deleteAllQuery(query);
            } catch (Exception e) {
                L.e(TAG, "SearchContentByTagDbManager.deleteSearchContentByTag - an error occurred deleting search content by tag", e);
            }
        }

        return num;
    }

    /**
     * Stores one page in the background and reports the outcome to the listener on the handler. A
     * null results object returns at once and fires no callback at all.
     */
    public void storeSearchContentByTagPage(
            final TagContentListener listener, final AsyncTaskId asyncTaskId, final SearchContentResults searchContentResults,
            final String query, final long start, final long previous) throws DatabaseException {
        // Don't waste time storing null
        if(searchContentResults == null) {
            return;
        }

        new AsyncDbTask() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // If this will affect the head of the stream, then we should delete all entries for this query
                    boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
                    if(isHeadId) {
                        SearchContentByTagDao tagDao = (SearchContentByTagDao) dao;
                        int num = tagDao.deleteAllQuery(query);
                        L.i(TAG, "SearchContentByTagDbManager.storeSearchContentByTagPage - delete all for query: " + query + ", count: " + num);

                        // Just completely clear the cache
                        synchronized(memCache) {
                            memCache.clear();
                        }
                    }

                    // Create the record
                    final String nextState = searchContentResults.getNextState();
                    // Next points to the following sequence only when a continuation state is
                    // present; for example, start 3 with a non-null nextState stores next 4, while
                    // a null nextState stores STREAM_NO_SEQ.
                    final long next = (nextState != null) ? (start + 1) : ModelUtils.STREAM_NO_SEQ;
                    SearchContentByTagDb searchContentByTagDb = new SearchContentByTagDb();
                    searchContentByTagDb.setId(SearchContentByTagDb.generateCompositeId(query, start));
                    searchContentByTagDb.setQuery(query);
                    searchContentByTagDb.setStart(start);
                    searchContentByTagDb.setPrevious(previous);
                    searchContentByTagDb.setNext(next);
                    searchContentByTagDb.setNextState(nextState);
                    searchContentByTagDb.setSearchContentResults(JSONUtils.objectToJSON(searchContentResults));
                    // Wall-clock milliseconds of this write; getTagContent returns it as the first
                    // value of its pair.
                    searchContentByTagDb.setCachedTimestamp(System.currentTimeMillis());

                    L.d(TAG, "SearchContentByTagDbManager.storeSearchContentByTagPage - stored searchContentByTagDb: " + searchContentByTagDb);
                    // createOrUpdate keys on the composite id, so storing the same (query, start)
                    // again overwrites the earlier row.
                    dao.createOrUpdate(searchContentByTagDb);
                    L.d(TAG, "SearchContentByTagDbManager.storeSearchContentByTagPage - stored searchContentByTagDb count: " + getCount());

                    // Once the item is stored, remove the item from the LRU cache in the background (if it wasn't the head since we handled that
                    //  already by clearing the cache completely)
                    if(!isHeadId) {
                        synchronized(memCache) {
                            // Remove it from the cache
                            memCache.remove(new CacheKey(query, start));
                        }
                    }

                    // The listener receives the stored results directly, without deltas applied,
                    // on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTagContentUpdated(asyncTaskId, new LocalSearchContentResults(start, previous, next, nextState, searchContentResults));
                        }
                    });
                }
                catch (final Exception e) {
                    L.e(TAG, "SearchContentByTagDbManager.storeSearchContentByTagPage - an error occurred storing SearchContentByTagDb", e);
                    // A failure in deletion, serialization or writing is reported as a persistence
                    // error, so each stored page produces exactly one of the two callbacks.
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
     * Clears both the table and the memory cache; returns false only when deleteAll throws, and
     * the cache is cleared in that case too.
     */
    @Override
    public boolean reset() {
        boolean success = true;
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e(TAG, "SearchContentByTagDbManager.reset - an error occurred resetting", e);
            success = false;
        }
        synchronized (memCache) {
            memCache.clear();
        }
        return success;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; a failed construction
     * is wrapped in DatabaseException and leaves instance null, so a later call tries again.
     */
    public static synchronized SearchContentByTagDbManager getInstance() throws DatabaseException {
        if(instance == null) {
            try {
                instance = new SearchContentByTagDbManager();
            }
            catch (Exception e) {
                throw new DatabaseException("Couldn't create SearchContentByTagDbManager", e);
            }
        }

        return instance;
    }
}

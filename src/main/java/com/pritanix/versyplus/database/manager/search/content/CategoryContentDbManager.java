/*
 * Stores pages of content search results per category id in a database table and a bounded LRU
 * memory cache, and applies pending deltas from DeltaDbManager on every read. The memory cache
 * holds results as loaded from the database, and each returned page is a new pair of the cached
 * timestamp and the delta-applied results. Writes run on the AsyncTask thread pool. A head page
 * replaces all rows for its category, records its polling URI in the poll-token map and notifies
 * UserCategoryDbManager, then the listener is called through handler. The poll-token map lives in
 * memory and is written back to preferences as JSON on each change.
 */
package com.pritanix.versyplus.database.manager.search.content;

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
import com.pritanix.versyplus.common.model.LocalSearchContentResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.CategoryContentListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.search.content.SearchContentByCategoryDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.delta.DeltaDbManager;
import com.pritanix.versyplus.database.manager.category.UserCategoryDbManager;
import com.pritanix.versyplus.database.manager.search.BaseSearchDbManager;
import com.pritanix.versyplus.database.pojo.search.content.SearchContentByCategoryDb;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.SearchContentResults;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Singleton reached through getInstance. The inherited dao field holds a
 * SearchContentByCategoryDao and is cast wherever the per-category delete is needed.
 */
public final class CategoryContentDbManager extends BaseSearchDbManager {

    private static CategoryContentDbManager instance;
    /**
     * Read from application resources at class initialization, so
     * DatabaseVersyApplication.instance must be set before this class is first used.
     */
    private static final int CATEGORY_CONTENT_MEM_CACHE_MAX_ENTRIES =
            DatabaseVersyApplication.instance.getResources()
                    .getInteger(R.integer.category_content_mem_cache_max_entries);

    /**
     * Supplies applySearchContentResultsDeltas, which turns a stored page and its timestamp into
     * the page returned to callers.
     */
    private DeltaDbManager deltaDbManager;
    /**
     * Keyed by category id plus page start. The value pairs the row's cached timestamp with the
     * results as loaded, before deltas.
     */
    private LRUCache<CacheKey, Pair<Long, LocalSearchContentResults>> memCache;

    /**
     * The poll-token map is held in memory and written back as JSON to preferences whenever it
     * changes. Changes and writes are synchronized on the map, as it is changed on pool threads.
     */
    private HashMap<String, String> pollTokenMap;

    /**
     * Loads the poll-token map from preferences. If none is stored or parsing throws, the map
     * stays empty and the error is only logged.
     */
    private CategoryContentDbManager() throws SQLException, DatabaseException {
        super(new SearchContentByCategoryDao(DatabaseHelper.getInstance().getConnectionSource()));
        this.deltaDbManager = DeltaDbManager.getInstance();
        this.memCache = new LRUCache<>(CATEGORY_CONTENT_MEM_CACHE_MAX_ENTRIES);

        pollTokenMap = new HashMap<>();

        try {
            String json = PreferenceUtils.getUserCategoriesPollTokenMap();
            if (json != null) {
                // Parsed with HashMap.class, so the entry types are whatever the JSON parser
                // produces for the stored object.
                pollTokenMap = JSONUtils.jsonToObject(json, HashMap.class);
            }
        } catch (Exception e) {
            L.e("Common-Versy", "CategoryContentDbManager.constructor - an error occurred retrieving poll token map", e);
        }
    }

    /**
     * Returns the polling URI recorded with the category's last stored head page, or null if none
     * is recorded.
     */
    public String getPollToken(String categoryId) throws DatabaseException {
        return pollTokenMap.get(categoryId);
    }

    /**
     * The head page is the one at STREAM_SEQ_START; returns null when nothing is stored for the
     * category.
     */
    public Pair<Long, LocalSearchContentResults> getHeadCategoryContent(String categoryId) throws DatabaseException {
        return getCategoryContent(categoryId, ModelUtils.STREAM_SEQ_START);
    }

    /**
     * Returns (cached timestamp, results with deltas applied), or null on a miss or a read
     * failure. A null or empty id and an invalid start throw.
     */
    public Pair<Long, LocalSearchContentResults> getCategoryContent(String categoryId, long start) throws DatabaseException {
        if (TextUtils.isEmpty(categoryId)) {
            throw new DatabaseException("IllegalArgument: categoryId can not be null");
        }
        if (!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }

        CacheKey cacheKey = new CacheKey(categoryId, start);
        // Even if we get hit, I'm returning a copy for modification.
        Pair<Long, LocalSearchContentResults> searchContentResults = null;

        synchronized (memCache) {
            if (memCache.containsKey(cacheKey)) {
                Pair<Long, LocalSearchContentResults> content = memCache.get(cacheKey);
                // Deltas are applied while the cache lock is held. A new Pair carries the cached
                // timestamp and the delta-applied results.
                LocalSearchContentResults deltaContent = deltaDbManager.applySearchContentResultsDeltas(content.first, content.second);
                return new Pair<>(content.first, deltaContent);
            }
        }

        try {
            // The row id comes from the category id and start, the same two values as cacheKey.
            SearchContentByCategoryDb searchContentByCategoryDb = (SearchContentByCategoryDb) dao.queryForId(SearchContentByCategoryDb.generateCompositeId(categoryId, start));
            if (searchContentByCategoryDb == null) {
                return null;
            }
            L.d("Database-Versy", "CategoryContentDbManager.getCategoryContent - retrieved searchContentByCategoryDb: " + searchContentByCategoryDb);

            long timestamp = searchContentByCategoryDb.getCachedTimestamp();
            SearchContentResults json = JSONUtils.jsonToObject(searchContentByCategoryDb.getSearchContentResults(), SearchContentResults.class);
            LocalSearchContentResults result =
                    new LocalSearchContentResults(
                            searchContentByCategoryDb.getStart(),
                            searchContentByCategoryDb.getPrevious(),
                            searchContentByCategoryDb.getNext(),
                            searchContentByCategoryDb.getNextState(),
                            json
                    );
            searchContentResults = new Pair<>(timestamp, result);
            synchronized (memCache) {
                // The results are cached before deltas are applied, so deltas recorded later are
                // still applied on subsequent hits.
                memCache.put(cacheKey, searchContentResults);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed. When the load or parse failed,
            // searchContentResults is still null and the check below returns a miss.
            L.e("Database-Versy", "CategoryContentDbManager.getCategoryContent - an error occurred retrieving SearchContentResults, categoryId: " + categoryId + ", start: " + start, e);
        }

        if (searchContentResults == null) {
            return null;
        }
        // Deltas are applied against the row's cached timestamp, the same value returned as first.
        return new Pair<>(searchContentResults.first,
                deltaDbManager.applySearchContentResultsDeltas(searchContentResults.first, searchContentResults.second));
    }

    /**
     * Clears the memory cache, removes the category's poll token and saves the map, then deletes
     * the category's rows. Returns the DAO's delete count, or 0 for a null id or a failing delete.
     */
    public int deleteCategoryContent(String categoryId) throws DatabaseException {
        if (categoryId == null) {
            return 0;
        }
        synchronized (memCache) {
            memCache.clear();
        }
        // The map is changed and serialized under its own lock, the same lock the head store below
        // takes before it changes the map.
        synchronized (pollTokenMap) {
            pollTokenMap.remove(categoryId);
            try {
                String json = JSONUtils.objectToJSON(pollTokenMap);
                PreferenceUtils.setUserCategoriesPollTokenMap(json);
            } catch (Exception e) {
                L.e("Database-Versy", "CategoryContentDbManager.deleteCategoryContent - an error occurred storing poll token map", e);
            }
        }
        try {
            return ((SearchContentByCategoryDao) this.dao).deleteAllQuery(categoryId);
        } catch (Exception e) {
            L.e("Database-Versy", "CategoryContentDbManager.deleteCategoryContent - an error occurred deleting search content by category", e);
        }
        return 0;
    }

    /**
     * Stores one page in the background; a null result set is ignored and no callback happens.
     * order is not stored; it is only handed back to the listener with the page.
     */
    public void storeCategoryContentPage(final CategoryContentListener listener,
                                         final AsyncTaskId asyncTaskId,
                                         final SearchContentResults searchContentResults,
                                         final String categoryId,
                                         final long start,
                                         final long previous,
                                         final String order) throws DatabaseException {
        if (searchContentResults != null) {
            // Storage in background
            new AsyncDbTask() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
                        // Update existing values or insert new values
                        // Only delete all on head discovered entry
                        if (isHeadId) {
                            // The delete runs before the new head row is written, so the new row
                            // survives while every older page of the category is removed.
                            int deleteCount = ((SearchContentByCategoryDao) dao).deleteAllQuery(categoryId);
                            L.i("Database-Versy", "CategoryContentDbManager.storeCategoryContentPage - delete all for categoryId: " + categoryId + ", count: " + deleteCount);

                            synchronized (memCache) {
                                memCache.clear();
                            }
                            // Each head page replaces the category's poll token with that page's
                            // polling URI and writes the map to preferences at once. A failed
                            // write leaves the in-memory change in place.
                            synchronized (pollTokenMap) {
                                pollTokenMap.put(categoryId, searchContentResults.getPollingURI());
                                try {
                                    String json = JSONUtils.objectToJSON(pollTokenMap);
                                    PreferenceUtils.setUserCategoriesPollTokenMap(json);
                                } catch (Exception e) {
                                    L.e("Database-Versy", "CategoryContentDbManager.storeCategoryContentPage - an error occurred storing poll token map", e);
                                }
                            }
                        }
                        final String nextState = searchContentResults.getNextState();
                        // For example, start 4 with a next state gives next 5, while no next state
                        // gives STREAM_NO_SEQ, marking the last page.
                        final long nextSeq = nextState != null ? start + 1L : ModelUtils.STREAM_NO_SEQ;
                        SearchContentByCategoryDb searchContentByCategoryDb = new SearchContentByCategoryDb();
                        searchContentByCategoryDb.setId(SearchContentByCategoryDb.generateCompositeId(categoryId, start));
                        searchContentByCategoryDb.setQuery(categoryId);
                        searchContentByCategoryDb.setStart(start);
                        searchContentByCategoryDb.setPrevious(previous);
                        searchContentByCategoryDb.setNext(nextSeq);
                        searchContentByCategoryDb.setNextState(nextState);
                        searchContentByCategoryDb.setSearchContentResults(JSONUtils.objectToJSON(searchContentResults));
                        // This write time is the timestamp that later reads pass to
                        // applySearchContentResultsDeltas.
                        searchContentByCategoryDb.setCachedTimestamp(System.currentTimeMillis());
                        L.d("Database-Versy", "CategoryContentDbManager.storeCategoryContentPage - stored searchContentByCategoryDb: " + searchContentByCategoryDb);
                        // Insert-or-update by composite id, so storing the same category and start
                        // again replaces the earlier row.
                        dao.createOrUpdate(searchContentByCategoryDb);
                        L.d("Database-Versy", "CategoryContentDbManager.storeCategoryContentPage - stored searchContentByCategoryDb count: " + getCount());

                        // For a later page, only its own key is dropped so the next read reloads
                        // the new row; the head case cleared the whole cache before the write.
                        if (!isHeadId) {
                            synchronized (memCache) {
                                memCache.remove(new CacheKey(categoryId, start));
                            }
                        }

                        // Runs only after the head row is written, so UserCategoryDbManager hears
                        // of a refresh only once the new head content is stored.
                        if (isHeadId) {
                            UserCategoryDbManager.getInstance().notifyRefreshedFromHead(categoryId);
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCategoryContentUpdated(asyncTaskId,
                                        new LocalSearchContentResults(start,
                                                previous, nextSeq, nextState, searchContentResults),
                                        order);
                            }
                        });
                    } catch (final Exception e) {
                        // Any failure, including one in the head delete or the notification,
                        // reaches the listener as DATABASE_PERSISTENCE_ERROR; earlier deletes are
                        // not undone.
                        L.e("Database-Versy", "CategoryContentDbManager.storeCategoryContentPage - an error occurred storing SearchContentByCategoryDb", e);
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

    /**
     * Takes the category object from the head page as getHeadCategoryContent returns it, with
     * deltas applied. Returns null for an empty id or when no head page is stored.
     */
    public ICategory getCachedCategory(String categoryId) throws DatabaseException {
        ICategory category = null;
        if (!TextUtils.isEmpty(categoryId)) {
            Pair<Long, LocalSearchContentResults> result = getHeadCategoryContent(categoryId);
            if (result != null) {
                LocalSearchContentResults individualResult = result.second;
                SearchContentResults searchContentResults = individualResult.getSearchContentResults();
                category = searchContentResults.getCategory();
            }
        }
        return category;
    }

    /**
     * Empties both levels. The memory cache is cleared even when deleteAll fails; the returned
     * flag reflects only the database part, and the poll-token map is left as is.
     */
    @Override
    public boolean reset() {
        boolean success = true;

        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "CategoryContentDbManager.reset - an error occurred resetting", e);
            success = false;
        }

        // clear memcache
        synchronized (memCache) {
            memCache.clear();
        }
        return success;
    }

    /**
     * Lazily creates the singleton under the class lock. Any construction failure is wrapped in a
     * DatabaseException and leaves instance null, so the next call tries again.
     */
    public static synchronized CategoryContentDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new CategoryContentDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create CategoryContentDbManager", e);
            }
        }
        return instance;
    }
}

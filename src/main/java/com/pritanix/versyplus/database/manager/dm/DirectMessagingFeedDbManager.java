/*
 * Keeps pages of each user's direct-messaging feed in a table, fronted by an in-memory LRU cache
 * keyed by user id and page start, plus a map of each user's latest poll token. Reads check the
 * cache, then the table, and every returned page is passed through the delta manager first. Writes
 * run on the shared thread pool. Storing the head page wipes that user's rows, the whole cache and
 * the poll token entry, then tells the users manager the feed was refreshed. Results and errors
 * reach the listener through the handler, and every stored row is deleted when the singleton is
 * first built.
 */
package com.pritanix.versyplus.database.manager.dm;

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
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.content.feed.DirectMessagingFeedListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.dm.DirectMessagingFeedDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.delta.DeltaDbManager;
import com.pritanix.versyplus.database.manager.BaseContentDbManager;
import com.pritanix.versyplus.database.pojo.content.ContentFeedDb;
import com.pritanix.versyplus.database.pojo.dm.DirectMessagingFeedDb;

import io.swagger.client.model.IUserFeedPage;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DirectMessagingFeedDbManager extends BaseContentDbManager {

    private static DirectMessagingFeedDbManager instance;
    /**
     * Capacity comes from an integer resource, so the application instance must already exist when
     * this class is loaded.
     */
    private static final int DM_FEED_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.dm_feed_mem_cache_max_entries);

    private DeltaDbManager deltaDbManager = DeltaDbManager.getInstance();
    /**
     * Values pair the cached timestamp in milliseconds with the page as read from the table,
     * before any deltas are applied.
     */
    private LRUCache<CacheKey, Pair<Long, LocalIUserFeedPage>> memCache;
    /**
     * Maps user id to the polling URI of that user's last stored head page; synchronized because
     * it is written on pool threads and read by callers on other threads.
     */
    private Map<String, String> pollTokenMap;

    // private constructor
    private DirectMessagingFeedDbManager() throws SQLException, DatabaseException {
        // Failures building the connection source or DAO propagate out, and getInstance wraps them
        // into a DatabaseException.
        super(new DirectMessagingFeedDao(DatabaseHelper.getInstance().getConnectionSource()));
        memCache = new LRUCache<CacheKey, Pair<Long, LocalIUserFeedPage>>(DM_FEED_MEM_CACHE_MAX_ENTRIES);
        pollTokenMap = Collections.synchronizedMap(new HashMap<String, String>());

        // on initialization, delete all DM feed data
        deleteAll();
    }

    /**
     * Returns null for a user whose head page has not been stored since start-up, or whose token
     * deleteDMFeed removed.
     */
    public String getPollToken(String userId) throws DatabaseException {
        return pollTokenMap.get(userId);
    }

    /**
     * Shortcut for the first page of the feed, the one that starts at ModelUtils.FEED_SEQ_START.
     */
    public Pair<Long, LocalIUserFeedPage> getHeadDMFeed(String userId) throws DatabaseException {
        return getDMFeed(userId, ModelUtils.FEED_SEQ_START);
    }

    /**
     * Both argument checks throw before any lookup. Returns null when the page is neither cached
     * nor stored, or when reading or parsing the row fails, since those errors are only logged.
     */
    public Pair<Long, LocalIUserFeedPage> getDMFeed(String userId, long start) throws DatabaseException {
        if (TextUtils.isEmpty(userId)) {
            throw new DatabaseException("IllegalArgument: userId can not be null");
        }

        if (!ModelUtils.isValidFeedSequenceRange(start)) {
            throw new DatabaseException("IllegalArgument: start must be between range FEED_SEQ_START and FEED_SEQ_END");
        }

        Pair<Long, LocalIUserFeedPage> pair = null;
        CacheKey cacheKey = new CacheKey(userId, start);

        // The lock covers only the cache check; the database read below runs unlocked, so two
        // threads that miss together may both read the row and put equivalent entries.
        synchronized (memCache) {
            // check memory cache first
            if (memCache.containsKey(cacheKey)) {
                Pair<Long, LocalIUserFeedPage> cachePair = memCache.get(cacheKey);
                return new Pair<Long, LocalIUserFeedPage>(
                        cachePair.first, deltaDbManager.applyContentFeedDeltas(cachePair.first, cachePair.second));
            }
        }

        // not in memory cache, check db
        try {
            // The row id combines user id and start, so each user has at most one row per start
            // value.
            DirectMessagingFeedDb directMessagingFeedDb = (DirectMessagingFeedDb) dao.queryForId(DirectMessagingFeedDb.generateCompositeId(userId, start));
            if (directMessagingFeedDb == null) {
                return null; // no caching of native null objects anywhere
            }

            L.d("Database-Versy", "DirectMessagingFeedDbManager.getDMFeed - retrieved directMessagingFeedDb: " + directMessagingFeedDb);

            // The stored write time, not the read time, becomes the pair's first value and goes
            // into the cache.
            long timestamp = directMessagingFeedDb.getCachedTimestamp();
            // The page body is kept as JSON text and parsed on every cache miss; a parse failure
            // lands in the catch below and the method returns null.
            IUserFeedPage iUserFeedPage = JSONUtils.jsonToObject(directMessagingFeedDb.getIContentPage(), IUserFeedPage.class);
            LocalIUserFeedPage localIUserFeedPage = new LocalIUserFeedPage(
                    directMessagingFeedDb.getStart(), directMessagingFeedDb.getPrevious(), directMessagingFeedDb.getNext(), iUserFeedPage);
            pair = new Pair<Long, LocalIUserFeedPage>(timestamp, localIUserFeedPage);
            synchronized (memCache) {
                memCache.put(cacheKey, pair);
            }
        } catch (Exception e) {
            L.e("Database-Versy", "DirectMessagingFeedDbManager.getDMFeed - an error occurred retrieving DirectMessagingFeedDb, userId: " + userId + ", start: " + start, e);
        }

        // Null here only after the catch above, since a missing row has already returned.
        if (pair == null) {
            return null;
        }

        // apply any content deltas to the stored page
        return new Pair<Long, LocalIUserFeedPage>(pair.first, deltaDbManager.applyContentFeedDeltas(pair.first, pair.second));
    }

    /**
     * Returns the number of rows deleted, or 0 for a null id or a failed delete. Clears every
     * user's cached pages, not only this user's, and drops this user's poll token.
     */
    public int deleteDMFeed(String userId) throws DatabaseException {
        int count = 0;
        if (userId == null) {
            return count;
        }

        synchronized (memCache) {
            memCache.clear();
        }

        pollTokenMap.remove(userId);
        try {
            count = ((DirectMessagingFeedDao) dao).deleteAllUserId(userId);
        } catch (Exception e) {
            L.e("Database-Versy", "DirectMessagingFeedDbManager.deleteDMFeed - an error occurred deleting dm feed", e);
        }

        return count;
    }

    // just returns - errors thrown via listener
    public void storeDMFeedPage(final DirectMessagingFeedListener listener, final AsyncTaskId asyncTaskId, final String userId, final IUserFeedPage iUserFeedPage, final long start, final long previous)
            throws DatabaseException {
        // A null page is dropped silently: neither listener callback runs.
        if (iUserFeedPage == null) {
            return; // no need to notify this used case, return
        }

        new BaseDbManager.AsyncDbTask() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Only the page at FEED_SEQ_START counts as the head; storing it replaces the
                    // user's whole stored feed, so deeper pages from an older head do not remain
                    // alongside it.
                    boolean isHeadIUserFeedPage = ModelUtils.isFeedSequenceStart(start);
                    // if the head IUserFeedPage, delete all before inserting
                    if (isHeadIUserFeedPage) {
                        int count = ((DirectMessagingFeedDao) dao).deleteAllUserId(userId);
                        L.i("Database-Versy", "DirectMessagingFeedDbManager.storeDMFeedPage - delete all for userId: " + userId + ", count: " + count);

                        synchronized (memCache) {
                            memCache.clear();
                        }

                        // Only the head page updates the poll token. The map is written here on a
                        // pool thread and is synchronized.
                        pollTokenMap.put(userId, iUserFeedPage.getPollingURI());
                    }

                    // determine next start value
                    long nextMin = Math.max(0l, iUserFeedPage.getPageMin() - 1l);
                    // The next page starts one below this page's lowest sequence: pageMin 10 gives
                    // next 9, while pageMin 1 or 0 gives 0 and so FEED_NO_SEQ, marking the last
                    // page.
                    final long finalNext = nextMin > 0l ? nextMin : ModelUtils.FEED_NO_SEQ;

                    DirectMessagingFeedDb directMessagingFeedDb = new DirectMessagingFeedDb();
                    // The id is built from user id and start, so storing the same start again
                    // updates the existing row through createOrUpdate.
                    directMessagingFeedDb.setId(ContentFeedDb.generateCompositeId(userId, start));
                    directMessagingFeedDb.setUserId(userId);
                    directMessagingFeedDb.setDMFeedId(iUserFeedPage.getUltimateParentId());
                    directMessagingFeedDb.setStart(start);
                    directMessagingFeedDb.setPrevious(previous);
                    directMessagingFeedDb.setNext(finalNext);
                    directMessagingFeedDb.setIContentPage(JSONUtils.objectToJSON(iUserFeedPage));
                    // Write time in milliseconds; getDMFeed later returns it as the pair's first
                    // value.
                    directMessagingFeedDb.setCachedTimestamp(System.currentTimeMillis());
                    L.d("Database-Versy", "DirectMessagingFeedDbManager.storeDMFeedPage - stored directMessagingFeedDb: " + directMessagingFeedDb);
                    dao.createOrUpdate(directMessagingFeedDb);
                    L.d("Database-Versy", "DirectMessagingFeedDbManager.storeDMFeedPage - stored directMessagingFeedDb count: " + getCount());

                    // remove any cache entry
                    if (!isHeadIUserFeedPage) {
                        synchronized (memCache) {
                            memCache.remove(new CacheKey(userId, start));
                        }
                    }

                    // update the DMUsersDb
                    if (isHeadIUserFeedPage) {
                        // Clears the user's new-content flag in the users manager and notifies its
                        // main-activity listener, all on this pool thread.
                        DirectMessagingUsersDbManager.getInstance().notifyRefreshedFromHead(userId);
                    }

                    // success, notify listener
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDMFeedUpdated(asyncTaskId, new LocalIUserFeedPage(start, previous, finalNext, iUserFeedPage));
                        }
                    });
                } catch (final Exception e) {
                    L.e("Database-Versy", "DirectMessagingFeedDbManager.storeDMFeedPage - an error occurred storing iUserFeedPage", e);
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

    @Override
    public boolean reset() {
        // Runs the base reset first, then deletes every stored page; success is false if either
        // step fails, and the cache is cleared either way.
        boolean success = super.reset();
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "DirectMessagingFeedDbManager.reset - an error occurred resetting", e);
            success = false;
        }
        synchronized (memCache) {
            memCache.clear();
        }

        return success;
    }

    /**
     * Value key over user id and start; a null user id equals only another null id.
     */
    private static class CacheKey {
        private String userId;
        private long start;

        private CacheKey(String userId, long start) {
            this.userId = userId;
            this.start = start;
        }

        private String getUserId() {
            return userId;
        }

        private long getStart() {
            return start;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey that = (CacheKey) o;

            return !(userId != null ? !userId.equals(that.userId) : that.userId != null) && start == that.start;

        }

        @Override
        public int hashCode() {
            int result = userId != null ? userId.hashCode() : 0;
            // Folds the 64-bit start into an int by XORing its halves; start 5 gives 5, so the
            // hash is 31 times the user id's hash plus 5.
            result = 31 * result + (int) (start ^ (start >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "CacheKey{" +
                    "userId=" + userId +
                    ",start=" + start +
                    "}";
        }
    }

    /**
     * Lazily builds the single instance under the class lock; constructor failures come back as a
     * DatabaseException and leave instance null, so a later call tries again.
     */
    public static synchronized DirectMessagingFeedDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new DirectMessagingFeedDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create DirectMessagingFeedDbManager", e);
            }
        }

        return instance;
    }
}

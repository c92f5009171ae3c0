/*
 * Stores follower-list pages by user id and page start through a VersyFollowersDao, and keeps
 * recently read pages in an LRU memory cache. getVersyFollowers checks memCache first, falls back
 * to the DB row and caches what it loads. storeVersyFollowersPage writes on a background thread
 * and invalidates cache entries so later reads load the new row. Deletes and reset clear the whole
 * cache along with the rows, and the single instance comes from getInstance.
 */
package com.pritanix.versyplus.database.manager.follow;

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
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.follow.VersyFollowersListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.follow.VersyFollowersDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.pojo.follow.VersyFollowersDb;

import io.swagger.client.model.IStreamPage;

import java.sql.SQLException;

public final class VersyFollowersDbManager extends BaseFollowDbManager {
    /**
     * Read once when the class loads, from an integer resource, so
     * DatabaseVersyApplication.instance must already be set the first time this class is used.
     */
    private static final int                                                                 VERSY_FOLLOWERS_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.versy_followers_mem_cache_max_entries);
    private static       VersyFollowersDbManager                                             instance;
    /**
     * Maps (user id, start) to a pair of the row's stored timestamp in milliseconds and the
     * rebuilt page. Every access locks this object, because reads run on the caller's thread while
     * writes run inside the thread-pool task.
     */
    private              LRUCache<BaseFollowDbManager.CacheKey, Pair<Long, LocalIStreamPage>> memCache                               = new LRUCache<BaseFollowDbManager.CacheKey, Pair<Long, LocalIStreamPage>>(VERSY_FOLLOWERS_MEM_CACHE_MAX_ENTRIES);

    /**
     * Private, so the only instance is the one getInstance creates; a SQLException or
     * DatabaseException thrown here is wrapped by getInstance.
     */
    private VersyFollowersDbManager() throws SQLException, DatabaseException {
        super(new VersyFollowersDao(DatabaseHelper.getInstance().getConnectionSource()));
        deleteAll(); // clear on initialization
    }

    /**
     * The head page is the one at STREAM_SEQ_START; null results and errors behave as in
     * getVersyFollowers.
     */
    public Pair<Long, LocalIStreamPage> getHeadVersyFollowers(final String id) throws DatabaseException {
        return getVersyFollowers(id, ModelUtils.STREAM_SEQ_START);
    }

    /**
     * Returns null when no row exists, or when the query or JSON parsing throws; that error is
     * logged, not rethrown. Only pages that are found get cached, so each miss queries the DB
     * again.
     */
    public Pair<Long, LocalIStreamPage> getVersyFollowers(final String id, final long start) throws DatabaseException {
        // TextUtils.isEmpty rejects an empty string as well as null.
        if (TextUtils.isEmpty(id)) {
            throw new DatabaseException("IllegalArgument: id can not be null");
        }
        if (!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }

        final CacheKey cacheKey = new CacheKey(id, start);

        Pair<Long, LocalIStreamPage> localIStreamPageCache = null;

        synchronized (memCache) {
            // containsKey and get run under one lock so that a concurrent clear or remove cannot
            // drop the entry between the two calls.
            if (memCache.containsKey(cacheKey)) {
                localIStreamPageCache = memCache.get(cacheKey);
                return localIStreamPageCache;
            }
        }

        try {
            final VersyFollowersDb versyFollowersDb = (VersyFollowersDb) dao.queryForId(VersyFollowersDb.generateCompositeId(id, start));

            if (versyFollowersDb == null) {
                // nothing found
                return null;
            }
            L.d("Database-Versy", "VersyFollowersDbManager.getVersyFollowers - retrieved versyFollowersDb: " + versyFollowersDb);

            final long timestamp = versyFollowersDb.getCachedTimestamp();

            final IStreamPage iStreamPage = JSONUtils.jsonToObject(versyFollowersDb.getIStreamPage(), IStreamPage.class);

            // Rebuilds the page from the row's stored paging fields rather than from values in the
            // JSON, so previous and next are the ones computed at store time.
            final LocalIStreamPage localIStreamPage = new LocalIStreamPage(versyFollowersDb.getStart(), versyFollowersDb.getPrevious(), versyFollowersDb.getNext(), versyFollowersDb.getNextState(), iStreamPage);
            // The first element is the timestamp storeVersyFollowersPage recorded when it wrote
            // the row.
            localIStreamPageCache = new Pair(timestamp, localIStreamPage);

            synchronized (memCache) {
                memCache.put(cacheKey, localIStreamPageCache);
            }
        }
        catch (Exception e) {
            L.e("Database-Versy", "VersyFollowersDbManager.getVersyFollowers - an error occurred retrieving VersyStreamDb, id: " + id + ", start: " + start, e);
        }

        return localIStreamPageCache;
    }

    /**
     * Throws when UserHelper has no current id, whereas deleteVersyFollowers returns 0 for a null
     * id.
     */
    public int deleteMyVersyFollowers() throws DatabaseException {
        final String id = UserHelper.getInstance().getId();
        if (id == null) {
            throw new DatabaseException("My user id is null");
        }

        return deleteVersyFollowers(id);
    }

    public int deleteVersyFollowers(final String id) throws DatabaseException {
        if (id == null) {
            return 0;
        }

        // Clears every cached page, including those of other ids, before the rows for this id are
        // deleted.
        synchronized (memCache) {
            memCache.clear();
        }

        // If the DAO call fails, the error is logged and 0 is returned.
        int count = 0;
        try {
            count = ((VersyFollowersDao)dao).deleteAllForId(id);
        }
        catch (Exception e) {
            L.e("Database-Versy", "VersyFollowersDbManager.deleteVersyFollowers - an error occurred deleting versy followers", e);
        }

        return count;
    }

    /**
     * Returns at once, and the write runs later on AsyncTask.THREAD_POOL_EXECUTOR. Results reach
     * the listener through handler: onVersyFollowersUpdated on success, or onError with
     * DATABASE_PERSISTENCE_ERROR on any exception. A null page returns with no callback at all.
     */
    public void storeVersyFollowersPage(final VersyFollowersListener listener, final AsyncTaskId asyncTaskId, final IStreamPage iStreamPage, final String id, final long start, final long previous) throws DatabaseException {
        if (iStreamPage == null) {
            return;
        }

        new BaseDbManager.AsyncDbTask() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // A head page begins a fresh list. All rows for the id are deleted and the
                    // whole cache is cleared before the new row is written, so pages chained from
                    // an earlier head are not read back.
                    final boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
                    if (isHeadId) {
                        int count = ((VersyFollowersDao)dao).deleteAllForId(id);
                        L.i("Database-Versy", "VersyFollowersDbManager.storeVersyFollowersPage - delete all for id: " + id + ", count: " + count);

                        synchronized (memCache) {
                            memCache.clear();
                        }
                    }

                    final String nextState = iStreamPage.getNextState();
                    // next points to the following page only when the page carries a nextState.
                    // For example, start 4 with a non-null nextState gives next 5, while a null
                    // nextState leaves STREAM_NO_SEQ.
                    long next = ModelUtils.STREAM_NO_SEQ;
                    if (nextState != null) {
                        next = start + 1L;
                    }

                    VersyFollowersDb versyFollowersDb = new VersyFollowersDb();

                    // The same composite id that getVersyFollowers queries, so createOrUpdate
                    // replaces any page stored earlier at this id and start.
                    versyFollowersDb.setId(VersyFollowersDb.generateCompositeId(id, start));
                    versyFollowersDb.setUserId(id);
                    versyFollowersDb.setStart(start);
                    versyFollowersDb.setPrevious(previous);
                    versyFollowersDb.setNext(next);
                    versyFollowersDb.setNextState(nextState);
                    versyFollowersDb.setIStreamPage(JSONUtils.objectToJSON(iStreamPage));
                    versyFollowersDb.setCachedTimestamp(System.currentTimeMillis());

                    L.d("Database-Versy", "VersyFollowersDbManager.storeVersyFollowersPage - stored versyFollowersDb: " + versyFollowersDb);

                    dao.createOrUpdate(versyFollowersDb);

                    L.d("Database-Versy", "VersyFollowersDbManager.storeVersyFollowersPage - stored versyFollowersDb count: " + getCount());

                    // A head write has already cleared the cache. Otherwise only this position's
                    // entry is dropped, after the write, so the next read reloads the new row.
                    if (!isHeadId) {
                        synchronized (memCache) {
                            memCache.remove(new CacheKey(id, start));
                        }
                    }

                    // Copied to a final local because the anonymous Runnable can only capture
                    // final locals.
                    final long finalNext = next;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVersyFollowersUpdated(asyncTaskId, new LocalIStreamPage(start, previous, finalNext, nextState, iStreamPage));
                        }
                    });
                }
                catch (final Exception e) {
                    L.e("Database-Versy", "VersyFollowersDbManager.storeVersyFollowersPage - an error occurred storing IStreamPage", e);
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
     * A deleteAll failure is logged and reported as false; the cache is cleared either way.
     */
    @Override
    public boolean reset() {
        boolean result = true;
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "VersyFollowersDbManager.reset - an error occurred resetting", e);
            result = false;
        }
        synchronized (memCache) {
            memCache.clear();
        }
        return result;
    }

    /**
     * Being synchronized, concurrent first calls create only one instance. A failed construction
     * leaves instance null, so the next call tries again.
     */
    public synchronized static VersyFollowersDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new VersyFollowersDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create VersyFollowersDbManager", e);
            }
        }
        return instance;
    }
}

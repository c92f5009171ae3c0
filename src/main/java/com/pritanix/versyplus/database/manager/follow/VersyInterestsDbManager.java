/*
 * Caches pages of a user's interests stream in two places: a database table and a bounded
 * in-memory LRU map keyed by user and start sequence. Reads try the memory map first, then load
 * the DAO row whose id combines user id and start, decode its JSON page and keep the result with
 * its stored timestamp. Writes run on the AsyncTask thread pool: a head page first wipes that
 * user's rows and the whole memory map, then the page is upserted and the listener hears the
 * outcome through the handler. The table is emptied when the singleton is first built, and every
 * memCache access synchronizes on the map itself.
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
import com.pritanix.versyplus.common.type.follow.VersyInterestsListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.follow.VersyInterestsDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.pojo.follow.VersyInterestsDb;

import io.swagger.client.model.IStreamPage;

import java.sql.SQLException;

public final class VersyInterestsDbManager extends BaseFollowDbManager {

    /**
     * This is read during class initialization through the application instance, so that instance
     * must already exist when this class is first touched; the value bounds memCache.
     */
    private static final int VERSY_INTERESTS_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.versy_interests_mem_cache_max_entries);

    private static VersyInterestsDbManager instance;

    /**
     * Maps (user, start) to a pair of stored-at milliseconds and decoded page; callers' threads
     * and pool threads both read, write and clear it, hence the locking on this object everywhere.
     */
    private LRUCache<BaseFollowDbManager.CacheKey, Pair<Long, LocalIStreamPage>> memCache;

    private VersyInterestsDbManager() throws SQLException, DatabaseException {
        super(new VersyInterestsDao(DatabaseHelper.getInstance().getConnectionSource()));
        this.memCache = new LRUCache<BaseFollowDbManager.CacheKey, Pair<Long, LocalIStreamPage>>(VERSY_INTERESTS_MEM_CACHE_MAX_ENTRIES);
        // Every stored row is wiped when the singleton is first created, so rows written before it
        // existed are never served.
        this.deleteAll();
    }

    /**
     * Head page lookup delegates with the stream's first sequence, so it shares the same
     * validation, cache and null results.
     */
    public Pair<Long, LocalIStreamPage> getHeadVersyInterests(final String userId) throws DatabaseException {
        return getVersyInterests(userId, ModelUtils.STREAM_SEQ_START);
    }

    /**
     * Returns the cached page for userId and start, or null if it is not stored or could not be read.
     * Throws for an empty userId or an invalid start.
     */
    public Pair<Long, LocalIStreamPage> getVersyInterests(final String userId, final long start) throws DatabaseException {
        if (TextUtils.isEmpty(userId)) {
            throw new DatabaseException("IllegalArgument: userId can not be null");
        }
        if (!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }

        // attempt mem cache access - sync necessary to perform a "get", and prevent other threads from doing put/remove
        Pair<Long, LocalIStreamPage> result = null;
        // The key uses the same user and start that form the row id, so a cache hit and a table
        // row always describe the same page position.
        BaseFollowDbManager.CacheKey cacheKey = new BaseFollowDbManager.CacheKey(userId, start);
        synchronized(memCache) {
            if (memCache.containsKey(cacheKey)) {
                return memCache.get(cacheKey);
            }
        }

        // get from database
        try {
            // Looks up the single row keyed by userId and start; a missing row returns null
            // without caching, so later calls query the database again.
            VersyInterestsDb versyInterestsDb = (VersyInterestsDb) dao.queryForId(VersyInterestsDb.generateCompositeId(userId, start));
            if (versyInterestsDb == null) {
                return null;
            }
            L.d("Database-Versy", "VersyInterestsDbManager.getVersyInterests - retrieved versyInterestsDb: " + versyInterestsDb);

            // extract pieces
            long timestamp = versyInterestsDb.getCachedTimestamp();
            IStreamPage versyStreamPage = JSONUtils.jsonToObject(versyInterestsDb.getIStreamPage(), IStreamPage.class);
            // Paging links come from the row's own columns rather than the JSON, and are paired
            // with the decoded page.
            LocalIStreamPage localVersyStreamPage = new LocalIStreamPage(versyInterestsDb.getStart(), versyInterestsDb.getPrevious(), versyInterestsDb.getNext(), versyInterestsDb.getNextState(), versyStreamPage);

            // cache successful result
            result = new Pair<Long, LocalIStreamPage>(timestamp, localVersyStreamPage);
            synchronized(memCache) {
                // Only successfully decoded pages are kept, and later hits return this same Pair
                // instance to every caller.
                memCache.put(cacheKey, result);
            }

        } catch (Exception e) {
            // A failure in the query or JSON decoding is logged and swallowed, leaving result
            // null, so callers see a read error the same way as a missing page.
            L.e("Database-Versy", "VersyInterestsDbManager.getVersyInterests - an error occurred retrieving VersyStreamDb, userId: " + userId + ", start: " + start, e);
        }

        return result;
    }

    /**
     * Throws when no signed-in user id exists, unlike deleteVersyInterests, which returns 0 for a
     * null id.
     */
    public int deleteMyVersyInterests() throws DatabaseException {
        String userId = UserHelper.getInstance().getId();
        if (userId == null) {
            throw new DatabaseException("My user id is null");
        }
        return deleteVersyInterests(userId);
    }

    public int deleteVersyInterests(String userId) throws DatabaseException {
        int rowsDeleted = 0;
        if (userId != null) {
            // clear cache and database of all entries for this userId
            synchronized(memCache) {
                // Every cached page is cleared here, including other users', since the cache is
                // not filtered by user.
                memCache.clear();
            }
            try {
                // A DAO failure is logged and the method returns 0, the same result as when no row
                // matched.
                rowsDeleted = ((VersyInterestsDao) dao).deleteAllUserId(userId);
            } catch (Exception e) {
                L.e("Database-Versy", "VersyInterestsDbManager.deleteVersyInterests - an error occurred deleting versy following", e);
            }
        }
        return rowsDeleted;
    }

    /**
     * Returns at once and the outcome reaches the listener later; a null page returns silently
     * with no callback at all.
     */
    public void storeVersyInterestsPage(final VersyInterestsListener listener, final AsyncTaskId asyncTaskId, final IStreamPage versyStreamPage, final String userId, final long start, final long previous) throws DatabaseException {
        if (versyStreamPage == null) {
            return;
        }
        new AsyncDbTask() {

            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    // determine if this is the head of the stream and clear anything that existed
                    boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
                    // A head page starts a fresh copy of the stream, so all earlier pages of this
                    // user leave both table and cache before it is written.
                    if (isHeadId) {
                        // delete all data from versy interests of this user
                        int deletedCount = ((VersyInterestsDao) dao).deleteAllUserId(userId);
                        L.i("Database-Versy", "VersyInterestsDbManager.storeVersyInterestsPage - delete all for userId: " + userId + ", count: " + deletedCount);
                        // clear cache
                        synchronized(memCache) {
                            memCache.clear();
                        }
                    }

                    // generate next sequence from nextState
                    final String nextState = versyStreamPage.getNextState();
                    final long next;
                    // A non-null next state means another page follows at the next sequence: a
                    // page stored at start 3 with a next state gets next 4, while one without gets
                    // STREAM_NO_SEQ.
                    if (nextState != null) {
                        next = start + 1;
                    } else {
                        next = ModelUtils.STREAM_NO_SEQ;
                    }

                    // save this page
                    VersyInterestsDb versyInterestsDb = new VersyInterestsDb();
                    // The id derives from userId and start, so createOrUpdate replaces any page
                    // already stored at this position.
                    versyInterestsDb.setId(VersyInterestsDb.generateCompositeId(userId, start));
                    versyInterestsDb.setUserId(userId);
                    versyInterestsDb.setStart(start);
                    versyInterestsDb.setPrevious(previous);
                    versyInterestsDb.setNext(next);
                    versyInterestsDb.setNextState(nextState);
                    versyInterestsDb.setIStreamPage(JSONUtils.objectToJSON(versyStreamPage));
                    // The write time in milliseconds becomes the first element of the pair that
                    // readers receive.
                    versyInterestsDb.setCachedTimestamp(System.currentTimeMillis());

                    // log
                    L.d("Database-Versy", "VersyInterestsDbManager.storeVersyInterestsPage - stored versyInterestsDb: " + versyInterestsDb);

                    // store page
                    dao.createOrUpdate(versyInterestsDb);
                    L.d("Database-Versy", "VersyInterestsDbManager.storeVersyInterestsPage - stored versyInterestsDb count: " + VersyInterestsDbManager.this.getCount());

                    // clear this page from cache
                    if (!isHeadId) {
                        // Only the cached copy of this position is dropped, after the write, so
                        // the next read reloads the new row; head pages already cleared the whole
                        // cache.
                        synchronized (memCache) {
                            memCache.remove(new BaseFollowDbManager.CacheKey(userId, start));
                        }
                    }

                    // success case, always on handler since this task can be run in the background
                    final long nextSeq = next;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener receives a page built from the arguments and computed
                            // next value, not one read back from the table.
                            listener.onVersyInterestsUpdated(asyncTaskId, new LocalIStreamPage(start, previous, nextSeq, nextState, versyStreamPage));
                        }
                    });

                } catch (Exception e) {
                    // Any failure, including one after the head delete already ran, is reported as
                    // a persistence error through the same handler.
                    L.e("Database-Versy", "VersyInterestsDbManager.storeVersyInterestsPage - an error occurred storing IStreamPage", e);
                    // failure case, always on handler since this task can be run in the background
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
                        }
                    });
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public boolean reset() {
        boolean success = true;
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "VersyInterestsDbManager.reset - an error occurred resetting", e);
            success = false;
        }
        synchronized(memCache) {
            memCache.clear();
        }
        return success;
    }

    /**
     * Builds the singleton lazily under the class lock; a constructor failure is wrapped in
     * DatabaseException and leaves instance null, so the next call tries again.
     */
    public synchronized static VersyInterestsDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new VersyInterestsDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create VersyInterestsDbManager", e);
            }
        }
        return instance;
    }
}

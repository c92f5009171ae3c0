/*
 * Keeps pages of the main stream in a database table keyed by start sequence, with an LRU cache of
 * (cached timestamp, page) pairs in front, and returns every page read after applying
 * DeltaDbManager's stream deltas. Pages are written asynchronously on the AsyncTask thread pool. A
 * head page wipes the table and cache, replaces the in-memory poll token with its polling URI, and
 * records the last-interaction time in preferences. A later page replaces one row and evicts its
 * cached copy, and the listener is told the result through handler.post. The table is emptied
 * whenever the shared instance is created, so stored pages do not outlive the instance that wrote
 * them.
 */
package com.pritanix.versyplus.database.manager.stream;

import android.os.AsyncTask;
import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.common.util.LRUCache;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.stream.VersyStreamListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.stream.VersyStreamDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.delta.DeltaDbManager;
import com.pritanix.versyplus.database.manager.BaseContentDbManager;
import com.pritanix.versyplus.database.pojo.stream.VersyStreamDb;

import io.swagger.client.model.IStreamPage;

import java.sql.SQLException;

public final class VersyStreamDbManager extends BaseContentDbManager {
    /**
     * Created lazily by getInstance, which is synchronized so only one instance is built.
     */
    private static VersyStreamDbManager instance = null;
    
    private DeltaDbManager deltaDbManager = DeltaDbManager.getInstance();
    
    /**
     * Maps a start sequence to (write time, page as decoded from the row, before deltas); all
     * access locks on this object because reads and writes run on different threads.
     */
    private LRUCache<Long, Pair<Long, LocalIStreamPage>> memCache;
    
    /**
     * Taken from the head page's polling URI and kept only in memory; null until a head page is
     * stored and again after deleteVersyStream or reset.
     */
    private String pollToken;
    
    /**
     * Read from the application's resources when the class loads, so
     * DatabaseVersyApplication.instance must already be set by then.
     */
    private static final int VERSY_STREAM_MEM_CACHE_MAX_ENTRIES = 
            DatabaseVersyApplication.instance.getResources().getInteger(R.integer.versy_stream_mem_cache_max_entries);
    
    /**
     * The table is emptied here so it agrees with the empty cache and null poll token of a new
     * instance.
     */
    private VersyStreamDbManager() throws SQLException, DatabaseException {
        super(new VersyStreamDao(DatabaseHelper.getInstance().getConnectionSource()));
        memCache = new LRUCache<Long, Pair<Long, LocalIStreamPage>>(VERSY_STREAM_MEM_CACHE_MAX_ENTRIES);
        // start with an empty stream table
        deleteAll();
    }

    /**
     * Returns null until a head page has been stored.
     */
    public String getPollToken() throws DatabaseException {
        return this.pollToken;
    }
    
    /**
     * A failed delete is logged and reported as 0 deleted rows, not thrown; the cache and poll
     * token are cleared even then.
     */
    public int deleteVersyStream() throws DatabaseException {
        synchronized (memCache) {
            memCache.clear();
        }
        pollToken = null;
        int delCnt = 0;
        try {
            delCnt = deleteAll();
        } catch (Exception e) {
            L.e("Database-Versy", "VersyStreamDbManager.deleteVersyStream - an error occurred deleting versy stream", e);
        }
        return delCnt;
    }

    public Pair<Long, LocalIStreamPage> getHeadVersyStream() throws DatabaseException {
        return getVersyStream(ModelUtils.STREAM_SEQ_START);
    }

    /**
     * Returns null when no row exists for start or it could not be read; otherwise the pair's
     * first value is the time the page was stored.
     */
    public Pair<Long, LocalIStreamPage> getVersyStream(long start) throws DatabaseException {
        if (!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }
        Pair<Long, LocalIStreamPage> ret = null;
        synchronized(memCache) {
            // Deltas are applied on every hit instead of being stored, so the cached page stays
            // unmodified and newer deltas still show up.
            if (memCache.containsKey(start)) {
                Pair<Long, LocalIStreamPage> cachePair = memCache.get(start);
                return new Pair<Long, LocalIStreamPage>(
                        cachePair.first, 
                        deltaDbManager.applyVersyStreamDeltas(cachePair.first, cachePair.second));
            }
        }
        try {
            // The row's id is its start sequence, so a miss costs one primary-key lookup.
            VersyStreamDb versyStreamDb = (VersyStreamDb) dao.queryForId(start);
            if (versyStreamDb != null) {
                L.d("Database-Versy", "VersyStreamDbManager.getVersyStream - retrieved versyStreamDb: " + versyStreamDb);
                long cachedTimestamp = versyStreamDb.getCachedTimestamp();
                // A decode failure is caught below and the method returns null.
                IStreamPage iStreamPage = JSONUtils.jsonToObject(versyStreamDb.getIStreamPage(), IStreamPage.class);
                LocalIStreamPage localIStreamPage = new LocalIStreamPage(
                                                            versyStreamDb.getStart(), versyStreamDb.getPrevious(),
                                                            versyStreamDb.getNext(), versyStreamDb.getNextState(),
                                                            iStreamPage);
                ret = new Pair<Long, LocalIStreamPage>(cachedTimestamp, localIStreamPage);
                // The cache receives the pair before deltas, the form the hit path above expects.
                synchronized(memCache) {
                    memCache.put(start, ret);
                }
            }
        } catch (Exception e) {
            L.e("Database-Versy", "VersyStreamDbManager.getVersyStream - an error occurred retrieving VersyStreamDb, start: " + start, e);
        }
        // nothing stored for this start, or it could not be read
        if (ret == null) {
            return null;
        }
        // Same delta step as the cache-hit path, applied to a fresh pair so the cached one is not
        // replaced.
        return new Pair<Long, LocalIStreamPage>(ret.first, deltaDbManager.applyVersyStreamDeltas(ret.first, ret.second));
    }

    /**
     * Returns at once while the write happens in the background; a null page is ignored and the
     * listener is never called.
     */
    public void storeVersyStreamPage(final VersyStreamListener listener, final AsyncTaskId asyncTaskId, 
            final IStreamPage iStreamPage, final long start, final long previous) throws DatabaseException {
        if (iStreamPage != null) {
            AsyncDbTask persistTask = new AsyncDbTask() {
                @Override @SuppressWarnings("unchecked")
                protected Void doInBackground(Void... params) {
                    try {
                        // A head page begins a new chain, so older pages, their cached copies and
                        // the old poll token are all replaced.
                        boolean isHead = ModelUtils.isStreamSequenceStart(start);
                        if (isHead) {
                            int del = deleteAll();
                            L.i("Database-Versy", "VersyStreamDbManager.storeVersyStreamPage - delete all count: " + del);
                            synchronized(memCache) {
                                memCache.clear();
                            }
                            // Only a head page changes the token; a head page with no polling URI
                            // sets it to null.
                            pollToken = iStreamPage.getPollingURI();
                        }
                        String nextState = iStreamPage.getNextState();
                        // Example: a page stored at start 3 whose nextState is set gets next 4;
                        // without a nextState it gets STREAM_NO_SEQ, ending the chain.
                        long next = (nextState != null) ? start + 1 : ModelUtils.STREAM_NO_SEQ;
                        VersyStreamDb versyStreamDb = new VersyStreamDb();
                        versyStreamDb.setStart(start);
                        versyStreamDb.setPrevious(previous);
                        versyStreamDb.setNext(next);
                        versyStreamDb.setNextState(nextState);
                        versyStreamDb.setIStreamPage(JSONUtils.objectToJSON(iStreamPage));
                        // This write time becomes the first value of the pair returned by later
                        // reads.
                        versyStreamDb.setCachedTimestamp(System.currentTimeMillis());
                        L.d("Database-Versy", "VersyStreamDbManager.storeVersyStreamPage - stored versyStreamDb: " + versyStreamDb);
                        // createOrUpdate replaces any row already stored under the same start.
                        dao.createOrUpdate(versyStreamDb);
                        long count = getCount();
                        L.d("Database-Versy", "VersyStreamDbManager.storeVersyStreamPage - stored versyStreamDb count: " + count);
                        // Evicts the stale cached copy so the next read reloads it; the head path
                        // already cleared the whole cache.
                        if (!isHead) {
                            synchronized(memCache) {
                                memCache.remove(start);
                            }
                        }
                        // The last-interaction time is recorded only after the head page has been
                        // written.
                        if (isHead) {
                            PreferenceUtils.setVersyStreamLastInteractionMillis(System.currentTimeMillis());
                        }
                        // The listener runs on the base class's handler rather than the pool
                        // thread, and receives the page as stored, without deltas.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onVersyStreamUpdated(asyncTaskId, 
                                        new LocalIStreamPage(start, previous, next, nextState, iStreamPage));
                            }
                        });
                    } catch (Exception e) {
                        L.e("Database-Versy", "VersyStreamDbManager.storeVersyStreamPage - an error occurred storing IStreamPage", e);
                        // Any failure above, even after the table was wiped, reaches the listener
                        // only as a persistence error.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(asyncTaskId, 
                                        new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
                            }
                        });
                    }
                    return null;
                }
            };
            // On the thread pool, two store calls may run at the same time, so their order is not
            // guaranteed.
            persistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    @Override
    public boolean reset() {
        boolean success = super.reset();
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "VersyStreamDbManager.reset - an error occurred resetting", e);
            success = false;
        }
        synchronized (memCache) {
            memCache.clear();
        }
        pollToken = null;
        return success;
    }

    /**
     * Construction errors, including a failed initial table wipe, are wrapped in
     * DatabaseException, and instance stays null so the next call tries again.
     */
    public synchronized static VersyStreamDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new VersyStreamDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create VersyStreamDbManager", e);
            }
        }
        return instance;
    }
}

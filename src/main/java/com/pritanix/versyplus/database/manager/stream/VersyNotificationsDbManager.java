/*
 * Keeps pages of the notifications stream in a database table keyed by their start sequence
 * number, with an LRU memory cache in front that holds (cached timestamp, page) pairs. A read
 * checks the cache first, then loads the row through the DAO, decodes the page JSON, caches the
 * pair, and returns a new pair whose page has been run through DeltaDbManager's notifications
 * deltas. A write runs on the AsyncTask thread pool. Storing the head page wipes the table and
 * cache first, a later page replaces one row and drops its cache entry, and the listener hears the
 * outcome through handler.post. Callers share one instance obtained from getInstance.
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
import com.pritanix.versyplus.common.type.stream.VersyNotificationsListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.stream.VersyNotificationsDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.delta.DeltaDbManager;
import com.pritanix.versyplus.database.manager.BaseContentDbManager;
import com.pritanix.versyplus.database.pojo.stream.VersyNotificationsDb;

import io.swagger.client.model.IStreamPage;

import java.sql.SQLException;

public final class VersyNotificationsDbManager extends BaseContentDbManager {
    /**
     * Created lazily by getInstance, which is synchronized so only one instance is built.
     */
    private static VersyNotificationsDbManager instance = null;
    
    private DeltaDbManager deltaDbManager = DeltaDbManager.getInstance();
    
    /**
     * Maps a start sequence to (write time, page as decoded from the row, before deltas); every
     * access locks on this object because reads run on caller threads and writes run on a pool
     * thread.
     */
    private LRUCache<Long, Pair<Long, LocalIStreamPage>> memCache;
    
    /**
     * Read from the application's resources when the class loads, so
     * DatabaseVersyApplication.instance must already be set by then.
     */
    private static final int VERSY_NOTIFICATIONS_MEM_CACHE_MAX_ENTRIES = 
            DatabaseVersyApplication.instance.getResources().getInteger(R.integer.versy_notifications_mem_cache_max_entries);
    
    /**
     * The base class keeps the DAO built on the shared DatabaseHelper connection source and
     * exposes it as dao.
     */
    private VersyNotificationsDbManager() throws SQLException, DatabaseException {
        super(new VersyNotificationsDao(DatabaseHelper.getInstance().getConnectionSource()));
        memCache = new LRUCache<Long, Pair<Long, LocalIStreamPage>>(VERSY_NOTIFICATIONS_MEM_CACHE_MAX_ENTRIES);
    }

    /**
     * A failed delete is logged and reported as 0 deleted rows rather than thrown, so callers
     * cannot tell a failure from an empty table.
     */
    public int deleteVersyNotifications() throws DatabaseException {
        synchronized (memCache) {
            memCache.clear();
        }
        int delCnt = 0;
        try {
            delCnt = deleteAll();
        } catch (Exception e) {
            L.e("Database-Versy", "VersyNotificationsDbManager.deleteVersyNotifications - an error occurred deleting versy " +
                    "notifications", e);
        }
        return delCnt;
    }

    public Pair<Long, LocalIStreamPage> getHeadVersyNotifications() throws DatabaseException {
        return getVersyNotifications(ModelUtils.STREAM_SEQ_START);
    }

    /**
     * Returns null when no row exists for start or it could not be read; otherwise the pair's
     * first value is the time the page was stored.
     */
    public Pair<Long, LocalIStreamPage> getVersyNotifications(long start) throws DatabaseException {
        if (!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }
        Pair<Long, LocalIStreamPage> ret = null;
        synchronized(memCache) {
            // Deltas are applied on every hit instead of being stored, so the cached page stays
            // unmodified and deltas recorded after caching still show up.
            if (memCache.containsKey(start)) {
                Pair<Long, LocalIStreamPage> cachePair = memCache.get(start);
                return new Pair<Long, LocalIStreamPage>(
                        cachePair.first, 
                        deltaDbManager.applyVersyNotificationsDeltas(cachePair.first, cachePair.second));
            }
        }
        try {
            // The row's id is its start sequence, so a miss costs one primary-key lookup.
            VersyNotificationsDb notificationsDb = (VersyNotificationsDb) dao.queryForId(start);
            if (notificationsDb != null) {
                L.d("Database-Versy", "VersyNotificationsDbManager.getVersyNotifications - retrieved versyNotificationsDb: " + notificationsDb);
                long cachedTimestamp = notificationsDb.getCachedTimestamp();
                // A decode failure is caught below and the method returns null.
                IStreamPage iStreamPage = JSONUtils.jsonToObject(notificationsDb.getIStreamPage(), IStreamPage.class);
                LocalIStreamPage localIStreamPage = new LocalIStreamPage(
                                                            notificationsDb.getStart(), notificationsDb.getPrevious(),
                                                            notificationsDb.getNext(), notificationsDb.getNextState(),
                                                            iStreamPage);
                ret = new Pair<Long, LocalIStreamPage>(cachedTimestamp, localIStreamPage);
                // The cache receives the pair before deltas, the same form the hit path above
                // expects.
                synchronized(memCache) {
                    memCache.put(start, ret);
                }
            }
        } catch (Exception e) {
            L.e("Database-Versy", "VersyNotificationsDbManager.getVersyNotifications - an error occurred retrieving VersyNotificationsDb, start: " + start, e);
        }
        // nothing stored for this start, or it could not be read
        if (ret == null) {
            return null;
        }
        // Same delta step as the cache-hit path, applied to a fresh pair so the cached one is not
        // replaced.
        return new Pair<Long, LocalIStreamPage>(ret.first, deltaDbManager.applyVersyNotificationsDeltas(ret.first, ret.second));
    }

    /**
     * Returns at once while the write happens in the background; a null page is ignored and the
     * listener is never called.
     */
    public void storeVersyNotificationsPage(final VersyNotificationsListener listener, 
            final AsyncTaskId asyncTaskId, final IStreamPage iStreamPage, final long start, final long previous) throws DatabaseException {
        if (iStreamPage != null) {
            AsyncDbTask persistTask = new AsyncDbTask() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A head page begins a new chain, so all older pages and their cached
                        // copies are removed before it is written.
                        boolean isHead = ModelUtils.isStreamSequenceStart(start);
                        if (isHead) {
                            int del = deleteAll();
                            L.i("Database-Versy", "VersyNotificationsDbManager.storeVersyNotificationsPage - delete all count: " + del);
                            synchronized(memCache) {
                                memCache.clear();
                            }
                        }
                        String nextState = iStreamPage.getNextState();
                        // Example: a page stored at start 3 whose nextState is set gets next 4;
                        // without a nextState it gets STREAM_NO_SEQ, marking the end of the chain.
                        long next = (nextState != null) ? start + 1 : ModelUtils.STREAM_NO_SEQ;
                        VersyNotificationsDb notificationsDb = new VersyNotificationsDb();
                        notificationsDb.setStart(start);
                        notificationsDb.setPrevious(previous);
                        notificationsDb.setNext(next);
                        notificationsDb.setNextState(nextState);
                        notificationsDb.setIStreamPage(JSONUtils.objectToJSON(iStreamPage));
                        // This write time becomes the first value of the pair returned by later
                        // reads.
                        notificationsDb.setCachedTimestamp(System.currentTimeMillis());
                        L.d("Database-Versy", "VersyNotificationsDbManager.storeVersyNotificationsPage - stored versyNotificationsDb: " + notificationsDb);
                        // createOrUpdate replaces any row already stored under the same start.
                        dao.createOrUpdate(notificationsDb);
                        long count = getCount();
                        L.d("Database-Versy", "VersyNotificationsDbManager.storeVersyNotificationsPage - stored versyNotificationsDb count: " + count);
                        // Drops the stale cached copy so the next read reloads this page from the
                        // table; the head path already cleared the whole cache.
                        if (!isHead) {
                            synchronized(memCache) {
                                memCache.remove(start);
                            }
                        }
                        // The listener runs on the base class's handler rather than the pool
                        // thread, and receives the page as stored, without deltas.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onVersyNotificationsUpdated(asyncTaskId, 
                                        new LocalIStreamPage(start, previous, next, nextState, iStreamPage));
                            }
                        });
                    } catch (Exception e) {
                        L.e("Database-Versy", "VersyNotificationsDbManager.storeVersyNotificationsPage - an error occurred storing IStreamPage", e);
                        // Any failure in the steps above, including a partial wipe, reaches the
                        // listener only as a persistence error.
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
            L.e("Database-Versy", "VersyNotificationsDbManager.reset - an error occurred resetting", e);
            success = false;
        }
        synchronized (memCache) {
            memCache.clear();
        }
        return success;
    }

    /**
     * Construction errors are wrapped in DatabaseException and instance stays null, so the next
     * call tries again.
     */
    public synchronized static VersyNotificationsDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new VersyNotificationsDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create VersyNotificationsDbManager", e);
            }
        }
        return instance;
    }
}

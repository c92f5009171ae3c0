/*
 * Persists feed entries that are pending posting: each row is keyed by the PendingCacheKey's
 * taskId and holds that key and its PendingIFeedEntryWrapper, both as JSON. pendingMap is an
 * in-memory, synchronized map from key to wrapper. The constructor fills it from stored rows in a
 * background task, dropping expired rows and turning entries left in POSTING into POSTING_FAILED.
 * The code here writes to pendingMap only during that rebuild and in reset, which clears it.
 * createOrUpdate and update write rows on thread-pool tasks and only log failures, while delete
 * runs on the calling thread and throws.
 */
package com.pritanix.versyplus.database.manager.content.pending;

import android.os.AsyncTask;

import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.database.BaseDbManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.content.PendingContentDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.pojo.content.PendingContentDb;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class BasePendingContentDbManager extends BaseDbManager {

    /**
     * Milliseconds a successfully posted entry is kept after its success timestamp before a
     * rebuild drops it.
     */
    static final int PENDING_CONTENT_SENT_SUCCESS_TIMEOUT_MILLIS = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.pending_content_sent_success_timeout_millis);
    /**
     * Milliseconds an entry is kept after it was added before a rebuild drops it, whether or not
     * it was posted.
     */
    static final int PENDING_CONTENT_RETAIN_UNSENT_MAX_MILLIS = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.pending_content_retain_unsent_max_millis);
    /**
     * Wrapped by Collections.synchronizedMap, so single calls are thread-safe but iterating over
     * it requires synchronizing on the map.
     */
    Map<PendingCacheKey, PendingIFeedEntryWrapper> pendingMap;
    
    BasePendingContentDbManager() throws SQLException {
        super(new PendingContentDao(DatabaseHelper.getInstance().getConnectionSource()));
        pendingMap = Collections.synchronizedMap(new HashMap<PendingCacheKey, PendingIFeedEntryWrapper>());
        // The rows are queried synchronously, but parsing and filling the map happen in a
        // background task, so the map may still be empty when the constructor returns.
        rebuildPendingMap();
    }

    private void rebuildPendingMap() {
        final List<PendingContentDb> storedItems;
        try {
            // A query failure is logged and leaves the map empty for the life of this instance.
            storedItems = dao.queryForAll();
        } catch (Exception e) {
            L.e("Database-Versy", "BasePendingContentDbManager.rebuildPendingMap - an error occurred retrieving all stored PendingContentDb item", e);
            return;
        }
        
        if (storedItems == null || storedItems.isEmpty()) {
            L.i("Database-Versy", "BasePendingContentDbManager.rebuildPendingMap - no stored PendingContentDb items, do nothing");
            return;
        }
        
        L.d("Database-Versy", "BasePendingContentDbManager.rebuildPendingMap - stored PendingContentDb items count: " + storedItems.size());
        
        new AsyncDbTask() {
            
            @Override
            protected Void doInBackground(Void... params) {
                // Entries are collected locally and added with one putAll, which the synchronized
                // map runs under its lock, so readers see either none or all of them.
                Map<PendingCacheKey, PendingIFeedEntryWrapper> tempPendingMap = new HashMap<PendingCacheKey, PendingIFeedEntryWrapper>();
                long currentTimeMillis = System.currentTimeMillis();
                
                for (PendingContentDb pendingContentDb : storedItems) {
                    try {
                        String cacheKeyStr = pendingContentDb.getCacheKey();
                        PendingCacheKey cacheKey = JSONUtils.jsonToObject(cacheKeyStr, PendingCacheKey.class);
                        
                        // Since && binds tighter than ||, a row is dropped if it was added more
                        // than the retain period ago or posted successfully more than the success
                        // timeout ago; e.g. with now 1,000,000 and a retain period of 100,000,
                        // addedTimestamp 850,000 is dropped, while a zero timestamp never matches.
                        if (cacheKey.getAddedTimestamp() > 0 && cacheKey.getAddedTimestamp() < currentTimeMillis - PENDING_CONTENT_RETAIN_UNSENT_MAX_MILLIS ||
                                cacheKey.getPostedSuccessTimestamp() > 0 && cacheKey.getPostedSuccessTimestamp() < currentTimeMillis - PENDING_CONTENT_SENT_SUCCESS_TIMEOUT_MILLIS) {
                            L.i("Database-Versy", "BasePendingContentDbManager.rebuildPendingMap - dropping cache key, cacheKey: " + cacheKey);
                            // The row is deleted synchronously within this task, and the entry is
                            // never put in the map.
                            delete(cacheKey);
                            continue;
                        }
                                
                        String pendingWrapperStr = pendingContentDb.getPendingWrapper();
                        PendingIFeedEntryWrapper pendingIFeedEntryWrapper = JSONUtils.jsonToObject(pendingWrapperStr, PendingIFeedEntryWrapper.class);
   
                        // pending wrappers still in POSTING state when rebuilding are marked as POSTING_FAILED
                        if (pendingIFeedEntryWrapper.getState() == IFeedEntryWrapper.State.POSTING) {
                            pendingIFeedEntryWrapper.setState(IFeedEntryWrapper.State.POSTING_FAILED);
                            update(cacheKey.getTaskId(), pendingIFeedEntryWrapper);
                            L.i("Database-Versy", "BasePendingContentDbManager.rebuildPendingMap - setting pending wrapper state to POSTING_FAILED");
                        }
                        L.d("Database-Versy", "BasePendingContentDbManager.rebuildPendingMap - adding cache key, cacheKey: " + cacheKey + ", pendingIFeedEntryWrapper: " + pendingIFeedEntryWrapper);
                        tempPendingMap.put(cacheKey, pendingIFeedEntryWrapper);
                    } catch (Exception e2) {
                        // A row that cannot be parsed is skipped and logged but left in the table,
                        // so it is seen again at the next rebuild.
                        L.e("Database-Versy", "BasePendingContentDbManager.rebuildPendingMap - an error occurred parsing PendingContentDb item", e2);
                    }
                }
                L.i("Database-Versy", "BasePendingContentDbManager.rebuildPendingMap - adding stored pending map entries count: " + tempPendingMap.size());
                if (!tempPendingMap.isEmpty()) {
                    // putAll replaces any value already stored under an equal key with the stored
                    // version.
                    pendingMap.putAll(tempPendingMap);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Null arguments are silently ignored, and errors are only logged, never thrown to the caller.
     */
    void createOrUpdate(final PendingCacheKey cacheKey, final PendingIFeedEntryWrapper pendingIFeedEntryWrapper) throws DatabaseException {
        if (cacheKey == null || pendingIFeedEntryWrapper == null) {
            // do nothing
            return;
        }
        
        new AsyncDbTask() {

            @Override
            protected Void doInBackground(Void... params) {
                PendingContentDb pendingContentDb;
                try {
                    pendingContentDb = new PendingContentDb();
                    // The row id is the taskId, so each task has at most one row and a repeat call
                    // replaces it.
                    pendingContentDb.setId(cacheKey.getTaskId());
                    pendingContentDb.setCacheKey(JSONUtils.objectToJSON(cacheKey));
                    pendingContentDb.setPendingWrapper(JSONUtils.objectToJSON(pendingIFeedEntryWrapper));
                } catch (Exception e) {
                    // A serialization failure ends the task before anything is written.
                    L.e("Database-Versy", "BasePendingContentDbManager.createOrUpdate - an error occurred creating PendingContentDb", e);
                    
                    return null;
                }
                
                try {
                    
                    L.d("Database-Versy", "BasePendingContentDbManager.createOrUpdate - pendingContentDb: " + pendingContentDb);
                    dao.createOrUpdate(pendingContentDb);
                    L.d("Database-Versy", "BasePendingContentDbManager.createOrUpdate - stored pendingContentDb, total count: " + getCount());
                } catch (Exception e2) {
                    L.e("Database-Versy", "BasePendingContentDbManager.createOrUpdate - an error occurred storing PendingContentDb", e2);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Replaces only the stored wrapper JSON of the row with this taskId; the stored cache key is
     * left as it was.
     */
    void update(final String taskId, final PendingIFeedEntryWrapper pendingIFeedEntryWrapper) throws DatabaseException {
        if (taskId == null || pendingIFeedEntryWrapper == null) {
            // do nothing
            return;
        }
        
        new AsyncDbTask() {

            @Override
            protected Void doInBackground(Void... params) {
                PendingContentDb pendingContentDb;
                try { 
                    pendingContentDb = (PendingContentDb) dao.queryForId(taskId);
                } catch (Exception e) {
                    L.e("Database-Versy", "BasePendingContentDbManager.update - an error occurred retrieving PendingContentDb, taskId: " + taskId, e);
                    return null;
                }

                try {
                    L.d("Database-Versy", "BasePendingContentDbManager.update - retrieved pendingContentDb: " + pendingContentDb);
                    try {
                        pendingContentDb.setPendingWrapper(JSONUtils.objectToJSON(pendingIFeedEntryWrapper));
                    } catch (Exception e) {
                        L.e("Database-Versy", "BasePendingContentDbManager.update - an error occurred updating PendingContentDb", e);
                        // A wrapper that cannot be serialized ends the task without writing, so
                        // the row keeps its previous wrapper.
                        return null;
                    }
                    L.d("Database-Versy", "BasePendingContentDbManager.update - updated pendingContentDb: " + pendingContentDb);
                    dao.update(pendingContentDb);
                    L.d("Database-Versy", "BasePendingContentDbManager.update - stored pendingContentDb, total count: " + getCount());
                } catch (Exception e2) {
                    L.e("Database-Versy", "BasePendingContentDbManager.update - an error occurred storing PendingContentDb", e2);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Runs on the calling thread and matches on taskId alone, so a key differing only in
     * timestamps or ids still deletes the same row; returns the DAO's delete count.
     */
    int delete(PendingCacheKey cacheKey) throws DatabaseException {
        if (cacheKey == null) {
            // do nothing
            return 0;
        }
        
        int count;
        try {
            count = dao.deleteById(cacheKey.getTaskId());
            L.d("Database-Versy", "BasePendingContentDbManager.delete - deleted pendingContentDb - cacheKey: " + cacheKey + ", delete count: " + count);
            L.d("Database-Versy", "BasePendingContentDbManager.delete - total count: " + getCount());
        } catch (Exception e2) {
            // The original exception is not passed on; the message names only the cache key.
            throw new DatabaseException("An error occurred deleting pending content db, cacheKey: " + cacheKey);
        }
        return count;
    }
    
    @Override
    public boolean reset() {
        boolean success = true;
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "BasePendingContentDbManager.reset - an error occurred resetting", e);
            success = false;
        }
        synchronized (pendingMap) {
            pendingMap.clear();
        }
        return success;
    }

}

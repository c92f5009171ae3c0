/*
 * Caches place details per data source and place id in two places: a database table holding the
 * JSON form with its storage time, and a bounded in-memory LRU map. getPlaceDetails checks the
 * memory map, then loads and decodes the row and keeps the timestamp/detail pair.
 * storePlaceDetails upserts a row on the AsyncTask thread pool, evicts the matching memory entry
 * and reports to the listener through the handler. The private CacheKey gives the memory map value
 * equality. The table is emptied when the singleton is first built, and every memCache access
 * synchronizes on the map itself.
 */
package com.pritanix.versyplus.database.manager.geo;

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
import com.pritanix.versyplus.common.type.geo.place.PlaceDetailsListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.geo.PlaceDetailsDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.pojo.geo.PlaceDetailsDb;

import io.swagger.client.model.PlaceDetail;

import java.sql.SQLException;

public final class PlaceDetailsDbManager extends BaseDbManager {

    /**
     * This is read during class initialization through the application instance, so that instance
     * must exist before this class is first used; the value bounds memCache.
     */
    private static final int PLACE_DETAILS_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.place_details_cache_max_entries);

    private static PlaceDetailsDbManager instance;

    /**
     * Maps (data source, place id) to stored-at milliseconds and decoded detail; callers and pool
     * threads share it, hence the locking on it.
     */
    private LRUCache<CacheKey, Pair<Long, PlaceDetail>> memCache;

    private PlaceDetailsDbManager() throws SQLException, DatabaseException {
        super(new PlaceDetailsDao(DatabaseHelper.getInstance().getConnectionSource()));
        this.memCache = new LRUCache<CacheKey, Pair<Long, PlaceDetail>>(PLACE_DETAILS_MEM_CACHE_MAX_ENTRIES);
        // All stored rows are wiped when the singleton is first created, so nothing from before
        // that point is served.
        this.deleteAll();
    }

    /**
     * Returns null if the PlaceDetail is not cached in the database.
     */
    public Pair<Long, PlaceDetail> getPlaceDetails(String dataSource, String placeId) throws DatabaseException {
        // Both key parts must be non-empty; an empty string throws just as null does.
        if (TextUtils.isEmpty(dataSource)) {
            throw new DatabaseException("IllegalArgument: dataSource can not be null");
        }
        if (TextUtils.isEmpty(placeId)) {
            throw new DatabaseException("IllegalArgument: placeId can not be null");
        }

        // attempt mem cache access - sync necessary to perform a "get", and prevent other threads from doing put/remove
        Pair<Long, PlaceDetail> result = null;
        CacheKey cacheKey = new CacheKey(dataSource, placeId);
        // containsKey and get run under one lock so the entry cannot be evicted or removed between
        // them.
        synchronized(memCache) {
            if (memCache.containsKey(cacheKey)) {
                return memCache.get(cacheKey);
            }
        }

        // get from database
        try {
            // A missing row returns null without being cached, so each later call queries the
            // table again.
            PlaceDetailsDb placeDetailsDb = (PlaceDetailsDb) dao.queryForId(PlaceDetailsDb.generateCompositeId(dataSource, placeId));
            if (placeDetailsDb == null) {
                return null;
            }
            L.d("Database-Versy", "PlaceDetailsDbManager.getPlaceDetails - retrieved placeDetailsDb: " + placeDetailsDb);

            // extract pieces
            long timestamp = placeDetailsDb.getCachedTimestamp();
            PlaceDetail placeDetails = JSONUtils.jsonToObject(placeDetailsDb.getPlaceDetails(), PlaceDetail.class);

            // cache successful result
            result = new Pair<Long, PlaceDetail>(timestamp, placeDetails);
            synchronized(memCache) {
                // Only decoded results are kept, and later hits return this same Pair instance.
                memCache.put(cacheKey, result);
            }

        } catch (Exception e) {
            // A query or decode failure is logged and swallowed, so the method returns null just
            // as for a missing row.
            L.e("Database-Versy", "PlaceDetailsDbManager.getPlaceDetails - an error occurred retrieving PlaceDetail, dataSource: " + dataSource + ", placeId: " + placeId, e);
        }

        return result;
    }

    /**
     * Returns immediately; a null detail returns with no listener callback, otherwise the listener
     * hears success or error later.
     */
    public void storePlaceDetails(final PlaceDetailsListener listener, final AsyncTaskId asyncTaskId, final PlaceDetail placeDetails, final String dataSource, final String placeId) throws DatabaseException {
        if (placeDetails == null) {
            return;
        }
        new AsyncDbTask() {

            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    PlaceDetailsDb placeDetailsDb = new PlaceDetailsDb();
                    placeDetailsDb.setId(PlaceDetailsDb.generateCompositeId(dataSource, placeId)); // key - should overwrite existing row if present
                    placeDetailsDb.setDataSource(dataSource);
                    placeDetailsDb.setPlaceId(placeId);
                    // The detail is stored as JSON text, and the row is stamped with the write
                    // time in milliseconds, which readers get as the pair's first element.
                    placeDetailsDb.setPlaceDetails(JSONUtils.objectToJSON(placeDetails));
                    placeDetailsDb.setCachedTimestamp(System.currentTimeMillis());

                    // log
                    L.d("Database-Versy", "PlaceDetailsDbManager.storePlaceDetails - stored placeDetailsDb: " + placeDetailsDb);

                    // store
                    dao.createOrUpdate(placeDetailsDb);
                    L.d("Database-Versy", "PlaceDetailsDbManager.storePlaceDetails - stored placeDetailsDb count: " + PlaceDetailsDbManager.this.getCount());
                    // Eviction comes only after a successful write, so the next read reloads the
                    // new row with its fresh timestamp.
                    synchronized(memCache) {
                        memCache.remove(new CacheKey(dataSource, placeId)); // remove any cached results
                    }

                    // success case, always on handler since this task can be run in the background
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener gets the object passed in, not a copy read back from
                            // the table.
                            listener.onPlaceDetailsUpdated(asyncTaskId, placeDetails);
                        }
                    });

                } catch (Exception e) {
                    // Any failure in building, writing or evicting is reported as a persistence
                    // error through the handler, after logging.
                    L.e("Database-Versy", "PlaceDetailsDbManager.storePlaceDetails - an error occurred storing PlaceDetailsDb", e);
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
            L.e("Database-Versy", "PlaceDetailsDbManager.reset - an error occurred resetting", e);
            success = false;
        }
        synchronized(memCache) {
            memCache.clear();
        }
        return success;
    }

    /**
     * Key of the in-memory cache, made of data source and place id.
     */
    private static class CacheKey {

        /**
         * Either field may be null; equals and hashCode treat two nulls as matching.
         */
        private String dataSource;
        private String placeId;

        private CacheKey(String dataSource, String placeId) {
            this.dataSource = dataSource;
            this.placeId = placeId;
        }

        private String getDataSource() {
            return dataSource;
        }

        private String getPlaceId() {
            return placeId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact same class, then compares fields null-safely, so ("a", null)
            // equals another ("a", null).
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            if (dataSource != null ? !dataSource.equals(cacheKey.dataSource) : cacheKey.dataSource != null)
                return false;
            return !(placeId != null ? !placeId.equals(cacheKey.placeId) : cacheKey.placeId != null);
        }

        @Override
        public String toString() {
            return "CacheKey{" +
                    "dataSource=" + dataSource +
                    ",placeId=" + placeId +
                    ",}";
        }

        @Override
        public int hashCode() {
            // Combines the two field hashes with a multiplier of 31, matching equals; a null field
            // contributes 0.
            int result = dataSource != null ? dataSource.hashCode() : 0;
            result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Builds the singleton lazily under the class lock; a constructor failure is wrapped in
     * DatabaseException and leaves instance null, so the next call retries.
     */
    public synchronized static PlaceDetailsDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new PlaceDetailsDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create PlaceDetailsDbManager", e);
            }
        }
        return instance;
    }
}

/*
 * Keeps pages of places discovered around a location in a database table and in a bounded
 * in-memory LRU cache, both keyed by the location string and the page's sequence start. A read
 * checks the memory cache first. On a miss it loads the row by its composite id, rebuilds a
 * LocalRelativePlacePage from the row's columns and JSON body, and caches it with the row's stored
 * timestamp. Writes run on the AsyncTask thread pool, replace every row of a location when the
 * head page arrives, and report back to the listener through handler. The memory cache is reached
 * from caller threads and pool threads, so each access to it is synchronized on the cache object.
 */
package com.pritanix.versyplus.database.manager.geo;

import android.location.Location;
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
import com.pritanix.versyplus.common.model.LocalRelativePlacePage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.geo.discover.PlaceDiscoveryListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.geo.PlaceDiscoveryDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.pojo.geo.PlaceDiscoveryDb;

import io.swagger.client.model.RelativePlacePage;

import java.sql.SQLException;

/**
 * Singleton reached through getInstance. The private constructor empties the table, so rows
 * written by an earlier process are gone before the first read.
 */
public final class PlaceDiscoveryDbManager extends BaseDbManager {

    private static PlaceDiscoveryDbManager instance;
    /**
     * Read from application resources when the class is initialized, so
     * DatabaseVersyApplication.instance must already be set before this class is first used.
     */
    private static final int PLACE_DISCOVERY_MEM_CACHE_MAX_ENTRIES =
            DatabaseVersyApplication.instance.getResources()
                    .getInteger(R.integer.place_discovery_cache_max_entries);

    /**
     * Maps a location/start key to the page and its cached time in milliseconds. The time is the
     * one stored with the row at write time, not the time of the memory hit.
     */
    private LRUCache<CacheKey, Pair<Long, LocalRelativePlacePage>> memCache;

    /**
     * Runs once per process, from getInstance. The deleteAll at the end of construction means both
     * the memory cache and the table start empty.
     */
    private PlaceDiscoveryDbManager() throws SQLException, DatabaseException {
        super(new PlaceDiscoveryDao(DatabaseHelper.getInstance().getConnectionSource()));
        this.memCache = new LRUCache<>(PLACE_DISCOVERY_MEM_CACHE_MAX_ENTRIES);

        // BEWARE: THIS WILL NUKE ANY RETAINED DB CACHE ON FRESHMEMORY APP START
        deleteAll();
    }

    /**
     * The head page is the one at STREAM_SEQ_START. Returns null when nothing is stored for the
     * location.
     */
    public Pair<Long, LocalRelativePlacePage> getHeadPlaceDiscovery(Location location) throws DatabaseException {
        return getPlaceDiscovery(location, ModelUtils.STREAM_SEQ_START);
    }

    /**
     * Returns a (timestamp, page) pair. It returns null on a miss at both levels or on a read or
     * parse failure; invalid arguments throw instead.
     */
    public Pair<Long, LocalRelativePlacePage> getPlaceDiscovery(Location location, long start) throws DatabaseException {
        if (location == null) {
            throw new DatabaseException("IllegalArgument: location can not be null");
        }
        // The location string forms part of both the memory key and the row id, so two Location
        // objects that map to the same string share entries.
        String locationStr = LocalRelativePlacePage.toLocationStr(location);
        if (TextUtils.isEmpty(locationStr)) {
            throw new DatabaseException("IllegalArgument: illegal location: " + location);
        }
        if (!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new DatabaseException("IllegalArgument: start must be at least STREAM_START_SEQ");
        }

        CacheKey cacheKey = new CacheKey(locationStr, start);
        Pair<Long, LocalRelativePlacePage> relativePlacePage = null;

        // The lock is held only for this check, not across the database read that follows; a hit
        // returns without touching the database.
        synchronized (memCache) {
            if (memCache.containsKey(cacheKey)) {
                return memCache.get(cacheKey);
            }
        }

        try {
            // The row id is built from the same location string and start as cacheKey, so the row
            // found here is the one this key caches.
            PlaceDiscoveryDb placeDiscoveryDb = (PlaceDiscoveryDb) dao.queryForId(PlaceDiscoveryDb.generateCompositeId(locationStr, start));
            if (placeDiscoveryDb == null) {
                return null;
            }
            L.d("Database-Versy", "PlaceDiscoveryDbManager.getPlaceDiscovery - retrieved placeDiscoveryDb: " + placeDiscoveryDb);

            long timestamp = placeDiscoveryDb.getCachedTimestamp();
            // The page body is stored as JSON text, while the paging fields (start, previous,
            // next, next state) come from their own columns.
            RelativePlacePage json = JSONUtils.jsonToObject(placeDiscoveryDb.getRelativePlacePage(), RelativePlacePage.class);
            LocalRelativePlacePage result =
                    new LocalRelativePlacePage(
                            placeDiscoveryDb.getStart(),
                            placeDiscoveryDb.getPrevious(),
                            placeDiscoveryDb.getNext(),
                            placeDiscoveryDb.getNextState(),
                            json
                    );
            // Only a fully rebuilt page reaches the memory cache; if parsing throws, nothing is
            // cached for this key.
            relativePlacePage = new Pair<>(timestamp, result);
            synchronized (memCache) {
                memCache.put(cacheKey, relativePlacePage);
            }
        } catch (Exception e) {
            // Lookup and parse failures are logged and swallowed, leaving relativePlacePage null,
            // so the caller sees the same result as a plain miss.
            L.e("Database-Versy", "PlaceDiscoveryDbManager.getPlaceDiscovery - an error occurred retrieving RelativePlacePage, locationStr: " + locationStr + ", start: " + start, e);
        }
        return relativePlacePage;
    }

    /**
     * Deletes every stored page for the location and returns the DAO's delete count. A null
     * location or a failing delete yields 0.
     */
    public int deleteDiscoveredPlaces(Location location) throws DatabaseException {
        if (location != null) {
            String locationStr = LocalRelativePlacePage.toLocationStr(location);
            if (TextUtils.isEmpty(locationStr)) {
                throw new DatabaseException("IllegalArgument: illegal location: " + location);
            }
            // clear empties entries for every location, not just this one, so reads for other
            // locations go back to the database afterwards.
            synchronized (memCache) {
                memCache.clear();
            }
            try {
                return ((PlaceDiscoveryDao) this.dao).deleteAllLocation(locationStr);
            } catch (Exception e) {
                L.e("Database-Versy", "PlaceDiscoveryDbManager.deleteDiscoveredPlaces - an error occurred deleting discovered places", e);
            }
        }
        return 0;
    }

    /**
     * Stores one page in the background, then hands the same page to the listener wrapped as a
     * LocalRelativePlacePage. A null page is ignored and the listener is not called. The row may
     * not exist yet when this method returns.
     */
    public void storePlaceDiscoveryPage(final PlaceDiscoveryListener listener,
                                        final AsyncTaskId asyncTaskId,
                                        final RelativePlacePage relativePlacePage,
                                        final String locationStr,
                                        final long start,
                                        final long previous) throws DatabaseException {
        if (relativePlacePage != null) {
            // Storage in background
            new AsyncDbTask() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A page at the sequence start is a fresh first page, which makes every
                        // later page stored for this location stale.
                        boolean isHeadId = ModelUtils.isStreamSequenceStart(start);
                        // Update existing values or insert new values
                        // Only delete all on head discovered entry
                        if (isHeadId) {
                            // The delete must come before createOrUpdate; run afterwards, it would
                            // also remove the new head row.
                            int deleteCount = ((PlaceDiscoveryDao) dao).deleteAllLocation(locationStr);
                            L.i("Database-Versy", "PlaceDiscoveryDbManager.storePlaceDiscoveryPage - delete all for locationStr: " + locationStr + ", count: " + deleteCount);

                            synchronized (memCache) {
                                memCache.clear();
                            }
                        }
                        final String nextState = relativePlacePage.getPagingState();
                        // A non-null paging state means another page follows at the next sequence:
                        // start 2 with a state gives next 3. A null state marks the last page with
                        // STREAM_NO_SEQ.
                        final long nextSeq = nextState != null ? start + 1L : ModelUtils.STREAM_NO_SEQ;
                        PlaceDiscoveryDb placeDiscoveryDb = new PlaceDiscoveryDb();
                        placeDiscoveryDb.setId(PlaceDiscoveryDb.generateCompositeId(locationStr, start));
                        placeDiscoveryDb.setLocation(locationStr);
                        placeDiscoveryDb.setStart(start);
                        placeDiscoveryDb.setPrevious(previous);
                        placeDiscoveryDb.setNext(nextSeq);
                        placeDiscoveryDb.setNextState(nextState);
                        placeDiscoveryDb.setRelativePlacePage(JSONUtils.objectToJSON(relativePlacePage));
                        // This write time is the timestamp returned alongside later reads of the
                        // page.
                        placeDiscoveryDb.setCachedTimestamp(System.currentTimeMillis());
                        L.d("Database-Versy", "PlaceDiscoveryDbManager.storePlaceDiscoveryPage - stored placeDiscoveryDb: " + placeDiscoveryDb);
                        // Insert-or-update by composite id, so storing the same location and start
                        // again replaces the earlier row.
                        dao.createOrUpdate(placeDiscoveryDb);
                        L.d("Database-Versy", "PlaceDiscoveryDbManager.storePlaceDiscoveryPage - stored placeDiscoveryDb count: " + getCount());

                        // For a later page, only its own key is dropped so the next read reloads
                        // the new row. The head case already cleared the whole cache before the
                        // write.
                        if (!isHeadId) {
                            synchronized (memCache) {
                                memCache.remove(new CacheKey(locationStr, start));
                            }
                        }

                        // Listener callbacks are posted through handler instead of being called on
                        // the pool thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPlaceDiscoveryUpdated(asyncTaskId,
                                        new LocalRelativePlacePage(start, previous, nextSeq,
                                                nextState, relativePlacePage));
                            }
                        });
                    } catch (final Exception e) {
                        // Any failure, including one in the head delete, reaches the listener as
                        // DATABASE_PERSISTENCE_ERROR. A head delete that succeeded before the
                        // failure is not undone.
                        L.e("Database-Versy", "PlaceDiscoveryDbManager.storePlaceDiscoveryPage - an error occurred storing PlaceDiscoveryDb", e);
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
     * Empties both levels. The memory cache is cleared even when deleteAll fails, and the returned
     * flag only reflects the database part.
     */
    @Override
    public boolean reset() {
        boolean success = true;

        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "PlaceDiscoveryDbManager.reset - an error occurred resetting", e);
            success = false;
        }
        synchronized (memCache) {
            memCache.clear();
        }
        return success;
    }

    /**
     * Lazily creates the singleton under the class lock. Any construction failure, including one
     * from the constructor's deleteAll, is wrapped in a DatabaseException and leaves instance
     * null, so the next call tries again.
     */
    public static synchronized PlaceDiscoveryDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new PlaceDiscoveryDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create PlaceDiscoveryDbManager", e);
            }
        }
        return instance;
    }

    /**
     * Wrapper for locationStr/page key
     */
    private static class CacheKey {
        private String location;
        private long start;

        private CacheKey(String location, long start) {
            this.location = location;
            this.start = start;
        }

        private String getLocation() {
            return location;
        }

        private long getStart() {
            return start;
        }

        /**
         * Keys match on location string and start. The getClass check keeps subclasses from
         * matching, and two null locations count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey that = (CacheKey) o;

            if ((location != null) ? !location.equals(that.location) : that.location != null)
                return false;
            if (start != that.start) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = (location != null ? location.hashCode() : 0);
            // Folds the 64-bit start into an int by XORing its two halves and adds it to 31 times
            // the location hash. For example, start 5 adds 5, and start 2^32 adds 1.
            result = 31 * result + (int) (start ^ (start >>> 32));

            return result;
        }

        @Override
        public String toString() {
            return "CacheKey{" +
                    "location=" + location +
                    ",start=" + start +
                    ",}";
        }
    }
}

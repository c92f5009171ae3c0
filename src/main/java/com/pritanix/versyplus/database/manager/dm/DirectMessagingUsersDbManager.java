/*
 * Holds the direct-messaging user list in a table and in two in-memory caches guarded by one
 * static lock: an ordered list mirroring the last table load, and a map from user id to the same
 * user objects. getDMUsers fills the caches lazily from the table. storeDMUsers replaces the table
 * contents on the thread pool and empties the list so the next read reloads it. The flag methods
 * set or read each user's new-content marker on the cached objects, and changes are announced to a
 * single main-activity listener through the handler.
 */
package com.pritanix.versyplus.database.manager.dm;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.database.BaseDbManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersListener;
import com.pritanix.versyplus.common.type.polling.MainActivityDMUsersListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.database.dao.dm.DirectMessagingUserDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.pojo.dm.DirectMessagingUserDb;

import io.swagger.client.model.IDirectMessagingUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class DirectMessagingUsersDbManager extends BaseDbManager {

    private static DirectMessagingUsersDbManager instance;
    /**
     * Static, so it is shared by every instance, though getInstance only ever creates one.
     */
    private static Object mutex = new Object();

    /**
     * Only one listener is kept; registering again replaces it, and registering null turns
     * notifications off.
     */
    private MainActivityDMUsersListener mainActivityDMUsersListener;
    /**
     * Empty means not loaded: getDMUsers treats an empty list as a miss and rereads the table.
     */
    private List<IDirectMessagingUser> currentOrderedCache;
    /**
     * Holds the same objects as currentOrderedCache, so flag changes made through the map show in
     * the list; only reset clears it, so users from earlier loads can stay in it.
     */
    private Map<String, IDirectMessagingUser> allDMUsersCache;

    // private constructor
    private DirectMessagingUsersDbManager() throws SQLException {
        super(new DirectMessagingUserDao(DatabaseHelper.getInstance().getConnectionSource()));
        this.currentOrderedCache = new ArrayList<IDirectMessagingUser>();
        this.allDMUsersCache = new LinkedHashMap<String, IDirectMessagingUser>();
    }

    /**
     * The returned list is a copy of the cache taken under the lock, so later clears and refills do
     * not change it.
     */
    public List<IDirectMessagingUser> getDMUsers() {
        synchronized (mutex) {
            // An empty table also leaves the list empty, so every call then goes back to the
            // database.
            if (!currentOrderedCache.isEmpty()) {
                return new ArrayList<IDirectMessagingUser>(currentOrderedCache);
            }
        }

        // not cached yet, load from db
        List<IDirectMessagingUser> directMessagingUsers = new ArrayList<IDirectMessagingUser>();
        try {
            // Runs outside the lock, so other threads can use the caches meanwhile; rows whose
            // JSON fails to parse are logged and skipped, and a failed query leaves the result
            // empty.
            List<DirectMessagingUserDb> directMessagingUserDbs = dao.queryForAll();
            for (DirectMessagingUserDb directMessagingUserDb : directMessagingUserDbs) {
                try {
                    IDirectMessagingUser iDirectMessagingUser = JSONUtils.jsonToObject(directMessagingUserDb.getIDirectMessagingUser(), IDirectMessagingUser.class);
                    L.d("Database-Versy", "DirectMessagingUsersDbManager.getDMUsers - retrieved iDirectMessagingUser: " + iDirectMessagingUser);
                    directMessagingUsers.add(iDirectMessagingUser);
                } catch (Exception e) {
                    L.e("Database-Versy", "DirectMessagingUsersDbManager.getDMUsers - an error occurred retrieving IDirectMessagingUser", e);
                }
            }
            L.d("Database-Versy", "DirectMessagingUsersDbManager.getDMUsers - retrieved IDirectMessagingUser count: " + directMessagingUsers.size());
        } catch (Exception e) {
            L.e("Database-Versy", "DirectMessagingUsersDbManager.getDMUsers - an error occurred retrieving IDirectMessagingUser list", e);
        }

        synchronized (mutex) {
            // An empty or failed load leaves the current list as it is; a non-empty load replaces
            // the list and adds or overwrites map entries by id.
            if (!directMessagingUsers.isEmpty()) {
                currentOrderedCache.clear();
                for (IDirectMessagingUser directMessagingUser : directMessagingUsers) {
                    currentOrderedCache.add(directMessagingUser);
                    allDMUsersCache.put(directMessagingUser.getId(), directMessagingUser);
                }
            }
            // Callers get a copy of the list but the same user objects, so later flag changes are
            // visible through it.
            return new ArrayList<IDirectMessagingUser>(currentOrderedCache);
        }
    }

    /**
     * Null or empty input returns at once with no callback and leaves the table unchanged.
     */
    public void storeDMUsers(final DirectMessagingUsersListener listener, final AsyncTaskId asyncTaskId, final List<IDirectMessagingUser> directMessagingUsers) {
        if (directMessagingUsers == null || directMessagingUsers.isEmpty()) {
            return; // no need to notify this used case, return
        }

        new AsyncDbTask() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    final List<DirectMessagingUserDb> directMessagingUserDbs = new ArrayList<DirectMessagingUserDb>();
                    for (final IDirectMessagingUser directMessagingUser : directMessagingUsers) {
                        // Users that fail to serialize are logged and left out of the table, yet
                        // the listener below still receives the full input list.
                        try {
                            DirectMessagingUserDb directMessagingUserDb = new DirectMessagingUserDb();
                            directMessagingUserDb.setId(directMessagingUser.getId());
                            directMessagingUserDb.setIDirectMessagingUser(JSONUtils.objectToJSON(directMessagingUser));
                            directMessagingUserDbs.add(directMessagingUserDb);
                        } catch (Exception e) {
                            L.e("Database-Versy", "DirectMessagingUsersDbManager.storeDMUsers - an error occurred creating DirectMessagingUserDb", e);
                        }
                    }

                    // If no user serialized, nothing is deleted or stored and no callback runs.
                    if (!directMessagingUserDbs.isEmpty()) {
                        // delete current DM users and store new in a single atomic transaction
                        dao.callBatchTasks(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // delete current dm users
                                int deleteCount = deleteAll();
                                L.d("Database-Versy", "DirectMessagingUsersDbManager.storeDMUsers - deleted current dm users, count: " + deleteCount);

                                // new DM users update data
                                for (DirectMessagingUserDb directMessagingUserDb : directMessagingUserDbs) {
                                    dao.createOrUpdate(directMessagingUserDb);
                                    L.d("Database-Versy", "DirectMessagingUsersDbManager.storeDMUsers - stored directMessagingUserDb: " + directMessagingUserDb);
                                }
                                L.d("Database-Versy", "DirectMessagingUsersDbManager.storeDMUsers - stored directMessagingUserDb count: " + getCount());

                                //update our DM Users last refresh time in preference
                                PreferenceUtils.setDMUsersLastRefreshMillis(System.currentTimeMillis());

                                // Only the list is emptied, so the next getDMUsers reloads from
                                // the table; the map keeps the old objects until that reload
                                // overwrites them by id.
                                synchronized (mutex) {
                                    currentOrderedCache.clear();
                                }

                                return null;
                            }
                        });

                        // success, notify listener and main activity listener
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDMUsersUpdated(asyncTaskId, directMessagingUsers);
                                // notifyMainActivityListener posts again, so the main-activity
                                // update runs after this callback finishes.
                                notifyMainActivityListener();
                            }
                        });
                    }
                } catch (final Exception e) {
                    L.e("Database-Versy", "DirectMessagingUsersDbManager.storeDMUsers - an error occurred storing IDirectMessagingUser list", e);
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
     * Called when a user's head feed page is stored. getDMUsers first loads the caches if they are
     * empty, so the user can be found. Returns true only if the user was cached and its flag was
     * cleared, which also notifies the main activity.
     */
    public boolean notifyRefreshedFromHead(String userId) {
        boolean result = false;
        if (!TextUtils.isEmpty(userId)) {
            getDMUsers();
            synchronized (mutex) {
                IDirectMessagingUser directMessagingUser = allDMUsersCache.get(userId);
                if (directMessagingUser != null) {
                    directMessagingUser.setHasNewContent(false);
                    notifyMainActivityListener();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Sets the flag on listed users and clears it on every other cached user, so an empty list
     * clears all. Ids not in the cache are ignored, and the main activity is notified even when
     * nothing changed.
     */
    public void updateDMFeedsNewContent(List<String> userIds) {
        if (userIds != null) {
            synchronized (mutex) {
                for (IDirectMessagingUser directMessagingUser : allDMUsersCache.values()) {
                    if (userIds.contains(directMessagingUser.getId())) {
                        directMessagingUser.setHasNewContent(true);
                    } else {
                        directMessagingUser.setHasNewContent(false);
                    }
                }
            }

            notifyMainActivityListener();
        }
    }

    /**
     * Checks only the ordered list, so it returns false until getDMUsers has loaded it; a null
     * flag counts as false.
     */
    public boolean hasNewContent() {
        synchronized (mutex) {
            for (IDirectMessagingUser directMessagingUser : currentOrderedCache) {
                if (directMessagingUser.getHasNewContent() != null && directMessagingUser.getHasNewContent()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks the user up in the map, which can include users missing from the current list; a null
     * flag counts as false.
     */
    public boolean hasNewContent(String userId) {
        boolean result = false;
        if (!TextUtils.isEmpty(userId)) {
            synchronized (mutex) {
                IDirectMessagingUser directMessagingUser = allDMUsersCache.get(userId);
                if (directMessagingUser != null && directMessagingUser.getHasNewContent() != null && directMessagingUser.getHasNewContent()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * True only when the user is in the map and that map entry is also found in the current list,
     * since the map can still hold users from earlier loads.
     */
    public boolean containsDM(String userId) {
        boolean result = false;

        if (!TextUtils.isEmpty(userId)) {
            synchronized (mutex) {
                if (allDMUsersCache.containsKey(userId)) {
                    IDirectMessagingUser directMessagingUser = allDMUsersCache.get(userId);
                    result = currentOrderedCache.contains(directMessagingUser);
                }
            }
        }

        return result;
    }

    // TODO figure out how to handle multiple listeners to this changing state
    public void registerMainActivityDMFeedsListener(MainActivityDMUsersListener listener) {
        // this uses cases supports only a single registered listener
        mainActivityDMUsersListener = listener;
    }

    /**
     * Skips posting when no listener is set, and reads the field again inside the runnable, so a
     * listener cleared before it runs is not called.
     */
    private void notifyMainActivityListener() {
        if (mainActivityDMUsersListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivityDMUsersListener listener = mainActivityDMUsersListener;
                    if (listener != null) {
                        listener.onDMUsersUpdated();
                    }
                }
            });
        }
    }

    @Override
    public boolean reset() {
        // Success is false only when deleting the rows fails, and both caches are cleared
        // regardless.
        boolean success = true;
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "DirectMessagingUsersDbManager.reset - an error occurred resetting", e);
            success = false;
        }

        synchronized (mutex) {
            currentOrderedCache.clear();
            allDMUsersCache.clear();
        }

        return success;
    }

    /**
     * Lazily builds the single instance under the class lock; construction failures come back as a
     * DatabaseException and leave instance null, so a later call tries again.
     */
    public static synchronized DirectMessagingUsersDbManager getInstance() throws DatabaseException {
        if (instance == null) {
            try {
                instance = new DirectMessagingUsersDbManager();
            } catch (Exception e) {
                throw new DatabaseException("Couldn't create DirectMessagingUsersDbManager", e);
            }
        }

        return instance;
    }
}

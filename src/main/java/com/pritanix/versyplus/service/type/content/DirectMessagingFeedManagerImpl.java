/*
 * Serves direct-messaging feeds per object id in two ways: cached pages come from the
 * DirectMessagingFeedDbManager singleton, and new pages are fetched by GetDMFeedTask. The cache
 * reads wrap the stored (Long, page) pair in a CachedLocalIUserFeedPage, or give null when the
 * store has nothing. The fetch methods only start a task and return its AsyncTaskId, and the
 * DirectMessagingFeedListener gets the result. Only the singleton field holds state.
 */
package com.pritanix.versyplus.service.type.content;

import android.util.Pair;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.type.content.feed.CachedLocalIUserFeedPage;
import com.pritanix.versyplus.common.type.content.feed.DirectMessagingFeedListener;
import com.pritanix.versyplus.common.type.content.feed.DirectMessagingFeedManager;
import com.pritanix.versyplus.database.manager.dm.DirectMessagingFeedDbManager;
import com.pritanix.versyplus.network.task.content.feed.GetDMFeedTask;

public final class DirectMessagingFeedManagerImpl extends TypeGenericManager implements
        DirectMessagingFeedManager {

    /**
     * Lazily created by the synchronized getInstance below and kept for the life of the class.
     */
    private static DirectMessagingFeedManagerImpl instance;

    private DirectMessagingFeedManagerImpl() {
    }

    /**
     * Reads the head DM page for objectId. A null pair from the database manager makes this return
     * null, and DatabaseException is not caught.
     */
    @Override
    @Database
    public CachedLocalIUserFeedPage getCachedHeadDMFeed(String objectId) throws DatabaseException {
        CachedLocalIUserFeedPage cachedFeedPage = null;
        Pair<Long, LocalIUserFeedPage> headFeedFeedPage = null;

        headFeedFeedPage = DirectMessagingFeedDbManager.getInstance().getHeadDMFeed(objectId);
        if (headFeedFeedPage != null) {
            cachedFeedPage = new CachedLocalIUserFeedPage(headFeedFeedPage.first,
                    headFeedFeedPage.second);
        }

        return cachedFeedPage;
    }

    /**
     * The database manager picks the page by pivotTimestamp. A found pair (first, second) becomes
     * new CachedLocalIUserFeedPage(first, second), and no match returns null.
     */
    @Override
    @Database
    public CachedLocalIUserFeedPage getCachedDMFeed(String objectId, long pivotTimestamp)
            throws DatabaseException {
        CachedLocalIUserFeedPage cachedFeedPage = null;
        Pair<Long, LocalIUserFeedPage> headFeedFeedPage = null;

        headFeedFeedPage = DirectMessagingFeedDbManager.getInstance().getDMFeed(objectId,
                pivotTimestamp);
        if (headFeedFeedPage != null) {
            cachedFeedPage = new CachedLocalIUserFeedPage(headFeedFeedPage.first,
                    headFeedFeedPage.second);
        }

        return cachedFeedPage;
    }

    /**
     * Returns whatever poll token the database manager has stored for objectId, with no checking
     * here.
     */
    @Override
    @Database
    public String getPollToken(String objectId) throws DatabaseException {
        return DirectMessagingFeedDbManager.getInstance().getPollToken(objectId);
    }

    @Override
    public int deleteDMFeed(String objectId) throws DatabaseException {
        return DirectMessagingFeedDbManager.getInstance().deleteDMFeed(objectId);
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        return DirectMessagingFeedDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return DirectMessagingFeedDbManager.getInstance().getCount();
    }

    /**
     * Uses the task constructor without timestamps for the first page and returns as soon as
     * execute hands back the id.
     */
    @Override
    @Async
    @Network
    public AsyncTaskId getHeadDMFeed(DirectMessagingFeedListener listener, String objectId,
            int pageSize) throws AsyncTaskException, NetworkException {
        return new GetDMFeedTask(listener, objectId, pageSize).execute();
    }

    /**
     * Uses the timestamp constructor, passing both timestamps and pageSize through unchanged to
     * GetDMFeedTask.
     */
    @Override
    @Async
    @Network
    public AsyncTaskId getDMFeed(DirectMessagingFeedListener listener, String objectId,
            long lastKnownTimestamp, long previousTimestamp, int pageSize)
            throws AsyncTaskException, NetworkException {
        return new GetDMFeedTask(listener, objectId, lastKnownTimestamp, previousTimestamp,
                pageSize).execute();
    }

    /**
     * Catches DatabaseException, logs it and returns false, so reset reports failure as a value
     * while the other cache methods throw.
     */
    @Override
    public boolean reset() {
        boolean reset = false;

        try {
            reset = DirectMessagingFeedDbManager.getInstance().reset();
        } catch (DatabaseException de) {
            L.e("Service-Versy",
                    "ContentFeedManagerImpl.reset - an error occurred resetting", de);
            reset = false;
        }

        return reset;
    }

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public static synchronized DirectMessagingFeedManager getInstance() {
        if (instance == null) {
            instance = new DirectMessagingFeedManagerImpl();
        }
        return instance;
    }

}

/*
 * Serves a single broadcast feed that has no object id, using two sources: cached pages from the
 * MyBroadcastFeedDbManager singleton and network fetches by GetMyBroadcastFeedTask. The cache
 * reads wrap the database manager's (Long, page) pair in a CachedLocalIUserFeedPage, or return
 * null when nothing is stored. The fetch methods start a task, return its AsyncTaskId and leave
 * the result to the MyBroadcastFeedListener. Besides the lazily built singleton there is no state.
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
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedListener;
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedManager;
import com.pritanix.versyplus.database.manager.content.MyBroadcastFeedDbManager;
import com.pritanix.versyplus.network.task.content.feed.GetMyBroadcastFeedTask;

public final class MyBroadcastFeedManagerImpl extends TypeGenericManager implements MyBroadcastFeedManager {

    /**
     * Filled in on the first getInstance call and then reused.
     */
    private static MyBroadcastFeedManagerImpl instance;

    private MyBroadcastFeedManagerImpl() {
    }

    /**
     * Reads the cached head page. A null pair from the database manager becomes a null result, and
     * DatabaseException passes through.
     */
    @Override
    @Database
    public CachedLocalIUserFeedPage getCachedHeadMyBroadcastFeed() throws DatabaseException {
        CachedLocalIUserFeedPage cachedFeedPage = null;
        Pair<Long, LocalIUserFeedPage> headFeedFeedPage = null;

        headFeedFeedPage = MyBroadcastFeedDbManager.getInstance().getHeadMyBroadcastFeed();
        if (headFeedFeedPage != null) {
            cachedFeedPage = new CachedLocalIUserFeedPage(headFeedFeedPage.first,
                    headFeedFeedPage.second);
        }

        return cachedFeedPage;
    }

    /**
     * The database manager selects the page by pivotTimestamp. A pair (first, second) is rebuilt
     * as new CachedLocalIUserFeedPage(first, second), and no match yields null.
     */
    @Override
    @Database
    public CachedLocalIUserFeedPage getCachedMyBroadcastFeed(long pivotTimestamp) throws DatabaseException {
        CachedLocalIUserFeedPage cachedFeedPage = null;
        Pair<Long, LocalIUserFeedPage> headFeedFeedPage = null;

        headFeedFeedPage = MyBroadcastFeedDbManager.getInstance().getMyBroadcastFeed(pivotTimestamp);
        if (headFeedFeedPage != null) {
            cachedFeedPage = new CachedLocalIUserFeedPage(headFeedFeedPage.first,
                    headFeedFeedPage.second);
        }

        return cachedFeedPage;
    }

    @Override
    @Database
    public String getPollToken() throws DatabaseException {
        return MyBroadcastFeedDbManager.getInstance().getPollToken();
    }

    /**
     * Returns the int count from the database manager unchanged.
     */
    @Override
    public int deleteMyBroadcastFeed() throws DatabaseException {
        return MyBroadcastFeedDbManager.getInstance().deleteMyBroadcastFeed();
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        return MyBroadcastFeedDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return MyBroadcastFeedDbManager.getInstance().getCount();
    }

    /**
     * Uses the task constructor with only pageSize for the head fetch and returns the task id at
     * once.
     */
    @Override
    @Async
    @Network
    public AsyncTaskId getHeadMyBroadcastFeed(MyBroadcastFeedListener listener, int pageSize)
            throws AsyncTaskException, NetworkException {
        return new GetMyBroadcastFeedTask(listener, pageSize).execute();
    }

    /**
     * Uses the timestamp constructor and forwards both timestamps and pageSize unchanged.
     */
    @Override
    @Async
    @Network
    public AsyncTaskId getMyBroadcastFeed(MyBroadcastFeedListener listener, 
            long lastKnownTimestamp, long previousTimestamp, int pageSize)
            throws AsyncTaskException, NetworkException {
        return new GetMyBroadcastFeedTask(listener, lastKnownTimestamp, previousTimestamp,
                pageSize).execute();
    }

    /**
     * Catches DatabaseException, logs it and returns false instead of throwing.
     */
    @Override
    public boolean reset() {
        boolean reset = false;

        try {
            reset = MyBroadcastFeedDbManager.getInstance().reset();
        } catch (DatabaseException de) {
            L.e("Service-Versy",
                    "MyBroadcastFeedManagerImpl.reset - an error occurred resetting", de);
            reset = false;
        }

        return reset;
    }

    /**
     * Returns the concrete MyBroadcastFeedManagerImpl type rather than the interface. synchronized
     * keeps concurrent first calls to one instance.
     */
    public static synchronized MyBroadcastFeedManagerImpl getInstance() {
        if (instance == null) {
            instance = new MyBroadcastFeedManagerImpl();
        }
        return instance;
    }

}

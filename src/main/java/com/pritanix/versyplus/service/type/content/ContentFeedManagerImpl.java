/*
 * Gives callers one content feed per object id from two sources: cached pages read through the
 * ContentFeedDbManager singleton, and fresh pages fetched over the network by GetContentFeedTask.
 * The cache readers turn the database manager's (Long, page) pair into a CachedLocalIUserFeedPage,
 * or return null when nothing is cached. The network methods return an AsyncTaskId at once, and
 * the feed reaches the listener later. Apart from the lazily built singleton the class keeps no
 * state, so calls can come in any order.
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
import com.pritanix.versyplus.common.type.content.feed.ContentFeedListener;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedManager;
import com.pritanix.versyplus.database.manager.content.ContentFeedDbManager;
import com.pritanix.versyplus.network.task.content.feed.GetContentFeedTask;

public final class ContentFeedManagerImpl extends TypeGenericManager implements ContentFeedManager {

    /**
     * Set only by getInstance under the class lock; the private constructor leaves getInstance as
     * the only way to get an instance.
     */
    private static ContentFeedManagerImpl instance;

    private ContentFeedManagerImpl() {
    }

    /**
     * Takes the head page cached for objectId. When the database manager returns a null pair, this
     * returns null rather than an empty page, so callers must test for null. A DatabaseException
     * passes straight through.
     */
    @Override
    @Database
    public CachedLocalIUserFeedPage getCachedHeadContentFeed(String objectId)
            throws DatabaseException {
        CachedLocalIUserFeedPage cachedFeedPage = null;
        Pair<Long, LocalIUserFeedPage> headFeedFeedPage = null;

        headFeedFeedPage = ContentFeedDbManager.getInstance().getHeadContentFeed(objectId);
        if (headFeedFeedPage != null) {
            cachedFeedPage = new CachedLocalIUserFeedPage(headFeedFeedPage.first,
                    headFeedFeedPage.second);
        }

        return cachedFeedPage;
    }

    /**
     * Uses the same conversion as the head read, but the database manager chooses the page by
     * pivotTimestamp. A returned pair (first, second) becomes new CachedLocalIUserFeedPage(first,
     * second), and no match gives null.
     */
    @Override
    @Database
    public CachedLocalIUserFeedPage getCachedContentFeed(String objectId, long pivotTimestamp)
            throws DatabaseException {
        CachedLocalIUserFeedPage cachedFeedPage = null;
        Pair<Long, LocalIUserFeedPage> headFeedFeedPage = null;

        headFeedFeedPage = ContentFeedDbManager.getInstance().getContentFeed(objectId,
                pivotTimestamp);
        if (headFeedFeedPage != null) {
            cachedFeedPage = new CachedLocalIUserFeedPage(headFeedFeedPage.first,
                    headFeedFeedPage.second);
        }

        return cachedFeedPage;
    }

    @Override
    @Database
    public String getPollToken(String objectId) throws DatabaseException {
        return ContentFeedDbManager.getInstance().getPollToken(objectId);
    }

    @Override
    public int deleteContentFeed(String objectId) throws DatabaseException {
        return ContentFeedDbManager.getInstance().deleteContentFeed(objectId);
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        return ContentFeedDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return ContentFeedDbManager.getInstance().getCount();
    }

    /**
     * Uses the task constructor that takes no timestamps and starts the task at once. The returned
     * id names the running task, and the listener receives its outcome.
     */
    @Override
    @Async
    @Network
    public AsyncTaskId getHeadContentFeed(ContentFeedListener listener, String objectId,
            int pageSize) throws AsyncTaskException, NetworkException {
        return new GetContentFeedTask(listener, objectId, pageSize).execute();
    }

    /**
     * Uses the timestamp constructor and passes lastKnownTimestamp, previousTimestamp and pageSize
     * through unchanged. A failure to start surfaces as AsyncTaskException or NetworkException.
     */
    @Override
    @Async
    @Network
    public AsyncTaskId getContentFeed(ContentFeedListener listener, String objectId,
            long lastKnownTimestamp, long previousTimestamp, int pageSize)
            throws AsyncTaskException, NetworkException {
        return new GetContentFeedTask(listener, objectId, lastKnownTimestamp, previousTimestamp,
                pageSize).execute();
    }

    /**
     * Unlike the other cache methods here, this catches DatabaseException, logs it and returns
     * false, so callers see a failed reset as false rather than as an exception.
     */
    @Override
    public boolean reset() {
        boolean reset = false;

        try {
            reset = ContentFeedDbManager.getInstance().reset();
        } catch (DatabaseException de) {
            L.e("Service-Versy",
                    "ContentFeedManagerImpl.reset - an error occurred resetting", de);
            reset = false;
        }

        return reset;
    }

    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls still
     * share one instance.
     */
    public static synchronized ContentFeedManager getInstance() {
        if (instance == null) {
            instance = new ContentFeedManagerImpl();
        }
        return instance;
    }

}

/*
 * Serves pages of the notifications stream from the VersyNotificationsDbManager cache or from the
 * network through GetVersyNotificationsTask. There is one stream, so no method takes an id. Cache
 * reads return a CachedLocalIStreamPage built from the database manager's Pair, or null when no
 * pair comes back. Both the cache reader and the network reader that take a start fall back to the
 * head request when ModelUtils.isStreamSequenceStart accepts that start. A single lazily created
 * instance is shared through getInstance.
 */
package com.pritanix.versyplus.service.type.stream;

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
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.stream.CachedLocalIStreamPage;
import com.pritanix.versyplus.common.type.stream.VersyNotificationsListener;
import com.pritanix.versyplus.common.type.stream.VersyNotificationsManager;
import com.pritanix.versyplus.database.manager.stream.VersyNotificationsDbManager;
import com.pritanix.versyplus.network.task.stream.GetVersyNotificationsTask;

/**
 * Implementation of {@link VersyNotificationsManager}
 *
 */
public final class VersyNotificationsManagerImpl extends TypeGenericManager implements VersyNotificationsManager {

    /**
     * Shared singleton, assigned only by getInstance.
     */
    private static VersyNotificationsManagerImpl instance;

    /**
     * Private so getInstance is the only way to get an instance.
     */
    private VersyNotificationsManagerImpl() {}

    @Override
    @Database
    public CachedLocalIStreamPage getCachedHeadVersyNotifications() throws DatabaseException {
        Pair<Long, LocalIStreamPage> ret = VersyNotificationsDbManager.getInstance().getHeadVersyNotifications();
        // A null pair gives null; otherwise the pair's two values go into the page unchanged.
        return ret != null ? new CachedLocalIStreamPage(ret.first, ret.second) : null;
    }

    @Override
    @Database
    public CachedLocalIStreamPage getCachedVersyNotifications(long start) throws DatabaseException {
        // Starts as null so that a null from either branch reaches the final check.
        Pair<Long, LocalIStreamPage> ret = null;
        // Example: a start accepted by isStreamSequenceStart reads the same head page as
        // getCachedHeadVersyNotifications; any other start reads the page stored for that start.
        if(ModelUtils.isStreamSequenceStart(start)) {
            ret = VersyNotificationsDbManager.getInstance().getHeadVersyNotifications();
        } else {
            ret = VersyNotificationsDbManager.getInstance().getVersyNotifications(start);
        }
        return ret != null ? new CachedLocalIStreamPage(ret.first, ret.second) : null;
    }

    @Override
    public int deleteVersyNotifications() throws DatabaseException {
        // Clears the cached notifications and returns the count the database manager reports.
        return VersyNotificationsDbManager.getInstance().deleteVersyNotifications();
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        // Checks the whole notifications cache.
        return VersyNotificationsDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return VersyNotificationsDbManager.getInstance().getCount();
    }

    @Override
    @Async
    @Network
    public AsyncTaskId getHeadVersyNotifications(VersyNotificationsListener listener, int count)
            throws AsyncTaskException, NetworkException {
        // Results go to listener; the returned AsyncTaskId identifies the started task.
        return new GetVersyNotificationsTask(listener, count).execute();
    }

    @Override
    @Async
    @Network
    public AsyncTaskId getVersyNotifications(VersyNotificationsListener listener,
            String pollToken, long start, long previous, int count)
            throws AsyncTaskException, NetworkException {
        // At the sequence start pollToken and previous are dropped and the request equals
        // getHeadVersyNotifications; otherwise the task continues from start using pollToken and
        // previous.
        if(ModelUtils.isStreamSequenceStart(start)) {
            return new GetVersyNotificationsTask(listener, count).execute();
        } else {
            return new GetVersyNotificationsTask(listener, pollToken, start, previous, count).execute();
        }
    }

    @Override
    public boolean reset() {
        // A DatabaseException is logged and turned into false, so reset never throws it.
        try {
            return VersyNotificationsDbManager.getInstance().reset();
        } catch (DatabaseException ex) {
            L.e("Service-Versy",
                    "VersyNotificationsManagerImpl.reset - an error occurred resetting", ex);
            return false;
        }
    }

    /**
     * synchronized makes the lazy creation atomic across threads.
     */
    public static synchronized VersyNotificationsManager getInstance() {
        if(instance == null) {
            instance = new VersyNotificationsManagerImpl();
        }
        return instance;
    }

}

/*
 * Serves pages of the main stream from the VersyStreamDbManager cache or from the network through
 * GetVersyStreamTask. Cache reads return a CachedLocalIStreamPage built from the database
 * manager's Pair, or null when no pair comes back. The cached poll token can be read separately
 * with getPollToken. Reads that take a start switch to the head request when
 * ModelUtils.isStreamSequenceStart accepts that start, both in the cache and on the network. A
 * single lazily created instance is shared through getInstance.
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
import com.pritanix.versyplus.common.type.stream.VersyStreamListener;
import com.pritanix.versyplus.common.type.stream.VersyStreamManager;
import com.pritanix.versyplus.database.manager.stream.VersyStreamDbManager;
import com.pritanix.versyplus.network.task.stream.GetVersyStreamTask;

/**
 * Implementation of {@link VersyStreamManager}
 *
 */
public final class VersyStreamManagerImpl extends TypeGenericManager implements VersyStreamManager {

    /**
     * Shared singleton, assigned only by getInstance.
     */
    private static VersyStreamManagerImpl instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private VersyStreamManagerImpl() {}

    @Override
    @Database
    public CachedLocalIStreamPage getCachedHeadVersyStream() throws DatabaseException {
        Pair<Long, LocalIStreamPage> ret = VersyStreamDbManager.getInstance().getHeadVersyStream();
        // A null pair yields null; otherwise the pair's values are passed through unchanged.
        return ret != null ? new CachedLocalIStreamPage(ret.first, ret.second) : null;
    }

    @Override
    @Database
    public CachedLocalIStreamPage getCachedVersyStream(long start) throws DatabaseException {
        // Null by default so that either branch's result is checked in one place.
        Pair<Long, LocalIStreamPage> ret = null;
        // Example: a start accepted by isStreamSequenceStart returns the same page as
        // getCachedHeadVersyStream; any other start looks up the page cached for that start.
        if(ModelUtils.isStreamSequenceStart(start)) {
            ret = VersyStreamDbManager.getInstance().getHeadVersyStream();
        } else {
            ret = VersyStreamDbManager.getInstance().getVersyStream(start);
        }
        return ret != null ? new CachedLocalIStreamPage(ret.first, ret.second) : null;
    }

    @Override
    @Database
    public String getPollToken() throws DatabaseException {
        // Returns the cached poll token for the stream; a DatabaseException reaches the caller.
        return VersyStreamDbManager.getInstance().getPollToken();
    }

    @Override
    public int deleteVersyStream() throws DatabaseException {
        // Returns the count the database manager reports for deleted stream entries.
        return VersyStreamDbManager.getInstance().deleteVersyStream();
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        // Covers the whole stream cache.
        return VersyStreamDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return VersyStreamDbManager.getInstance().getCount();
    }

    @Override
    @Async
    @Network
    public AsyncTaskId getHeadVersyStream(VersyStreamListener listener, int count)
            throws AsyncTaskException, NetworkException {
        // The outcome arrives through listener; the returned AsyncTaskId identifies the task.
        return new GetVersyStreamTask(listener, count).execute();
    }

    @Override
    @Async
    @Network
    public AsyncTaskId getVersyStream(VersyStreamListener listener,
            String pollToken, long start, long previous, int count)
            throws AsyncTaskException, NetworkException {
        // At the sequence start this matches getHeadVersyStream and ignores pollToken and
        // previous; any other start builds a continuation request from pollToken, start and
        // previous.
        if(ModelUtils.isStreamSequenceStart(start)) {
            return new GetVersyStreamTask(listener, count).execute();
        } else {
            return new GetVersyStreamTask(listener, pollToken, start, previous, count).execute();
        }
    }

    @Override
    public boolean reset() {
        // A DatabaseException is logged and reported as false, so callers cannot tell it apart
        // from a false returned by the database manager.
        try {
            return VersyStreamDbManager.getInstance().reset();
        } catch (DatabaseException ex) {
            L.e("Service-Versy",
                    "VersyStreamManagerImpl.reset - an error occurred resetting", ex);
            return false;
        }
    }

    /**
     * synchronized makes the check and creation one step, so all threads share one instance.
     */
    public static synchronized VersyStreamManager getInstance() {
        if(instance == null) {
            instance = new VersyStreamManagerImpl();
        }
        return instance;
    }

}

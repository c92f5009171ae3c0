/*
 * Starts a network request for stream changes over a given number of hours through
 * GetVersyStreamDeltaTask and returns the task's AsyncTaskId. Unlike the other stream managers, it
 * keeps no cache and does not extend TypeGenericManager. One lazily created instance is shared
 * through getInstance.
 */
package com.pritanix.versyplus.service.type.stream;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.type.stream.VersyStreamDeltaListener;
import com.pritanix.versyplus.common.type.stream.VersyStreamDeltaManager;
import com.pritanix.versyplus.network.task.stream.GetVersyStreamDeltaTask;

/**
 * Implementation of {@link VersyStreamDeltaManager}
 *
 */
public final class VersyStreamDeltaManagerImpl implements VersyStreamDeltaManager {

    /**
     * Shared singleton, assigned only by getInstance.
     */
    private static VersyStreamDeltaManagerImpl instance;

    private VersyStreamDeltaManagerImpl() {}

    @Override
    public AsyncTaskId getVersyStreamDelta(VersyStreamDeltaListener listener, int hours)
            throws AsyncTaskException, NetworkException {
        // hours goes to the task unchecked; zero or negative values are not rejected here.
        return new GetVersyStreamDeltaTask(listener, hours).execute();
    }

    /**
     * synchronized so concurrent first calls get one instance.
     */
    public static synchronized VersyStreamDeltaManager getInstance() {
        if(instance == null) {
            instance = new VersyStreamDeltaManagerImpl();
        }
        return instance;
    }

}

package com.pritanix.versyplus.common.type.stream;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * VersyStreamDeltaManager - only fetches the stream delta, without cached pagination
 */
public interface VersyStreamDeltaManager {


    /**
     * getVersyStreamDelta
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param hours Number of hours of stream delta to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getVersyStreamDelta(VersyStreamDeltaListener listener, int hours) throws AsyncTaskException, NetworkException;

}

/*
 * Callback for VersyStreamDeltaManager.getVersyStreamDelta: it receives the Swagger client
 * IStreamDelta model directly rather than a cached local page.
 */
package com.pritanix.versyplus.common.type.stream;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IStreamDelta;

/**
 * VersyStreamDeltaListener
 */
public interface VersyStreamDeltaListener extends CallbackListener {

    void onVersyStreamDeltaUpdated(AsyncTaskId taskId, IStreamDelta iStreamDelta);
}

/*
 * Callback for VersyStreamManager's head and paged network fetches: it delivers a LocalIStreamPage
 * tagged with the AsyncTaskId those methods return.
 */
package com.pritanix.versyplus.common.type.stream;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalIStreamPage;

/**
 * VersyStreamListener
 */
public interface VersyStreamListener extends CallbackListener {

    void onVersyStreamUpdated(AsyncTaskId taskId, LocalIStreamPage localIStreamPage);
}

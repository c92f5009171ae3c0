/*
 * Callback for VersyNotificationsManager's network fetches: it receives the notifications as a
 * LocalIStreamPage alongside the AsyncTaskId of the request that produced them.
 */
package com.pritanix.versyplus.common.type.stream;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalIStreamPage;

/**
 * VersyNotificationsListener
 */
public interface VersyNotificationsListener extends CallbackListener {

    void onVersyNotificationsUpdated(AsyncTaskId taskId, LocalIStreamPage localIStreamPage);
}

/*
 * Callbacks for turning push on or off; activation echoes the token, while deactivation returns
 * only the task id.
 */
package com.pritanix.versyplus.common.type.device.gcm;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public interface GcmConfigListener extends CallbackListener {

    public void onPushActivated(AsyncTaskId taskId, String token);
    public void onPushDeactivated(AsyncTaskId taskId);

}

/*
 * Asynchronous switching of push delivery: activatePush sends the given token and deactivatePush
 * takes none, each returning a task id that the matching GcmConfigListener callback carries.
 */
package com.pritanix.versyplus.common.type.device.gcm;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

public interface GcmConfigManager {

    @Async @Network public AsyncTaskId activatePush(GcmConfigListener gcmConfigListener, String token) throws AsyncTaskException, NetworkException;
    @Async @Network public AsyncTaskId deactivatePush(GcmConfigListener gcmConfigListener) throws AsyncTaskException, NetworkException;

}

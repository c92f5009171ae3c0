/*
 * Callback that receives the client configuration as string keys mapped to string values, with the
 * request's task id.
 */
package com.pritanix.versyplus.common.type.device.config;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import java.util.Map;

public interface ClientConfigListener extends CallbackListener {

    public void onClientConfigUpdated(AsyncTaskId taskId, Map<String, String> config);
    
}

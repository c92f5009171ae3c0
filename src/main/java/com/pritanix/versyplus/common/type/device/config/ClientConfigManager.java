/*
 * Starts an asynchronous fetch of the client configuration; the returned task id reappears in
 * onClientConfigUpdated along with the key-value map.
 */
package com.pritanix.versyplus.common.type.device.config;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

public interface ClientConfigManager {
    
    @Async @Network public AsyncTaskId getClientConfig(ClientConfigListener clientConfigListener) throws AsyncTaskException, NetworkException;

}

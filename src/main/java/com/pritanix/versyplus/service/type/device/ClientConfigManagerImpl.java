/*
 * Fetches the client configuration by building a GetClientConfigTask around the caller's listener
 * and starting it. The AsyncTaskId from execute() is returned, and its exceptions propagate
 * unchanged. One instance is created lazily by getInstance.
 */
package com.pritanix.versyplus.service.type.device;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.device.config.ClientConfigListener;
import com.pritanix.versyplus.common.type.device.config.ClientConfigManager;
import com.pritanix.versyplus.network.task.device.config.GetClientConfigTask;

public final class ClientConfigManagerImpl extends TypeGenericManager implements ClientConfigManager {
	
	private static ClientConfigManagerImpl instance;
	
	private ClientConfigManagerImpl() {
		
	}
	
	@Override
	public AsyncTaskId getClientConfig(ClientConfigListener clientConfigListener) throws AsyncTaskException, NetworkException {
		
		return new GetClientConfigTask(clientConfigListener).execute();
		
	}
	
	/**
	 * The first call builds the instance under the class lock, and every later call reuses it.
	 */
	public static synchronized ClientConfigManager getInstance() {
		if (instance == null) {
			instance = new ClientConfigManagerImpl();
		}
		return instance;
	}

}

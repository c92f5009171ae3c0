/*
 * Switches push alerts on or off by building an ActivatePushTask or a DeactivatePushTask and
 * returning the AsyncTaskId from its execute(). Activation carries the deviceToken given by the
 * caller, while deactivation needs only the listener. No token is remembered here, so each
 * activation call must supply it again.
 */
package com.pritanix.versyplus.service.type.device;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.device.gcm.GcmConfigListener;
import com.pritanix.versyplus.common.type.device.gcm.GcmConfigManager;
import com.pritanix.versyplus.network.task.device.alerts.ActivatePushTask;
import com.pritanix.versyplus.network.task.device.alerts.DeactivatePushTask;

public final class GcmConfigManagerImpl extends TypeGenericManager implements GcmConfigManager {

	private static GcmConfigManagerImpl instance;

	private GcmConfigManagerImpl() {

	}

	@Override
	public AsyncTaskId activatePush(final GcmConfigListener listener, String deviceToken) throws AsyncTaskException, NetworkException {
		return new ActivatePushTask(listener, deviceToken).execute();
	}

	@Override
	public AsyncTaskId deactivatePush(final GcmConfigListener listener) throws AsyncTaskException, NetworkException {

		return new DeactivatePushTask(listener).execute();

	}

	/**
	 * The first call creates the single instance under the class lock, and later calls return it.
	 */
	public static synchronized GcmConfigManager getInstance() {
		if (instance == null) {
			instance = new GcmConfigManagerImpl();
		}
		return instance;
	}

}

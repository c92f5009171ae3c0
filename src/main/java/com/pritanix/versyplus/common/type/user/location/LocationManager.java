package com.pritanix.versyplus.common.type.user.location;

import android.location.Location;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Sends the given location as the logged in user's location for this device; the outcome arrives
 * through the listener.
 */
public interface LocationManager {

	/**
	 * Set the location for the logged in user on this device
	 */
	@Network
	@Async
	public AsyncTaskId updateLocation(LocationListener listener, Location location) throws AsyncTaskException, NetworkException;
	
}

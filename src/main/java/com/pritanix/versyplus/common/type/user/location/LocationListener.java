package com.pritanix.versyplus.common.type.user.location;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

/**
 * Location results report only a success flag, with no location passed back.
 */
public interface LocationListener extends CallbackListener {

	/**
	 * Called when the user location has been updated.
	 * 
	 * @param id an id that uniquely identifies this callback
	 * @param success whether it was successful
	 */
	public void onLocationUpdated(AsyncTaskId id, boolean success);
	
}

package com.pritanix.core.service.type;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.network.volley.VolleyManager;

/**
 * Base for type managers; each shares the VolleyManager singleton and can cancel its requests by
 * task or by group.
 */
public abstract class TypeGenericManager {

	protected VolleyManager volleyManager;

	protected TypeGenericManager() {
		// Resolved once per manager; every cancel call below goes through this same instance.
		this.volleyManager = VolleyManager.getInstance();
	}
	
	/**
	 * Cancels the currently running request associated with the provided async task
	 * @param asyncTaskId The async task that is associated with the request you want to cancel
	 */
	public void cancelPendingRequest(AsyncTaskId asyncTaskId) {
		volleyManager.cancelPendingRequest(asyncTaskId);
	}
	
	/**
	 * Cancels all pending requests with the provided async task id group identifier
	 * @param groupId identifier to cancel all requests for
	 */
	public void cancelPendingRequests(String groupId) {
		volleyManager.cancelPendingRequests(groupId);
	}
}

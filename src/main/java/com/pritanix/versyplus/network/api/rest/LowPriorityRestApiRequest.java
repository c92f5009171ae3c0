/*
 * Base for REST requests that Volley dispatches at LOW priority. It only fixes the priority and
 * passes every constructor argument unchanged to RestApiRequest. Concrete subclasses supply the
 * remaining behaviour, and the final getPriority stops them from raising the level.
 */
package com.pritanix.versyplus.network.api.rest;

import com.android.volley.Request;
import com.pritanix.core.network.base.BaseResponseListener;

public abstract class LowPriorityRestApiRequest<T> extends RestApiRequest<T> {

	public LowPriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, int method) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, method);
	}

	public LowPriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener);
	}

	public LowPriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, Object request) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, request);
	}

	public LowPriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, Object request, int method) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, request, method);
	}

	/**
	 * LOW is Volley's lowest priority, so these requests leave the queue only when no NORMAL, HIGH
	 * or IMMEDIATE request is waiting. Requests of equal priority keep their submission order.
	 */
	@Override
	public final Request.Priority getPriority() {
		return Request.Priority.LOW;
	}
}

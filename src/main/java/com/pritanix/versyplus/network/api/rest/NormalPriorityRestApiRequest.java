/*
 * Base for REST requests that Volley dispatches at NORMAL priority. It only fixes the priority and
 * passes every constructor argument unchanged to RestApiRequest. Concrete subclasses supply the
 * remaining behaviour, and the final getPriority stops them from changing the level.
 */
package com.pritanix.versyplus.network.api.rest;

import com.android.volley.Request;
import com.pritanix.core.network.base.BaseResponseListener;

public abstract class NormalPriorityRestApiRequest<T> extends RestApiRequest<T> {

	public NormalPriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, int method) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, method);
	}

	public NormalPriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener);
	}

	public NormalPriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, Object request) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, request);
	}

	public NormalPriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, Object request, int method) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, request, method);
	}

	/**
	 * Volley's request queue takes waiting requests in priority order, so these run after HIGH and
	 * IMMEDIATE requests but ahead of LOW ones. Requests of equal priority keep their submission
	 * order.
	 */
	@Override
	public final Request.Priority getPriority() {
		return Request.Priority.NORMAL;
	}
}

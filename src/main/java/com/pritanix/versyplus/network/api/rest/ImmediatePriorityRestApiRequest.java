/*
 * Base for REST requests that Volley dispatches at IMMEDIATE priority, such as UserRestApiRequest.
 * It only fixes the priority and passes every constructor argument unchanged to RestApiRequest.
 * The final getPriority keeps subclasses from lowering the level.
 */
package com.pritanix.versyplus.network.api.rest;

import com.android.volley.Request;
import com.pritanix.core.network.base.BaseResponseListener;

public abstract class ImmediatePriorityRestApiRequest<T> extends RestApiRequest<T> {

	public ImmediatePriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, int method) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, method);
	}

	public ImmediatePriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener);
	}

	public ImmediatePriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, Object request) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, request);
	}

	public ImmediatePriorityRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, Object request, int method) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, request, method);
	}

	/**
	 * IMMEDIATE is Volley's highest priority, so these requests are taken from the queue ahead of
	 * every waiting LOW, NORMAL or HIGH request. Requests of equal priority keep their submission
	 * order.
	 */
	@Override
	public final Request.Priority getPriority() {
		return Request.Priority.IMMEDIATE;
	}
}

/*
 * Defines a non-cacheable request at IMMEDIATE priority whose socket timeout, retry count and
 * backoff multiplier come from app resources. The timeout is chosen on each call from the current
 * connection type, so a switch between Wi-Fi and mobile takes effect the next time
 * getSocketTimeoutMillis is called.
 */
package com.pritanix.versyplus.network.api;

import android.util.TypedValue;

import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.R;
import com.pritanix.versyplus.network.api.rest.ImmediatePriorityRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

public final class UserRestApiRequest<T> extends ImmediatePriorityRestApiRequest<T> {

	/**
	 * These static fields are read from resources when the class is first loaded.
	 * NetworkVersyApplication.instance must already be set by then, or loading this class fails
	 * with an exception.
	 */
	static final int SOCKET_TIMEOUT_WIFI_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(R.integer.socket_timeout_wifi_millis);
	static final int SOCKET_TIMEOUT_MOBILE_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(R.integer.socket_timeout_mobile_millis);
	static final int MAX_REQUEST_RETRIES = NetworkVersyApplication.instance.getResources().getInteger(R.integer.max_request_user_retries);
	static final float BACKOFF_MULTIPLIER;
	// the backoff multiplier is stored as a float dimen resource
	static {
		// getValue with resolveRefs set to true follows resource references to the final value
		// before getFloat reads it.
		TypedValue outValue = new TypedValue();
		NetworkVersyApplication.instance.getResources().getValue(R.dimen.backoff_multiplier, outValue, true);
		BACKOFF_MULTIPLIER = outValue.getFloat();
	}

	/**
	 * All four constructors forward unchanged to the superclass. They differ only in whether a
	 * request body and an HTTP method are passed.
	 */
	public UserRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, int method) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, method);
	}

	public UserRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener);
	}

	public UserRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, Object request) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, request);
	}

	public UserRestApiRequest(String groupId, String url, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener, Object request, int method) {
		super(groupId, url, requiresRegistration, classOfResponse, responseListener, errorListener, request, method);
	}

	@Override
	public final boolean isCacheable() {
		return false;
	}

	@Override
	public final int getSocketTimeoutMillis() {
		// Any status other than WIFI, including no connection, gets the mobile timeout.
		return NetworkConnectivityManager.getInstance().getNetworkStatus() == NetworkConnectivityManager.NetworkStatus.WIFI ? SOCKET_TIMEOUT_WIFI_MILLIS : SOCKET_TIMEOUT_MOBILE_MILLIS;
	}

	@Override
	public final int getMaxRetries() {
		return MAX_REQUEST_RETRIES;
	}

	@Override
	public final float getBackoffMultiplier() {
		return BACKOFF_MULTIPLIER;
	}
}

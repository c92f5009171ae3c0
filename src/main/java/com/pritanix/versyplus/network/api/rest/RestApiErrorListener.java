/*
 * Converts each Volley failure into a VersyAsyncTaskError and hands it, with the inherited task
 * id, to the inherited callback listener. The subclass of the Volley error picks the error type.
 * Where an HTTP response is present, the status code is attached and, for some types, the JSON
 * body parsed as VersyErrorInfo. ServerResponseUtils later reads these fields to decide how the
 * app reacts.
 */
package com.pritanix.versyplus.network.api.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.network.base.BaseErrorListener;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;

import io.swagger.client.model.VersyErrorInfo;

public final class RestApiErrorListener extends BaseErrorListener {

	/**
	 * Status codes that, arriving on a ServerError, are mapped to FORCE_UPGRADE,
	 * SERVER_MAINTENANCE and USER_SUSPENDED instead of SERVER_ERROR.
	 */
	static final int HTTP_FORCE_UPGRADE = 326;
	static final int HTTP_SERVER_MAINTENANCE = 327;
	static final int HTTP_USER_SUSPENDED = 499;

	public RestApiErrorListener(CallbackListener listener) {
		super(listener);
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		L.d("Network-Versy", "RestApiErrorListener.onErrorResponse - volleyError: " + volleyError);

		VersyAsyncTaskError versyAsyncTaskError;
		NetworkResponse networkResponse = volleyError.networkResponse;

		if (volleyError instanceof TimeoutError) {
			versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.CONNECTION_TIMEOUT, volleyError.getCause());
		} else if (volleyError instanceof AuthFailureError) {
			versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.AUTH_FAILURE, volleyError.getCause());
			// The body is parsed only here, in the default server-error case, and in the fallback
			// branch. isUserRemovedFromPrivateChatError relies on this branch for its 403 check.
			if (networkResponse != null) {
				versyAsyncTaskError.setHttpStatusCode(networkResponse.statusCode);
				versyAsyncTaskError.setVersyErrorInfo(parseServerError(networkResponse.data));
			}
		} else if (volleyError instanceof NetworkError) {
			// In Volley NoConnectionError is a subclass of NetworkError, so it must be tested
			// inside this branch. It gets neither a status code nor a body.
			if (volleyError instanceof NoConnectionError) {
				versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.NO_CONNECTION, volleyError.getCause());
			} else {
				versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.NETWORK_ERROR, volleyError.getCause());
				if (networkResponse != null) {
					versyAsyncTaskError.setHttpStatusCode(networkResponse.statusCode);
				}
			}
		} else if (volleyError instanceof ServerError) {
			if (networkResponse != null) {
				// For the three special statuses the body is not parsed and no error info is set.
				// For example, status 327 gives SERVER_MAINTENANCE with code 327 and no info,
				// while 500 gives SERVER_ERROR with the parsed body.
				switch (networkResponse.statusCode) {
					case HTTP_FORCE_UPGRADE:
						versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.FORCE_UPGRADE, volleyError.getCause());
						break;
					case HTTP_SERVER_MAINTENANCE:
						versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.SERVER_MAINTENANCE, volleyError.getCause());
						break;
					case HTTP_USER_SUSPENDED:
						versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.USER_SUSPENDED, volleyError.getCause());
						break;
					default:
						versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.SERVER_ERROR, volleyError.getCause());
						versyAsyncTaskError.setVersyErrorInfo(parseServerError(networkResponse.data));
				}
				// This runs after the switch so that every ServerError with a response records its
				// status, whichever case matched.
				versyAsyncTaskError.setHttpStatusCode(networkResponse.statusCode);
			} else {
				versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.SERVER_ERROR, volleyError.getCause());
			}
		} else if (volleyError instanceof ParseError) {
			versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.RESPONSE_PARSE_ERROR, volleyError.getCause());
		} else {
			versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.UNSPECIFIED, volleyError.getCause());
			if (networkResponse != null) {
				versyAsyncTaskError.setHttpStatusCode(networkResponse.statusCode);
				versyAsyncTaskError.setVersyErrorInfo(parseServerError(networkResponse.data));
			}
		}
		listener.onError(asyncTaskId, versyAsyncTaskError);
	}

	/**
	 * Returns null for a null or empty body and for any exception during parsing. The exception is
	 * logged rather than rethrown, so callers must accept null error info.
	 */
	private VersyErrorInfo parseServerError(byte[] networkResponseData) {
		VersyErrorInfo errorInfo = null;

		if (networkResponseData != null && networkResponseData.length != 0) {
			try {
				errorInfo = JSONUtils.jsonToObject(networkResponseData, VersyErrorInfo.class);
			} catch (Exception e) {
				L.w("Network-Versy", "RestApiErrorListener.parseServerError - couldn't parse JSON server error", e);
			}
		}

		return errorInfo;
	}
}

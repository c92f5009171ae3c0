/*
 * Builds high-priority REST requests for polling, with caching disabled and the timeout, retry and
 * backoff values sealed in final overrides. The timeouts and retry count come from the same
 * resource keys the normal and background requests use, but are copied into this class's own
 * static fields on first load via NetworkVersyApplication.instance. The socket timeout is picked
 * per call from the connectivity manager's status, and everything else about the request is held
 * by the parent.
 */
package com.pritanix.versyplus.network.api;

import android.util.TypedValue;

import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.R;
import com.pritanix.versyplus.network.api.rest.HighPriorityRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

/*
 * All Remote Polling Requests should always
 * - be High Priority
 * - Not be cacheable
 * - These three values never change, so they should not be overridden in the child request class
 */
public final class PollingRestApiRequest<T> extends HighPriorityRestApiRequest<T> {

    /**
     * Loaded at class initialization; a missing application instance at that moment makes this
     * class unusable.
     */
    static final int SOCKET_TIMEOUT_WIFI_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.socket_timeout_wifi_millis);
    static final int SOCKET_TIMEOUT_MOBILE_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.socket_timeout_mobile_millis);
    static final int MAX_REQUEST_RETRIES = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.max_request_retries);

    /**
     * A float resource needs the TypedValue route in the static block below.
     */
    static final float BACKOFF_MULTIPLIER;
    static {
        TypedValue outValue = new TypedValue();
        // True resolves references first; getFloat then reads the stored bits as a float value
        // without unit conversion.
        NetworkVersyApplication.instance.getResources().getValue(R.dimen.backoff_multiplier, outValue, true);
        BACKOFF_MULTIPLIER = outValue.getFloat();
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final int getSocketTimeoutMillis() {
        // No timeout is stored per request; the choice is remade from the live network status each
        // time, and non-WIFI statuses use the mobile value.
        return NetworkConnectivityManager.getInstance().getNetworkStatus()
                == NetworkConnectivityManager.NetworkStatus.WIFI ?
                SOCKET_TIMEOUT_WIFI_MILLIS : SOCKET_TIMEOUT_MOBILE_MILLIS;
    }

    @Override
    public final int getMaxRetries() {
        // Fixed for every polling request because the override is final.
        return MAX_REQUEST_RETRIES;
    }

    @Override
    public final float getBackoffMultiplier() {
        return BACKOFF_MULTIPLIER;
    }

    /**
     * All four overloads forward their arguments untouched, matching the parent constructor by
     * whether body and postMethod are present.
     */
    public PollingRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            int postMethod) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, postMethod);
    }

    public PollingRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener);
    }

    public PollingRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            Object body) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, body);
    }

    public PollingRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            Object body, int postMethod) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, body, postMethod);
    }
}

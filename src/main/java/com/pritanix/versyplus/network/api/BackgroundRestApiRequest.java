/*
 * Builds low-priority REST requests whose caching, timeout, retry and backoff settings are fixed
 * in final overrides, so callers only supply the path, listeners and optional body. The timeouts,
 * retry count and multiplier share their resource keys with the normal and polling requests but
 * are loaded into this class's own static fields. Loading happens at class initialization through
 * NetworkVersyApplication.instance, so the application must be created before any background
 * request class is touched.
 */
package com.pritanix.versyplus.network.api;

import android.util.TypedValue;

import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.R;
import com.pritanix.versyplus.network.api.rest.LowPriorityRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

/*
 * All Remote Background Requests should always
 * - be Low Priority
 * - Not be cacheable
 * - These three values never change, so they should not be overridden in the child request class
 */
public final class BackgroundRestApiRequest<T> extends LowPriorityRestApiRequest<T> {

    /**
     * Initialized when this class first loads, not when a request is built, so later resource
     * changes are not picked up.
     */
    static final int SOCKET_TIMEOUT_WIFI_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.socket_timeout_wifi_millis);
    static final int SOCKET_TIMEOUT_MOBILE_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.socket_timeout_mobile_millis);
    static final int MAX_REQUEST_RETRIES = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.max_request_retries);

    /**
     * Filled by the static block, since the value is read through a TypedValue.
     */
    static final float BACKOFF_MULTIPLIER;
    static {
        TypedValue outValue = new TypedValue();
        // References are resolved before getFloat reads the raw float stored in the resource.
        NetworkVersyApplication.instance.getResources().getValue(R.dimen.backoff_multiplier, outValue, true);
        BACKOFF_MULTIPLIER = outValue.getFloat();
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final int getSocketTimeoutMillis() {
        // The network status is queried on each call; for example, a WIFI status yields the Wi-Fi
        // timeout and every other status the mobile one.
        return NetworkConnectivityManager.getInstance().getNetworkStatus()
                == NetworkConnectivityManager.NetworkStatus.WIFI ?
                SOCKET_TIMEOUT_WIFI_MILLIS : SOCKET_TIMEOUT_MOBILE_MILLIS;
    }

    @Override
    public final int getMaxRetries() {
        // The same resource value as the other request classes, read separately into this class.
        return MAX_REQUEST_RETRIES;
    }

    @Override
    public final float getBackoffMultiplier() {
        return BACKOFF_MULTIPLIER;
    }

    /**
     * Constructors only select the parent overload by whether a body and a postMethod are
     * supplied; they store nothing here.
     */
    public BackgroundRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            int postMethod) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, postMethod);
    }

    public BackgroundRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener);
    }

    public BackgroundRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            Object body) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, body);
    }

    public BackgroundRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            Object body, int postMethod) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, body, postMethod);
    }
}

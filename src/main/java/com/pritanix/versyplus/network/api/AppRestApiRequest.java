/*
 * Wraps the normal-priority REST request with fixed transport settings: caching is off, the socket
 * timeout is chosen on each call from the current network type, and the retry count and backoff
 * multiplier come from app resources. The static fields are filled when the class is first
 * initialized, through NetworkVersyApplication.instance, so that instance must already be set by
 * then or class initialization fails. The overridden getters are final, so these settings cannot
 * change per request, and the constructors only forward to the parent.
 */
package com.pritanix.versyplus.network.api;

import android.util.TypedValue;

import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.R;
import com.pritanix.versyplus.network.api.rest.NormalPriorityRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

/*
 * All remote requests should always
 * - be Normal Priority
 * - Not be cacheable
 * - These three values never change, so they should not be overridden in the child request class
 */
public final class AppRestApiRequest<T> extends NormalPriorityRestApiRequest<T> {

    /**
     * Read once, at class initialization; sibling request classes read these resources again into
     * their own fields.
     */
    static final int SOCKET_TIMEOUT_WIFI_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.socket_timeout_wifi_millis);

    static final int SOCKET_TIMEOUT_MOBILE_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.socket_timeout_mobile_millis);

    static final int MAX_REQUEST_RETRIES = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.max_request_retries);

    /**
     * Set in the static block below, because reading it takes a TypedValue rather than a single
     * getter call.
     */
    static final float BACKOFF_MULTIPLIER;
    static {
        TypedValue outValue = new TypedValue();
        // Passing true resolves resource references; getFloat then takes the stored value as a
        // plain float, with no unit or density conversion.
        NetworkVersyApplication.instance.getResources().getValue(R.dimen.backoff_multiplier, outValue, true);
        BACKOFF_MULTIPLIER = outValue.getFloat();
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final int getSocketTimeoutMillis() {
        // Evaluated on every call, not cached, so it follows the connection at that moment; any
        // status other than WIFI gets the mobile timeout.
        return NetworkConnectivityManager.getInstance().getNetworkStatus()
                == NetworkConnectivityManager.NetworkStatus.WIFI ?
                SOCKET_TIMEOUT_WIFI_MILLIS : SOCKET_TIMEOUT_MOBILE_MILLIS;
    }

    @Override
    public final int getMaxRetries() {
        return MAX_REQUEST_RETRIES;
    }

    @Override
    public final float getBackoffMultiplier() {
        return BACKOFF_MULTIPLIER;
    }

    /**
     * The four constructors differ only in whether a body and a postMethod are given; each passes
     * its arguments unchanged to the parent constructor with the same shape.
     */
    public AppRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            int postMethod) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, postMethod);
    }

    public AppRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener);
    }

    public AppRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            Object body) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, body);
    }

    public AppRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            Object body, int postMethod) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, body, postMethod);
    }
}

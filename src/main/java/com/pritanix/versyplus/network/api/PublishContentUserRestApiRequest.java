/*
 * Builds immediate-priority REST requests for content the user publishes, with caching off and the
 * transport settings fixed by final overrides. Unlike the other request classes, its socket
 * timeouts and retry count come from publish-specific resource keys, while the backoff multiplier
 * shares the common key. All four values are read into static fields when the class first loads,
 * through NetworkVersyApplication.instance, which must be set by then. The constructors only
 * forward to the parent, which holds the request itself.
 */
package com.pritanix.versyplus.network.api;

import android.util.TypedValue;

import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.R;
import com.pritanix.versyplus.network.api.rest.ImmediatePriorityRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

/*
 * All Remote Publish Requests initiated by the user should always
 * - be Immediate Priority
 * - Not be cacheable
 * - These three values never change, so they should not be overridden in the child request class
 */
public final class PublishContentUserRestApiRequest<T> extends ImmediatePriorityRestApiRequest<T> {

    /**
     * Publish-specific timeout keys, separate from the ones used by the normal, background and
     * polling requests.
     */
    static final int SOCKET_TIMEOUT_WIFI_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.publish_content_socket_timeout_wifi_millis);
    static final int SOCKET_TIMEOUT_MOBILE_MILLIS = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.publish_content_socket_timeout_mobile_millis);
    /**
     * Uses the publish retry key, so user publishes can retry a different number of times from
     * other requests.
     */
    static final int MAX_REQUEST_RETRIES = NetworkVersyApplication.instance.getResources().getInteger(
            R.integer.publish_content_max_request_user_retries);

    /**
     * Shares the backoff resource with the other request classes and is filled in the static block
     * below.
     */
    static final float BACKOFF_MULTIPLIER;
    static {
        TypedValue outValue = new TypedValue();
        // Resolves references, then getFloat reads the raw float with no unit conversion.
        NetworkVersyApplication.instance.getResources().getValue(R.dimen.backoff_multiplier, outValue, true);
        BACKOFF_MULTIPLIER = outValue.getFloat();
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final int getSocketTimeoutMillis() {
        // Decided on each call from the current network status; only WIFI selects the Wi-Fi
        // timeout, and all other statuses get the mobile one.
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
     * Constructor overloads vary only by an optional body and postMethod, passing everything
     * straight to the matching parent constructor.
     */
    public PublishContentUserRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            int postMethod) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, postMethod);
    }

    public PublishContentUserRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener);
    }

    public PublishContentUserRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            Object body) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, body);
    }

    public PublishContentUserRestApiRequest(String loggingTag, String methodPath, boolean needsAuthentication,
            Class<T> clazz, BaseResponseListener<T> responseListener, RestApiErrorListener errorListener,
            Object body, int postMethod) {
        super(loggingTag, methodPath, needsAuthentication, clazz, responseListener, errorListener, body, postMethod);
    }
}

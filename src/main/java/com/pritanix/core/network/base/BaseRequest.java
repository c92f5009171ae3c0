/*
 * Volley Request base that checks its arguments and gives one AsyncTaskId to the request and both
 * listeners. It then sets caching and retry behaviour from abstract hooks. Volley later calls
 * parseNetworkResponse, and deliverResponse hands the parsed value to the response listener.
 * Subclasses supply body, content type, priority and parsing.
 */
package com.pritanix.core.network.base;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.pritanix.core.common.async.AsyncTaskId;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {
    protected final String className = getClass().getSimpleName();

    protected final BaseResponseListener<T> responseListener;

    protected final String url;

    protected BaseRequest(String groupId, String url, BaseResponseListener<T> responseListener, BaseErrorListener errorListener, int method) {
        // The error listener goes to Volley here, before the checks below run.
        super(method, url, errorListener);

        // TextUtils.isEmpty rejects an empty groupId or url as well as null.
        if (TextUtils.isEmpty(groupId)) {
            throw new IllegalArgumentException("IllegalArgument: groupId can not be null");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("IllegalArgument: url can not be null");
        }
        if (responseListener == null) {
            throw new IllegalArgumentException("IllegalArgument: responseListener can not be null");
        }
        if (errorListener == null) {
            throw new IllegalArgumentException("IllegalArgument: errorListener can not be null");
        }

        this.url = url;
        this.responseListener = responseListener;

        // The same id object goes to the request and both listeners, so any callback can be
        // matched to its request.
        AsyncTaskId asyncTaskId = new AsyncTaskId(groupId, "" + System.currentTimeMillis());
        setTag(asyncTaskId);
        responseListener.setTag(asyncTaskId);
        errorListener.setTag(asyncTaskId);

        // These hooks run inside the base constructor, before subclass fields are assigned, so
        // their overrides must not depend on those fields.
        setShouldCache(isCacheable());
        // Volley grows the timeout by timeout times multiplier on each retry; for example, 2500 ms
        // with multiplier 1.0 and one retry gives 2500 ms, then 5000 ms.
        setRetryPolicy(new DefaultRetryPolicy(getSocketTimeoutMillis(), getMaxRetries(), getBackoffMultiplier()));
    }

    protected abstract boolean hasBody();


    @Override
    public abstract Priority getPriority();

    public abstract int getSocketTimeoutMillis();

    /**
     * Number of times to retry this request
     *
     * @return integer representing number of retries
     */
    public abstract int getMaxRetries();

    /**
     * Determine if the request should be cached for future reference
     *
     * @return boolean (is this request cacheable?)
     */
    public abstract boolean isCacheable();

    /**
     * Add any additional header parameters required for the request
     *
     * @return Map containing additional header parameters required for the request
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copies the base headers into a mutable map, so overrides can call super and add entries.
        return new HashMap<>(super.getHeaders());
    }

    public abstract float getBackoffMultiplier();

    public abstract byte[] getBody();

    public abstract String getBodyContentType();

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final void deliverResponse(T response) {
        // Final, so every response reaches the listener given to the constructor.
        responseListener.onResponse(response);
    }

    @Override
    public String toString() {
        // Produces, for example, "MyRequest{tag=<id>,{<Volley request text>}}".
        StringBuilder buffy = new StringBuilder(className).append("{")
                .append("tag=").append(getTag()).append(",")
                .append("{")
                .append(super.toString())
                .append("}")
                .append("}");
        return buffy.toString();
    }
}

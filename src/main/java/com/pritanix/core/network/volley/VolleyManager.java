/*
 * Lazily created singleton that wraps one Volley RequestQueue built from the application instance,
 * which must exist before the first getInstance call. Requests enter through addToRequestQueue,
 * and each of the three cancel methods passes its own filter to cancelAll, matching on the request
 * tag.
 */
package com.pritanix.core.network.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.log.L;
import com.pritanix.core.network.base.BaseRequest;

/**
 * Holds the application's one Volley request queue. Every request is tagged with its AsyncTaskId
 * (set by BaseRequest), so requests can be cancelled one by one or by their group.
 */
public final class VolleyManager {

    private static VolleyManager instance;

    private final RequestQueue requestQueue;

    private VolleyManager() {
        requestQueue = Volley.newRequestQueue(CommonApplication.instance);
    }

    /**
     * Synchronized so that concurrent first calls create only one queue.
     */
    public static synchronized VolleyManager getInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public <T> AsyncTaskId addToRequestQueue(BaseRequest<T> request) {
        L.d(L.NETWORK_TAG, "VolleyManager.addToRequestQueue - " + request);
        requestQueue.add(request);
        // Returns the tag as the request's id, so the tag must be an AsyncTaskId; any other type
        // throws ClassCastException after the request is already queued.
        return (AsyncTaskId) request.getTag();
    }

    public void cancelPendingRequest(final AsyncTaskId asyncTaskId) {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matches by equals, so only requests whose tag equals this id are cancelled; a
                // null id throws NullPointerException once a queued request is checked.
                return asyncTaskId.equals(request.getTag());
            }
        });
    }

    public void cancelPendingRequests(final String groupId) {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // The instanceof test skips requests with other or null tags before the cast; a
                // request matches when its id's group equals groupId.
                return request.getTag() instanceof AsyncTaskId && groupId.equals(((AsyncTaskId) request.getTag()).getGroupId());
            }
        });
    }

    public void cancelAll() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matches every queued request, whatever its tag.
                return true;
            }
        });
    }
}

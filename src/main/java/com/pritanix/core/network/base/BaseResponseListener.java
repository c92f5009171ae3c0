/*
 * Volley success-listener base that holds a callback and the AsyncTaskId which BaseRequest assigns
 * through setTag, so subclasses can report which request a result belongs to.
 */
package com.pritanix.core.network.base;

import com.android.volley.Response;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public abstract class BaseResponseListener<T> implements Response.Listener<T> {
    protected CallbackListener listener;
    protected AsyncTaskId asyncTaskId;

    public BaseResponseListener(CallbackListener listener) {
        this.listener = listener;
    }

    public void setTag(AsyncTaskId asyncTaskId) {
        this.asyncTaskId = asyncTaskId;
    }
}

/*
 * Volley error-listener base that holds a callback and the AsyncTaskId which BaseRequest assigns
 * through setTag, so subclasses can tell which request failed.
 */
package com.pritanix.core.network.base;

import com.android.volley.Response;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public abstract class BaseErrorListener implements Response.ErrorListener {
    protected CallbackListener listener;
    protected AsyncTaskId asyncTaskId;

    public BaseErrorListener(CallbackListener listener) {
        this.listener = listener;
    }

    public void setTag(AsyncTaskId asyncTaskId) {
        this.asyncTaskId = asyncTaskId;
    }
}

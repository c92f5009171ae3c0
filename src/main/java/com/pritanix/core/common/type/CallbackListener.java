/*
 * Callback contract for reporting an async task's failure with its task id and error.
 */
package com.pritanix.core.common.type;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;

public interface CallbackListener {

    public void onError(AsyncTaskId taskId, AsyncTaskError err);
}

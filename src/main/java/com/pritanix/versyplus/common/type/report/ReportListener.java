/*
 * Receives report results: the task id, the reported content or user id, and a reported flag.
 */
package com.pritanix.versyplus.common.type.report;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public interface ReportListener extends CallbackListener {

    void onContentReported(AsyncTaskId taskId, String contentId, boolean reported);

    void onUserReported(AsyncTaskId taskId, String userId, boolean reported);
}

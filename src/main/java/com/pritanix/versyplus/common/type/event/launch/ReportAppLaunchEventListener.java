/*
 * Callback for a finished app-launch report, giving the request's task id and a report id.
 */
package com.pritanix.versyplus.common.type.event.launch;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public interface ReportAppLaunchEventListener extends CallbackListener {
    
    public void onReportAppLaunchEvent(AsyncTaskId taskId, String reportId);
    
}

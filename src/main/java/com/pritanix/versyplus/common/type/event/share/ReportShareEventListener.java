/*
 * Callbacks for share reports on categories, content and users; each returns the request's task
 * id, a share id and the share target.
 */
package com.pritanix.versyplus.common.type.event.share;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public interface ReportShareEventListener extends CallbackListener {
    
    public void onReportSharedCategoryEvent(AsyncTaskId taskId, String shareId, String shareTarget);
    public void onReportSharedContentEvent(AsyncTaskId taskId, String shareId, String shareTarget);
    public void onReportSharedUserEvent(AsyncTaskId taskId, String shareId, String shareTarget);
    
}

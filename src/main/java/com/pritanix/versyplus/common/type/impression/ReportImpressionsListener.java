package com.pritanix.versyplus.common.type.impression;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

/**
 * Callback for an impression report; it carries only the task id and no result data.
 */
public interface ReportImpressionsListener extends CallbackListener {

    /**
     * Returned when impressions have been reported.
     * @param taskId the report impressions asynchronous task identifier.
     *           {@see ReportImpressionsManager#reportImpressions(ReportImpressionsListener, Map)}.
     */
    void onReportImpressions(AsyncTaskId taskId);
}

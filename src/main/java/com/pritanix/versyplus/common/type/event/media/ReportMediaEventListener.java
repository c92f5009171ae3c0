/*
 * One callback per media kind (audio, video and external video), each pairing the report request's
 * task id with the resulting report id.
 */
package com.pritanix.versyplus.common.type.event.media;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public interface ReportMediaEventListener extends CallbackListener {

    public void onReportAudioViewEvent(AsyncTaskId taskId, String reportId);
    public void onReportVideoViewEvent(AsyncTaskId taskId, String reportId);
    public void onReportExternalVideoViewEvent(AsyncTaskId taskId, String reportId);
    
}

/*
 * Callback signalling that a campaign click report has finished, keyed by the task id the report
 * call returned.
 */
package com.pritanix.versyplus.common.type.event.campaign;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public interface ReportCampaignEventListener extends CallbackListener {
    
    /**
     * campaignId identifies the clicked campaign.
     */
    public void onReportCampaignClickedEvent(AsyncTaskId taskId, String campaignId);
    
}

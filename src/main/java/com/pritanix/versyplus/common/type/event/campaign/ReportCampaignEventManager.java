package com.pritanix.versyplus.common.type.event.campaign;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Sends campaign analytics events over the network.
 */
public interface ReportCampaignEventManager {
    
    /**
     * Records a click on the action actionId of campaignId; the result arrives through the
     * listener.
     */
    @Async @Network public AsyncTaskId reportCampaignClickEvent(ReportCampaignEventListener reportCampaignEventListener, String campaignId, String actionId) throws AsyncTaskException, NetworkException;
    
}

/*
 * Callback for campaign requests; the campaign id shows which requested campaign the payload
 * belongs to.
 */
package com.pritanix.versyplus.common.type.campaign;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.CampaignPayload;

public interface CampaignListener extends CallbackListener {

    void onCampaignPayloadUpdated(AsyncTaskId taskId, String campaignId, CampaignPayload campaignPayload);

}

/*
 * Starts the network fetch of a campaign's payload from a lazily created singleton. Each call
 * builds a new GetCampaignPayloadTask for the given listener and campaign id, runs it and returns
 * its AsyncTaskId. The payload itself arrives through the listener, not through the return value.
 */
package com.pritanix.versyplus.service.type.campaign;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.campaign.CampaignListener;
import com.pritanix.versyplus.common.type.campaign.CampaignManager;
import com.pritanix.versyplus.network.task.campaign.GetCampaignPayloadTask;

public final class CampaignManagerImpl extends TypeGenericManager implements CampaignManager {

	private static CampaignManagerImpl instance;

	private CampaignManagerImpl() {

	}

	@Override
	public AsyncTaskId getCampaignPayload(CampaignListener listener, String campaignId) throws AsyncTaskException, NetworkException {
		return new GetCampaignPayloadTask(listener, campaignId).execute();
	}
	
	/**
	 * Synchronized lazy creation; the private constructor leaves this as the only entry point.
	 */
	public static synchronized CampaignManager getInstance() {
        if (instance == null) {
            instance = new CampaignManagerImpl();
        }
        return instance;
    }
}

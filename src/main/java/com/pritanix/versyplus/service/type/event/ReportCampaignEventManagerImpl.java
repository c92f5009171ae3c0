/*
 * Reports a click on a campaign action by starting a ReportCampaignClickEventTask with the
 * listener, campaignId and actionId, and returns the task's AsyncTaskId. Any AsyncTaskException or
 * NetworkException thrown by execute() is not caught here. The single manager instance is created
 * on the first getInstance call.
 */
package com.pritanix.versyplus.service.type.event;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.type.event.campaign.ReportCampaignEventListener;
import com.pritanix.versyplus.common.type.event.campaign.ReportCampaignEventManager;
import com.pritanix.versyplus.network.task.event.campaign.ReportCampaignClickEventTask;

public final class ReportCampaignEventManagerImpl implements ReportCampaignEventManager {

	private static ReportCampaignEventManagerImpl instance;
	
	private ReportCampaignEventManagerImpl() {
		
	}
	
	@Override
	public AsyncTaskId reportCampaignClickEvent(ReportCampaignEventListener listener, String campaignId, String actionId) 
			throws AsyncTaskException, NetworkException {
		
		// Both campaignId and actionId are forwarded unchecked. Reporting the same click twice
		// starts two separate tasks, because nothing here de-duplicates.
		return new ReportCampaignClickEventTask(listener, campaignId, actionId).execute();
		
	}
	
	/**
	 * The class lock is held while checking and assigning, so the null test and the creation
	 * cannot interleave between threads.
	 */
	public static synchronized ReportCampaignEventManager getInstance() {
		if (instance == null) {
			instance = new ReportCampaignEventManagerImpl();
		}
		return instance;
	}
	
}

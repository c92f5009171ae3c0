/*
 * Reports a click on a campaign action link. The constructor rejects an empty campaign id or link.
 * execute wraps both in a ReportCampaignClickEvent carrying a fixed event type and queues it as an
 * app request to the reporting path. A successful reply has no body, so
 * ReportCampaignEventListener is told which campaign was reported using the id kept on the
 * response listener. Failures go to RestApiErrorListener instead.
 */
package com.pritanix.versyplus.network.task.event.campaign;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.event.campaign.ReportCampaignEventListener;
import com.pritanix.versyplus.network.api.AppRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.ReportEvent;

public final class ReportCampaignClickEventTask extends AsyncRestApiNetworkTask {
	private static final String ROOT_PATH = "/reporting/catchEmitAuthenticated";
	private static final String EVENT_TYPE = "com.pritanix.messenger.service.campaign.reports.CampaignClickEvent";
	
	private final String campaignId;
	private final String actionLink;
    
	public ReportCampaignClickEventTask(ReportCampaignEventListener listener, String campaignId, String actionLink) throws AsyncTaskException {
		super(ROOT_PATH, listener);
		
		// TextUtils.isEmpty is true for both null and "", so an empty id fails with this same
		// message.
		if (TextUtils.isEmpty(campaignId)) {
			throw new AsyncTaskException("IllegalArgument: campaignId can not be null");
		}
		
		// The link gets the same check: null or "" both throw before any field is set.
		if (TextUtils.isEmpty(actionLink)) {
			throw new AsyncTaskException("IllegalArgument: actionLink can not be null");
		}
		
		this.campaignId = campaignId;
		this.actionLink = actionLink;
		
    }
	
	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// A fresh event object is built on each call from the values fixed at construction.
		ReportCampaignClickEvent reportCampaignClickEvent = new ReportCampaignClickEvent(campaignId, actionLink);
		// Void.class means the reply carries no data, so success can only be matched to the
		// campaign through the id passed to the response listener.
		RestApiRequest<Void> apiRequest = new AppRestApiRequest<Void>(getGroupId(), path, isRestrictedEndpoint(), Void.class,
				new ReportCampaignClickEventResponseListener((ReportCampaignEventListener) listener, campaignId),
				new RestApiErrorListener(listener), reportCampaignClickEvent);
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		// Returns true, so this request is built with the restricted flag set, as in the other
		// reporting tasks.
		return true;
	}

	@Override
	protected String getGroupId() {
		return ReportCampaignClickEventTask.class.getSimpleName();
	}
	
	/**
	 * This is the payload handed to the request. Its getters expose the constant event type, the
	 * campaign id and the action link.
	 */
	private static class ReportCampaignClickEvent extends ReportEvent {
		private final String campaignId;
		private final String actionLink;

		private ReportCampaignClickEvent(String campaignId, String actionLink) {
			super();
			this.campaignId = campaignId;
			this.actionLink = actionLink;
		}

		public String getType() {
			return EVENT_TYPE;
		}
		public String getCampaignId() {
			return campaignId;
		}
		public String getActionLink() {
			return actionLink;
		}
	}
	
	protected static class ReportCampaignClickEventResponseListener extends BaseResponseListener<Void> {
		/**
		 * Kept only to echo back in onResponse, because the Void reply does not say which campaign
		 * it belongs to.
		 */
		private String campaignId;
		
		protected ReportCampaignClickEventResponseListener(ReportCampaignEventListener listener, String campaignId) {
			super(listener);
			this.campaignId = campaignId;
		}
		
		@Override
		public void onResponse(final Void none) {
			L.d("Network-Versy", "ReportCampaignClickEventTask.ReportCampaignClickEventResponseListener.onResponse");
			((ReportCampaignEventListener) listener).onReportCampaignClickedEvent(asyncTaskId, campaignId);
		}
	}
}

/*
 * Reports a view of external video content, identified only by its content id, with no duration.
 * The constructor requires a non-empty id. execute queues a ReportExternalVideoViewEvent to the
 * reporting path. That event carries the same event type string as ReportVideoViewEventTask, with
 * the id as parentId. On a successful empty reply, onReportExternalVideoViewEvent is called on the
 * ReportMediaEventListener.
 */
package com.pritanix.versyplus.network.task.event.media;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.event.media.ReportMediaEventListener;
import com.pritanix.versyplus.network.api.AppRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.ReportEvent;

public final class ReportExternalVideoViewEventTask extends AsyncRestApiNetworkTask {
	private static final String ROOT_PATH = "/reporting/catchEmitAuthenticated";
	private static final String EVENT_TYPE = "com.pritanix.versy.service.content.reports.VideoViewEvent";
	
	private final String contentId;
    
	public ReportExternalVideoViewEventTask(ReportMediaEventListener listener, String contentId) throws AsyncTaskException {
		super(ROOT_PATH, listener);
		
		// Both null and "" throw, since TextUtils.isEmpty treats them the same.
		if (TextUtils.isEmpty(contentId)) {
			throw new AsyncTaskException("IllegalArgument: contentId can not be null");
		}
		
		this.contentId = contentId;
		
    }
	
	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// Each execute call builds a new event from the stored content id.
		ReportExternalVideoViewEvent reportExternalVideoViewEvent = new ReportExternalVideoViewEvent(contentId);
		// A Void reply carries no data. The content id goes to the response listener so the caller
		// learns which item was reported.
		RestApiRequest<Void> apiRequest = new AppRestApiRequest<Void>(getGroupId(), path, isRestrictedEndpoint(), Void.class,
				new ReportExternalVideoViewEventTaskResponseListener((ReportMediaEventListener) listener, contentId),
				new RestApiErrorListener(listener), reportExternalVideoViewEvent);
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		// Returns true, as for the other tasks on this reporting path.
		return true;
	}

	@Override
	protected String getGroupId() {
		return ReportExternalVideoViewEventTask.class.getSimpleName();
	}
	
	/**
	 * This is the request payload. Its getters expose only the event type and the parent id, with
	 * no duration getter.
	 */
	private static class ReportExternalVideoViewEvent extends ReportEvent {
		private final String parentId;

		private ReportExternalVideoViewEvent(String parentId) {
			super();
			this.parentId = parentId;
		}

		public String getType() {
			return EVENT_TYPE;
		}
		public String getParentId() {
			return parentId;
		}
	}
	
	protected static class ReportExternalVideoViewEventTaskResponseListener extends BaseResponseListener<Void> {
		/**
		 * Holds the id to be returned to the caller on success.
		 */
		private String contentId;
		
		protected ReportExternalVideoViewEventTaskResponseListener(ReportMediaEventListener listener, String contentId) {
			super(listener);
			this.contentId = contentId;
		}
		
		@Override
		public void onResponse(final Void none) {
			L.d("Network-Versy", "ReportExternalVideoViewEventTask.ReportExternalVideoViewEventTaskResponseListener.onResponse");
			((ReportMediaEventListener) listener).onReportExternalVideoViewEvent(asyncTaskId, contentId);
		}
	}
}

/*
 * Reports that video content was watched for a given duration. The constructor requires a
 * non-empty content id and a duration of zero or more. execute queues a ReportVideoViewEvent
 * carrying the fixed video event type, the id as parentId and the duration, as an app request to
 * the reporting path. On a successful empty reply, onReportVideoViewEvent is called on the
 * ReportMediaEventListener with the content id. Errors go to RestApiErrorListener.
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

public final class ReportVideoViewEventTask extends AsyncRestApiNetworkTask {
	private static final String ROOT_PATH = "/reporting/catchEmitAuthenticated";
	private static final String EVENT_TYPE = "com.pritanix.versy.service.content.reports.VideoViewEvent";
	
	private final String contentId;
	private final int duration;
    
	public ReportVideoViewEventTask(ReportMediaEventListener listener, String contentId, int duration) throws AsyncTaskException {
		super(ROOT_PATH, listener);
		
		// A null or "" id fails here, because TextUtils.isEmpty is true for both.
		if (TextUtils.isEmpty(contentId)) {
			throw new AsyncTaskException("IllegalArgument: contentId can not be null");
		}
		
		// A duration of 0 is allowed; -1 or any lower value throws.
		if (duration < 0 ) {
			throw new AsyncTaskException("IllegalArgument: duration can not be < 0");
		}
		
		this.contentId = contentId;
		this.duration = duration;
		
    }
	
	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// The content id is stored in the event as parentId.
		ReportVideoViewEvent reportVideoViewEvent = new ReportVideoViewEvent(contentId, duration);
		// The reply is read as Void. The response listener keeps the content id so the callback
		// can say which view was reported.
		RestApiRequest<Void> apiRequest = new AppRestApiRequest<Void>(getGroupId(), path, isRestrictedEndpoint(), Void.class,
				new ReportVideoViewEventTaskResponseListener((ReportMediaEventListener) listener, contentId),
				new RestApiErrorListener(listener), reportVideoViewEvent);
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		// Returns true, the same value the other reporting tasks return.
		return true;
	}

	@Override
	protected String getGroupId() {
		return ReportVideoViewEventTask.class.getSimpleName();
	}
	
	/**
	 * This is the request payload. Its getters expose the event type, the parent id and the
	 * duration.
	 */
	private static class ReportVideoViewEvent extends ReportEvent {
		private final String parentId;
		private final int duration;

		private ReportVideoViewEvent(String parentId, int duration) {
			super();
			this.parentId = parentId;
			this.duration = duration;
		}

		public String getType() {
			return EVENT_TYPE;
		}
		public String getParentId() {
			return parentId;
		}
		public int getDuration() {
			return duration;
		}
	}
	
	protected static class ReportVideoViewEventTaskResponseListener extends BaseResponseListener<Void> {
		/**
		 * Holds the content id for the success callback, since the reply itself is empty.
		 */
		private String contentId;
		
		protected ReportVideoViewEventTaskResponseListener(ReportMediaEventListener listener, String contentId) {
			super(listener);
			this.contentId = contentId;
		}
		
		@Override
		public void onResponse(final Void none) {
			L.d("Network-Versy", "ReportVideoViewEventTask.ReportVideoViewEventTaskResponseListener.onResponse");
			((ReportMediaEventListener) listener).onReportVideoViewEvent(asyncTaskId, contentId);
		}
	}
}

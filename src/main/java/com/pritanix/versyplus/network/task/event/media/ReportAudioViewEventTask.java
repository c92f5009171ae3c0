/*
 * Reports that audio content was played for a given duration. The constructor checks that the
 * content id is non-empty and the duration is not negative. execute sends both to the reporting
 * path as a ReportAudioViewEvent, where the content id appears as parentId. A successful empty
 * reply calls onReportAudioViewEvent on the ReportMediaEventListener with the content id. Errors
 * go to RestApiErrorListener.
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

public final class ReportAudioViewEventTask extends AsyncRestApiNetworkTask {
	private static final String ROOT_PATH = "/reporting/catchEmitAuthenticated";
	private static final String EVENT_TYPE = "com.pritanix.versy.service.content.reports.AudioViewEvent";
	
	private final String contentId;
	private final int duration;
    
	public ReportAudioViewEventTask(ReportMediaEventListener listener, String contentId, int duration) throws AsyncTaskException {
		super(ROOT_PATH, listener);
		
		// TextUtils.isEmpty rejects null and "" alike.
		if (TextUtils.isEmpty(contentId)) {
			throw new AsyncTaskException("IllegalArgument: contentId can not be null");
		}
		
		// Zero passes; only negative values such as -1 throw.
		if (duration < 0 ) {
			throw new AsyncTaskException("IllegalArgument: duration can not be < 0");
		}
		
		this.contentId = contentId;
		this.duration = duration;
		
    }
	
	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// The content id becomes the event's parentId, while the duration is passed through
		// unchanged.
		ReportAudioViewEvent reportAudioViewEvent = new ReportAudioViewEvent(contentId, duration);
		// The reply type is Void, so the response listener keeps the content id to identify which
		// report succeeded.
		RestApiRequest<Void> apiRequest = new AppRestApiRequest<Void>(getGroupId(), path, isRestrictedEndpoint(), Void.class,
				new ReportAudioViewEventTaskResponseListener((ReportMediaEventListener) listener, contentId),
				new RestApiErrorListener(listener), reportAudioViewEvent);
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		// Returns true, like the other reporting tasks.
		return true;
	}

	@Override
	protected String getGroupId() {
		return ReportAudioViewEventTask.class.getSimpleName();
	}
	
	/**
	 * This is the request payload. Its getters expose the fixed audio event type, the parent id
	 * and the duration.
	 */
	private static class ReportAudioViewEvent extends ReportEvent {
		private final String parentId;
		private final int duration;

		private ReportAudioViewEvent(String parentId, int duration) {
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
	
	protected static class ReportAudioViewEventTaskResponseListener extends BaseResponseListener<Void> {
		/**
		 * Holds the content id to be echoed back in onResponse.
		 */
		private String contentId;
		
		protected ReportAudioViewEventTaskResponseListener(ReportMediaEventListener listener, String contentId) {
			super(listener);
			this.contentId = contentId;
		}
		
		@Override
		public void onResponse(final Void none) {
			L.d("Network-Versy", "ReportAudioViewEventTask.ReportAudioViewEventTaskResponseListener.onResponse");
			((ReportMediaEventListener) listener).onReportAudioViewEvent(asyncTaskId, contentId);
		}
	}
}

/*
 * Reports that the app was launched from a notification of a given type. The constructor requires
 * a non-empty notification type. execute wraps it in a ReportAppLaunchEvent with a fixed event
 * type and queues it as an app request to the reporting path. On a successful empty reply,
 * ReportAppLaunchEventListener receives the task id and the same notification type. Errors go to
 * RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.event.launch;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.event.launch.ReportAppLaunchEventListener;
import com.pritanix.versyplus.network.api.AppRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.ReportEvent;

public final class ReportAppLaunchEventTask extends AsyncRestApiNetworkTask {
	private static final String ROOT_PATH = "/reporting/catchEmitAuthenticated";
	private static final String EVENT_TYPE = "com.pritanix.versy.service.content.reports.AppBootedFromNotificationEvent";
	
	private final String notificationType;
    
	public ReportAppLaunchEventTask(ReportAppLaunchEventListener listener, String notificationType) throws AsyncTaskException {
		super(ROOT_PATH, listener);
		
		// Both null and "" are rejected, because TextUtils.isEmpty covers both cases.
		if (TextUtils.isEmpty(notificationType)) {
			throw new AsyncTaskException("IllegalArgument: notificationType can not be null");
		}
		
		this.notificationType = notificationType;
		
    }
	
	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// The notification type is copied into a new event on each execute call.
		ReportAppLaunchEvent reportAppLaunchEvent = new ReportAppLaunchEvent(notificationType);
		// The response type is Void, so nothing is parsed on success. The notification type is
		// passed to the response listener so it can be reported back.
		RestApiRequest<Void> apiRequest = new AppRestApiRequest<Void>(getGroupId(), path, isRestrictedEndpoint(), Void.class,
				new ReportAppLaunchEventResponseListener((ReportAppLaunchEventListener) listener, notificationType),
				new RestApiErrorListener(listener), reportAppLaunchEvent);
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		// Returns true, matching the other tasks that post to this reporting path.
		return true;
	}

	@Override
	protected String getGroupId() {
		return ReportAppLaunchEventTask.class.getSimpleName();
	}
	
	/**
	 * This is the request payload. Its getters expose the constant event type and the notification
	 * type.
	 */
	private static class ReportAppLaunchEvent extends ReportEvent {
		private final String notificationType;

		private ReportAppLaunchEvent(String notificationType) {
			super();
			this.notificationType = notificationType;
		}

		public String getType() {
			return EVENT_TYPE;
		}
		public String getNotificationType() {
			return notificationType;
		}
	}
	
	protected static class ReportAppLaunchEventResponseListener extends BaseResponseListener<Void> {
		/**
		 * Holds the value given at construction so onResponse can return it to the caller.
		 */
		private String notificationType;
		
		protected ReportAppLaunchEventResponseListener(ReportAppLaunchEventListener listener, String notificationType) {
			super(listener);
			this.notificationType = notificationType;
		}
		
		@Override
		public void onResponse(final Void none) {
			L.d("Network-Versy", "ReportAppLaunchEventTask.ReportAppLaunchEventResponseListener.onResponse");
			((ReportAppLaunchEventListener) listener).onReportAppLaunchEvent(asyncTaskId, notificationType);
		}
	}
}

/*
 * Records media view events by starting one of three tasks and returning its AsyncTaskId. External
 * videos are reported by contentId alone, while video and audio views also pass an int position.
 * Each call creates a new task, so repeated reports for the same contentId produce separate tasks.
 * Exceptions from execute() propagate unchanged.
 */
package com.pritanix.versyplus.service.type.event;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.type.event.media.ReportMediaEventListener;
import com.pritanix.versyplus.common.type.event.media.ReportMediaEventManager;
import com.pritanix.versyplus.network.task.event.media.ReportAudioViewEventTask;
import com.pritanix.versyplus.network.task.event.media.ReportExternalVideoViewEventTask;
import com.pritanix.versyplus.network.task.event.media.ReportVideoViewEventTask;

public final class ReportMediaEventManagerImpl implements ReportMediaEventManager {
	
	private static ReportMediaEventManagerImpl instance;
	
	private ReportMediaEventManagerImpl() {
		
	}

	@Override
	public AsyncTaskId reportExternalVideoViewEvent(ReportMediaEventListener listener, String contentId) 
			throws AsyncTaskException, NetworkException {
		
		return new ReportExternalVideoViewEventTask(listener, contentId).execute();
		
	}

	/**
	 * The position is forwarded as given, with no range check here, so a zero or negative value
	 * reaches the task as is.
	 */
	@Override
	public AsyncTaskId reportVideoViewEvent(ReportMediaEventListener listener, String contentId, int position) 
			throws AsyncTaskException, NetworkException {
		
		return new ReportVideoViewEventTask(listener, contentId, position).execute();
		
	}

	@Override
	public AsyncTaskId reportAudioViewEvent(ReportMediaEventListener listener, String contentId, int position) 
			throws AsyncTaskException, NetworkException {
		
		return new ReportAudioViewEventTask(listener, contentId, position).execute();
		
	}
	
	/**
	 * Lazily builds the one instance under the class lock.
	 */
	public static synchronized ReportMediaEventManager getInstance() {
		if (instance == null) {
			instance = new ReportMediaEventManagerImpl();
		}
		return instance;
	}
	
}

/*
 * Reports that something was shared through a named channel, with one method for each kind of
 * shared item: content, category or user. Each method pairs the sharedChannel with the matching
 * id, starts the matching task with the listener, and returns the AsyncTaskId from execute().
 * Exceptions are not caught here. Neither string is checked, and nothing is cached between calls.
 */
package com.pritanix.versyplus.service.type.event;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.type.event.share.ReportShareEventListener;
import com.pritanix.versyplus.common.type.event.share.ReportShareEventManager;
import com.pritanix.versyplus.network.task.event.share.ReportSharedCategoryEventTask;
import com.pritanix.versyplus.network.task.event.share.ReportSharedContentEventTask;
import com.pritanix.versyplus.network.task.event.share.ReportSharedUserEventTask;

public final class ReportShareEventManagerImpl implements ReportShareEventManager {

	private static ReportShareEventManagerImpl instance;
	
	private ReportShareEventManagerImpl() {
		
	}
	
	@Override
	public AsyncTaskId reportSharedContentEvent(ReportShareEventListener listener, String sharedChannel, String sharedContentId) 
			throws AsyncTaskException, NetworkException {
		
		return new ReportSharedContentEventTask(listener, sharedChannel, sharedContentId).execute();
		
	}
	
	/**
	 * Same shape as the content report; only the task type and the meaning of the id differ, so
	 * passing the wrong kind of id would not be caught here.
	 */
	@Override
	public AsyncTaskId reportSharedCategoryEvent(ReportShareEventListener listener, String sharedChannel, String sharedCategoryId) 
			throws AsyncTaskException, NetworkException {
		
		return new ReportSharedCategoryEventTask(listener, sharedChannel, sharedCategoryId).execute();
		
	}
	
	@Override
	public AsyncTaskId reportSharedUserEvent(ReportShareEventListener listener, String sharedChannel, String sharedUserId) 
			throws AsyncTaskException, NetworkException {
		
		return new ReportSharedUserEventTask(listener, sharedChannel, sharedUserId).execute();
		
	}
	
	/**
	 * The first call creates the shared instance, and later calls reuse it.
	 */
	public static synchronized ReportShareEventManager getInstance() {
		if (instance == null) {
			instance = new ReportShareEventManagerImpl();
		}
		return instance;
	}
	
}

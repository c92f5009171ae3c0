/*
 * Reports an app launch tagged with a campaignId by starting a ReportAppLaunchEventTask and
 * returning its AsyncTaskId. Exceptions from execute() reach the caller. The class keeps no state
 * except the lazily created shared instance.
 */
package com.pritanix.versyplus.service.type.event;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.type.event.launch.ReportAppLaunchEventListener;
import com.pritanix.versyplus.common.type.event.launch.ReportAppLaunchEventManager;
import com.pritanix.versyplus.network.task.event.launch.ReportAppLaunchEventTask;

public final class ReportAppLaunchEventManagerImpl implements ReportAppLaunchEventManager {
	
	private static ReportAppLaunchEventManagerImpl instance;
	
	/**
	 * Private, so getInstance is the only way to obtain a manager.
	 */
	private ReportAppLaunchEventManagerImpl() {
		
	}
	
	@Override
	public AsyncTaskId reportAppLaunchEvent(ReportAppLaunchEventListener listener, String campaignId) throws AsyncTaskException, NetworkException {
		
		// The campaignId string is forwarded verbatim to the task.
		return new ReportAppLaunchEventTask(listener, campaignId).execute();
		
	}
	
	/**
	 * Synchronized, so concurrent first calls still produce one instance.
	 */
	public static synchronized ReportAppLaunchEventManager getInstance() {
		if (instance == null) {
			instance = new ReportAppLaunchEventManagerImpl();
		}
		return instance;
	}
	
}

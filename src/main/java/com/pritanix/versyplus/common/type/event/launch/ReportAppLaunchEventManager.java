/*
 * Reports an app launch for the given campaign id as an asynchronous network task; its task id
 * comes back with a report id through onReportAppLaunchEvent.
 */
package com.pritanix.versyplus.common.type.event.launch;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

public interface ReportAppLaunchEventManager {
    
    @Async @Network public AsyncTaskId reportAppLaunchEvent(ReportAppLaunchEventListener reportAppLaunchEventListener, String campaignId) throws AsyncTaskException, NetworkException;
    
}

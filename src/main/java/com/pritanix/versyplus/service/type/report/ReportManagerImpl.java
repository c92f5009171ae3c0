/*
 * Submits reports against a piece of content or a user by building the matching network task from
 * the listener, target id and reason, then executing it. The returned AsyncTaskId is the caller's
 * handle to that task. One lazily created instance is handed out through a synchronized accessor,
 * and the private constructor keeps other code from creating more.
 */
package com.pritanix.versyplus.service.type.report;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.report.ReportListener;
import com.pritanix.versyplus.common.type.report.ReportManager;
import com.pritanix.versyplus.network.task.report.ReportContentTask;
import com.pritanix.versyplus.network.task.report.ReportUserTask;

public final class ReportManagerImpl extends TypeGenericManager implements ReportManager {

    private ReportManagerImpl() {}

    @Override
    public AsyncTaskId reportContent(ReportListener listener, String contentId, Reason reason)
            throws AsyncTaskException, NetworkException {
        return new ReportContentTask(listener, contentId, reason).execute();
    }

    @Override
    public AsyncTaskId reportUser(ReportListener listener, String userId, Reason reason)
            throws AsyncTaskException, NetworkException {
        return new ReportUserTask(listener, userId, reason).execute();
    }
    
    /**
     * Stays null until the first getInstance call, then holds the one shared instance for the life
     * of the class.
     */
    private static ReportManagerImpl instance;
    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManagerImpl();
        }
        return instance;
    }
}

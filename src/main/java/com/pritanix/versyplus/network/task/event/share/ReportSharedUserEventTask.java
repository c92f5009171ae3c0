/*
 * Reports a user share event to the server's reporting path. The constructor requires a non-empty
 * package name and user id. execute places both in this file's nested ReportSharedCategoryEvent
 * request object and queues an AppRestApiRequest with a Void response type. On success, the
 * response listener calls onReportSharedUserEvent with the task id, package name and user id.
 * Failures are passed to a RestApiErrorListener built on the same listener.
 */
package com.pritanix.versyplus.network.task.event.share;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.event.share.ReportShareEventListener;
import com.pritanix.versyplus.network.api.AppRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.ReportEvent;

public final class ReportSharedUserEventTask extends AsyncRestApiNetworkTask {
    
    /**
     * Shared with the category and content share tasks; the event type and item id are what make
     * this request a user share.
     */
    private static final String ROOT_PATH = "/reporting/catchEmitAuthenticated";
    /**
     * This user-share type string is what getType of the nested request object returns.
     */
    private static final String EVENT_TYPE = "com.pritanix.versy.service.content.reports.ExternalUserShareEvent";
    
    private final String packageName;
    private final String userId;
    
    /**
     * super runs first, as Java requires, and then null or empty values for either argument throw
     * AsyncTaskException.
     */
    public ReportSharedUserEventTask(ReportShareEventListener listener, String packageName, String userId) throws AsyncTaskException {
        super(ROOT_PATH, listener);
        
        if (TextUtils.isEmpty(packageName)) {
            throw new AsyncTaskException("IllegalArgument: packageName can not be null");
        }
        
        if (TextUtils.isEmpty(userId)) {
            throw new AsyncTaskException("IllegalArgument: userId can not be null");
        }
        
        // From here both fields are non-empty; execute hands them unchanged to the request object
        // and the response listener.
        this.packageName = packageName;
        this.userId = userId;
    }
    
    @Override
    protected AsyncTaskId execute(String url) throws AsyncTaskException, NetworkException {
        
        // ReportSharedCategoryEvent here is this file's own nested class, so it reports this
        // file's user EVENT_TYPE and returns userId as its item id.
        ReportSharedCategoryEvent request = new ReportSharedCategoryEvent(packageName, userId);
        
        // The cast matches the ReportShareEventListener type the constructor takes; the request
        // object is the final constructor argument.
        RestApiRequest<Void> apiRequest = new AppRestApiRequest<Void>(getGroupId(), url, isRestrictedEndpoint(), Void.class,
            new ReportSharedUserEventTaskResponseListener((ReportShareEventListener) listener, packageName, userId),
            new RestApiErrorListener(listener), request);
        
        // Returns at once with the AsyncTaskId of the queued request; results come through the
        // listeners.
        return volleyManager.addToRequestQueue(apiRequest);
    }
    
    /**
     * Stores packageName and userId so the success callback can report which user was shared on
     * which platform value.
     */
    protected static class ReportSharedUserEventTaskResponseListener extends BaseResponseListener<Void> {
        
        private String packageName;
        private String userId;
        
        protected ReportSharedUserEventTaskResponseListener(ReportShareEventListener listener, String packageName, String userId) {
            super(listener);
            this.packageName = packageName;
            this.userId = userId;
        }
        
        /**
         * The Void response is not read; the callback passes the inherited asyncTaskId along with
         * the stored values.
         */
        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy", "ReportSharedUserEventTask.ReportSharedUserEventTaskResponseListener.onResponse");
            ((ReportShareEventListener) listener).onReportSharedUserEvent(asyncTaskId, packageName, userId);
        }
    }
    
    /**
     * Always true for this task, and forwarded to the request constructor in execute.
     */
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }
    
    /**
     * Returns "ReportSharedUserEventTask" as the group id for all requests from this class.
     */
    @Override
    protected String getGroupId() {
        return ReportSharedUserEventTask.class.getSimpleName();
    }
    
    /**
     * Holds packageName as platform and userId as item id, and returns EVENT_TYPE from the
     * enclosing ReportSharedUserEventTask as its type.
     */
    private static class ReportSharedCategoryEvent extends ReportEvent {
        
        private final String packageName;
        private final String userId;
        
        private ReportSharedCategoryEvent(String packageName, String userId) {
            this.packageName = packageName;
            this.userId = userId;
        }
        
        public String getType() {
            return EVENT_TYPE;
        }
        
        public String getItemId() {
            return userId;
        }
        
        public String getPlatform() {
            return packageName;
        }
    }
}

/*
 * Reports a category share event to the server's reporting path. The constructor rejects a null or
 * empty package name or category id. execute wraps both values in a ReportSharedCategoryEvent and
 * queues an AppRestApiRequest with it. On success, the nested response listener passes the task
 * id, package name and category id to onReportSharedCategoryEvent. The reply is typed as Void, so
 * nothing from a response body is used.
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

public final class ReportSharedCategoryEventTask extends AsyncRestApiNetworkTask {
    
    /**
     * Handed to the base constructor as this task's path. The content and user share tasks use the
     * same path and differ only in the event type and item id they send.
     */
    private static final String ROOT_PATH = "/reporting/catchEmitAuthenticated";
    /**
     * Returned by getType of the request object, so this string is the kind of event the request
     * carries.
     */
    private static final String EVENT_TYPE = "com.pritanix.versy.service.content.reports.ExternalCategoryShareEvent";
    
    private final String packageName;
    private final String categoryId;
    
    /**
     * Java requires super to run first, so the base task is built before these checks.
     * TextUtils.isEmpty is true for both null and "", so either value throws AsyncTaskException.
     */
    public ReportSharedCategoryEventTask(ReportShareEventListener listener, String packageName, String categoryId) throws AsyncTaskException {
        super(ROOT_PATH, listener);
        
        if (TextUtils.isEmpty(packageName)) {
            throw new AsyncTaskException("IllegalArgument: packageName can not be null");
        }
        
        if (TextUtils.isEmpty(categoryId)) {
            throw new AsyncTaskException("IllegalArgument: categoryId can not be null");
        }
        
        // Both fields hold non-empty strings from here on; execute copies them into the request
        // and into the response listener.
        this.packageName = packageName;
        this.categoryId = categoryId;
    }
    
    @Override
    protected AsyncTaskId execute(String url) throws AsyncTaskException, NetworkException {
        
        // The request object reports packageName as its platform and categoryId as its item id,
        // and goes in as the last argument of AppRestApiRequest below.
        ReportSharedCategoryEvent request = new ReportSharedCategoryEvent(packageName, categoryId);
        
        // The inherited listener is cast to ReportShareEventListener, the type the constructor
        // accepts. Failures are routed to a RestApiErrorListener built on that same listener.
        RestApiRequest<Void> apiRequest = new AppRestApiRequest<Void>(getGroupId(), url, isRestrictedEndpoint(), Void.class,
            new ReportSharedCategoryEventTaskResponseListener((ReportShareEventListener) listener, packageName, categoryId),
            new RestApiErrorListener(listener), request);
        
        // Returns the AsyncTaskId that addToRequestQueue gives for the queued request; execute
        // does not wait for the reply.
        return volleyManager.addToRequestQueue(apiRequest);
    }
    
    /**
     * Keeps its own copies of packageName and categoryId, so the success callback can name what
     * was shared without reaching back into the task.
     */
    protected static class ReportSharedCategoryEventTaskResponseListener extends BaseResponseListener<Void> {
        
        private String packageName;
        private String categoryId;
        
        protected ReportSharedCategoryEventTaskResponseListener(ReportShareEventListener listener, String packageName, String categoryId) {
            super(listener);
            this.packageName = packageName;
            this.categoryId = categoryId;
        }
        
        /**
         * The Void response is ignored. Success is signalled only by the callback below, with the
         * inherited asyncTaskId identifying the request.
         */
        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy", "ReportSharedCategoryEventTask.ReportSharedCategoryEventTaskResponseListener.onResponse");
            ((ReportShareEventListener) listener).onReportSharedCategoryEvent(asyncTaskId, packageName, categoryId);
        }
    }
    
    /**
     * Passed to the request constructor in execute, and true for every instance of this task.
     */
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }
    
    /**
     * Yields "ReportSharedCategoryEventTask", so every request from this class gets the same group
     * id.
     */
    @Override
    protected String getGroupId() {
        return ReportSharedCategoryEventTask.class.getSimpleName();
    }
    
    /**
     * Private request model whose getters supply the event type, the category id as item id and
     * the package name as platform.
     */
    private static class ReportSharedCategoryEvent extends ReportEvent {
        
        private final String packageName;
        private final String categoryId;
        
        private ReportSharedCategoryEvent(String packageName, String categoryId) {
            this.packageName = packageName;
            this.categoryId = categoryId;
        }
        
        public String getType() {
            return EVENT_TYPE;
        }
        
        public String getItemId() {
            return categoryId;
        }
        
        public String getPlatform() {
            return packageName;
        }
    }
}

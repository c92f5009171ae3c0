/*
 * Reports a content share event to the server's reporting path. The constructor refuses a null or
 * empty package name or content id. execute builds a ReportSharedContentEvent from those two
 * values and queues an AppRestApiRequest carrying it, with a Void response type. A successful
 * reply leads the nested listener to call onReportSharedContentEvent with the task id and both
 * values. Errors go to a RestApiErrorListener on the same listener object.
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

public final class ReportSharedContentEventTask extends AsyncRestApiNetworkTask {
    
    /**
     * Same reporting path as the category and user share tasks; only EVENT_TYPE and the item id
     * distinguish the requests.
     */
    private static final String ROOT_PATH = "/reporting/catchEmitAuthenticated";
    /**
     * Exposed through getType of ReportSharedContentEvent as the event's kind.
     */
    private static final String EVENT_TYPE = "com.pritanix.versy.service.content.reports.ExternalContentShareEvent";
    
    private final String packageName;
    private final String contentId;
    
    /**
     * The base constructor must run first in Java, so these checks follow it. TextUtils.isEmpty
     * treats null and "" alike, so either one throws AsyncTaskException.
     */
    public ReportSharedContentEventTask(ReportShareEventListener listener, String packageName, String contentId) throws AsyncTaskException {
        super(ROOT_PATH, listener);
        
        if (TextUtils.isEmpty(packageName)) {
            throw new AsyncTaskException("IllegalArgument: packageName can not be null");
        }
        
        if (TextUtils.isEmpty(contentId)) {
            throw new AsyncTaskException("IllegalArgument: contentId can not be null");
        }
        
        // Only non-empty values reach these fields, and they are later copied unchanged into both
        // the request and the response listener.
        this.packageName = packageName;
        this.contentId = contentId;
    }
    
    @Override
    protected AsyncTaskId execute(String url) throws AsyncTaskException, NetworkException {
        
        // getPlatform of this object returns packageName and getItemId returns contentId; the
        // object is passed as the final argument of the request below.
        ReportSharedContentEvent request = new ReportSharedContentEvent(packageName, contentId);
        
        // The cast relies on the constructor having taken a ReportShareEventListener. The response
        // listener receives packageName and contentId so the callback can report them back.
        RestApiRequest<Void> apiRequest = new AppRestApiRequest<Void>(getGroupId(), url, isRestrictedEndpoint(), Void.class,
            new ReportSharedContentEventTaskResponseListener((ReportShareEventListener) listener, packageName, contentId),
            new RestApiErrorListener(listener), request);
        
        // The returned AsyncTaskId identifies the queued request; the outcome arrives later
        // through one of the two listeners.
        return volleyManager.addToRequestQueue(apiRequest);
    }
    
    /**
     * Holds packageName and contentId independently of the task, so onResponse can report what was
     * shared.
     */
    protected static class ReportSharedContentEventTaskResponseListener extends BaseResponseListener<Void> {
        
        private String packageName;
        private String contentId;
        
        protected ReportSharedContentEventTaskResponseListener(ReportShareEventListener listener, String packageName, String contentId) {
            super(listener);
            this.packageName = packageName;
            this.contentId = contentId;
        }
        
        /**
         * The Void body carries nothing, so the callback forwards only the inherited asyncTaskId
         * and the two stored values.
         */
        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy", "ReportSharedContentEventTask.ReportSharedContentEventTaskResponseListener.onResponse");
            ((ReportShareEventListener) listener).onReportSharedContentEvent(asyncTaskId, packageName, contentId);
        }
    }
    
    /**
     * Given to AppRestApiRequest in execute; this task always answers true.
     */
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }
    
    /**
     * Evaluates to "ReportSharedContentEventTask", a group id shared by all requests from this
     * class.
     */
    @Override
    protected String getGroupId() {
        return ReportSharedContentEventTask.class.getSimpleName();
    }
    
    /**
     * Request model that maps contentId to item id and packageName to platform, with this file's
     * EVENT_TYPE as its type.
     */
    private static class ReportSharedContentEvent extends ReportEvent {
        
        private final String packageName;
        private final String contentId;
        
        private ReportSharedContentEvent(String packageName, String contentId) {
            this.packageName = packageName;
            this.contentId = contentId;
        }
        
        public String getType() {
            return EVENT_TYPE;
        }
        
        public String getItemId() {
            return contentId;
        }
        
        public String getPlatform() {
            return packageName;
        }
    }
}

/*
 * Sends a report about one content item to the "/report/content" endpoint and returns the server's
 * boolean answer to a ReportListener. The constructor checks the content id and the reason.
 * execute builds a ReportInput body from them and queues a UserRestApiRequest. The nested listener
 * turns the BooleanWrapper reply into an onContentReported callback that carries the same content
 * id, and request errors go to a RestApiErrorListener built around the same listener.
 */
package com.pritanix.versyplus.network.task.report;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.report.ReportListener;
import com.pritanix.versyplus.common.type.report.ReportManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.BooleanWrapper;
import io.swagger.client.model.ReportInput;

public final class ReportContentTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/report/content";

    private final String contentId;
    private final ReportManager.Reason reason;

    public ReportContentTask(ReportListener listener, String contentId, ReportManager.Reason reason) throws AsyncTaskException {
        super(ROOT_PATH, listener);
        // TextUtils.isEmpty is true for null and for "", so an empty id is rejected along with a
        // null one.
        if (TextUtils.isEmpty(contentId)) throw new AsyncTaskException("IllegalArgument: contentId can not be null");
        if (reason == null) throw new AsyncTaskException("IllegalArgument: reason can not be null");
        this.contentId = contentId;
        this.reason = reason;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The body pairs the reported id with the text form of the reason from getReasonStr.
        ReportInput input = new ReportInput();
        input.setEntityIdentifier(contentId);
        input.setReason(reason.getReasonStr());

        // The content id is also given to the response listener, because the reply carries only a
        // boolean and the callback must name the item. The casts rely on the constructor having
        // been given a ReportListener.
        RestApiRequest<BooleanWrapper> request = new UserRestApiRequest<BooleanWrapper>(getGroupId(), path,
                isRestrictedEndpoint(), BooleanWrapper.class, new ReportContentTaskResponseListener(
                        (ReportListener) listener, contentId), new RestApiErrorListener(listener), input);
        // Queuing is the last step; the outcome arrives later through the response or error
        // listener, not through this return value.
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "ReportContentTask";
    }

    /**
     * Keeps the content id of the task that created it so each reply can be tied back to its item.
     */
    protected static class ReportContentTaskResponseListener extends BaseResponseListener<BooleanWrapper> {

        private String contentId;

        protected ReportContentTaskResponseListener(ReportListener listener, String contentId) {
            super(listener);
            this.contentId = contentId;
        }

        /**
         * The reply's getBoolean value becomes the reported flag; listener and asyncTaskId are
         * inherited from BaseResponseListener.
         */
        @Override
        public void onResponse(BooleanWrapper response) {
            L.d("Network-Versy", "ReportContentTask.ReportUserTaskResponseListener.onResponse - BooleanWrapper: "
                    + response);
            ((ReportListener) listener).onContentReported(asyncTaskId, contentId, response.getBoolean());
        }
    }
}

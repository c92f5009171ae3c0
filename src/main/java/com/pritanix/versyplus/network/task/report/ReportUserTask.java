/*
 * Sends a report about one user to the "/report/user" endpoint and returns the server's boolean
 * answer to a ReportListener. The constructor checks the user id and the reason. execute builds a
 * ReportInput body from them and queues a UserRestApiRequest. The nested listener turns the
 * BooleanWrapper reply into an onUserReported callback that carries the same user id, and request
 * errors go to a RestApiErrorListener built around the same listener.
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

public final class ReportUserTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/report/user";

    private final String userId;
    private final ReportManager.Reason reason;

    public ReportUserTask(ReportListener listener, String userId, ReportManager.Reason reason) throws AsyncTaskException {
        super(ROOT_PATH, listener);
        // TextUtils.isEmpty is true for null and for "", so an empty user id is rejected as well
        // as a null one.
        if (TextUtils.isEmpty(userId)) throw new AsyncTaskException("IllegalArgument: userId can not be null");
        if (reason == null) throw new AsyncTaskException("IllegalArgument: reason can not be null");
        this.userId = userId;
        this.reason = reason;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The user id goes into the generic entity identifier field, and the reason is sent as the
        // string from getReasonStr.
        ReportInput input = new ReportInput();
        input.setEntityIdentifier(userId);
        input.setReason(reason.getReasonStr());

        // The user id is passed to the response listener too, because the BooleanWrapper reply
        // does not say which user it concerns. The casts rely on the constructor having been given
        // a ReportListener.
        RestApiRequest<BooleanWrapper> request = new UserRestApiRequest<BooleanWrapper>(getGroupId(), path,
                isRestrictedEndpoint(), BooleanWrapper.class, new ReportUserTaskResponseListener(
                        (ReportListener) listener, userId), new RestApiErrorListener(listener), input);
        // Only queues the request; the answer comes later through ReportUserTaskResponseListener
        // or the error listener.
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "ReportUserTask";
    }

    /**
     * Keeps the user id of its task so the boolean reply can be reported against the right user.
     */
    protected static class ReportUserTaskResponseListener extends BaseResponseListener<BooleanWrapper> {

        private String userId;

        protected ReportUserTaskResponseListener(ReportListener listener, String userId) {
            super(listener);
            this.userId = userId;
        }

        /**
         * Forwards the reply's getBoolean value with the inherited asyncTaskId, so the caller can
         * match the callback to the task it started.
         */
        @Override
        public void onResponse(BooleanWrapper response) {
            L.d("Network-Versy", "ReportUserTask.ReportUserTaskResponseListener.onResponse - BooleanWrapper: "
                    + response);
            ((ReportListener) listener).onUserReported(asyncTaskId, userId, response.getBoolean());
        }
    }
}

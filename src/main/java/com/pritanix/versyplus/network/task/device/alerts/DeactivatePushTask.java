/*
 * Asks the server to stop push delivery. It needs no input, so the constructor only passes the
 * path and listener up. execute queues an AppRestApiRequest that uses HTTP DELETE and sends no
 * body. The nested listener calls onPushDeactivated with only the task id once the server replies.
 */
package com.pritanix.versyplus.network.task.device.alerts;

import com.android.volley.Request;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.device.gcm.GcmConfigListener;
import com.pritanix.versyplus.network.api.AppRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

public final class DeactivatePushTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/push/deactivate";

    public DeactivatePushTask(final GcmConfigListener asyncTaskListener) throws AsyncTaskException {
        super(ROOT_PATH, asyncTaskListener);
    }

    @Override
    protected AsyncTaskId execute(final String fullRequestUrl) throws AsyncTaskException, NetworkException {
        // Unlike the activation task, this request carries no entity. Its last argument selects
        // Volley's DELETE method.
        RestApiRequest<Void> request = new AppRestApiRequest<Void>(
                getGroupId(),
                fullRequestUrl,
                isRestrictedEndpoint(),
                Void.class,
                new DeactivatePushResponseListener((GcmConfigListener) listener),
                new RestApiErrorListener(listener),
                Request.Method.DELETE);
        return (volleyManager.addToRequestQueue(request));
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return DeactivatePushTask.class.getSimpleName();
    }

    /**
     * Holds no state of its own, because the callback reports only the task id.
     */
    protected static class DeactivatePushResponseListener extends BaseResponseListener<Void> {
        protected DeactivatePushResponseListener(GcmConfigListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy", DeactivatePushTask.class.getSimpleName() + "." + DeactivatePushResponseListener.class.getSimpleName()
                    + ".onResponse");
            ((GcmConfigListener) listener).onPushDeactivated(asyncTaskId);
        }
    }

}

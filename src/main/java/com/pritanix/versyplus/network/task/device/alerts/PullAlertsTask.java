/*
 * Fetches alerts from the server in one polling request. The constructor needs only a
 * NetworkPollingListener. execute queues a PollingRestApiRequest that sends no body and expects a
 * ListWrapperIClientAlert. The nested listener passes that whole wrapper, unchanged, to
 * onPullAlerts along with the task id, and errors reach the same listener through
 * RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.device.alerts;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.network.api.PollingRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

import io.swagger.client.model.ListWrapperIClientAlert;

public final class PullAlertsTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/alerts/pull";

    public PullAlertsTask(final NetworkPollingListener asyncTaskListener) throws AsyncTaskException {
        super(ROOT_PATH, asyncTaskListener);
    }

    @Override
    protected AsyncTaskId execute(final String fullRequestUrl) throws AsyncTaskException, NetworkException {
        // Uses PollingRestApiRequest instead of the User or App request types of the other tasks,
        // and passes it no entity argument.
        PollingRestApiRequest<ListWrapperIClientAlert> request = new PollingRestApiRequest<ListWrapperIClientAlert>(
                getGroupId(),
                fullRequestUrl,
                isRestrictedEndpoint(),
                ListWrapperIClientAlert.class,
                new PullAlertsResponseListener((NetworkPollingListener) listener),
                new RestApiErrorListener(listener));
        return (volleyManager.addToRequestQueue(request));
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return PullAlertsTask.class.getSimpleName();
    }

    protected static class PullAlertsResponseListener extends BaseResponseListener<ListWrapperIClientAlert> {
        protected PullAlertsResponseListener(NetworkPollingListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(ListWrapperIClientAlert response) {
            // Logs the wrapper through string concatenation before forwarding it, without
            // filtering or copying it.
            L.d("Network-Versy", PullAlertsTask.class.getSimpleName() + "." + PullAlertsResponseListener.class.getSimpleName()
                    + ".onResponse - ListWrapperIClientAlert: " + response);
            ((NetworkPollingListener) listener).onPullAlerts(asyncTaskId, response);
        }
    }

}

/*
 * Marks one notification as read by sending its id in a NotificationReadEvent body to a fixed app
 * REST path. The constructor stores the validated id; execute builds the body and queues the
 * request. A success reply carries no data and is turned into a NotificationListener callback
 * naming both the task and the id.
 */
package com.pritanix.versyplus.network.task.notification;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.notification.NotificationListener;
import com.pritanix.versyplus.network.api.AppRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.NotificationReadEvent;

public final class ReadNotificationTask extends AsyncRestApiNetworkTask {
    private static final String ROOT_PATH = "/notification/read";



    private final String id;

    public ReadNotificationTask(NotificationListener listener, String id) throws AsyncTaskException {
        // The path is fixed, so super can run first and the id is validated only after it.
        super(ROOT_PATH, listener);

        if (TextUtils.isEmpty(id)) {
            throw new AsyncTaskException("IllegalArgument: id can not be null");
        }

        this.id = id;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {

    	NotificationReadEvent request = new NotificationReadEvent();
    	request.setId(id);

        // Void.class means no reply body is expected, which is why the id is handed to the
        // response listener: the reply cannot supply it.
        RestApiRequest<Void> apiRequest = new AppRestApiRequest<Void>(getGroupId(),path, isRestrictedEndpoint(),
        		Void.class, new ReadNotificationTaskTaskResponseListener((NotificationListener) listener, id),
                new RestApiErrorListener(listener), request);

        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "ReadNotificationTask";
    }

    /* classes */

    protected static class ReadNotificationTaskTaskResponseListener extends BaseResponseListener<Void> {

        /**
         * Kept so onResponse can report which notification was marked read.
         */
        private String id;

        protected ReadNotificationTaskTaskResponseListener(NotificationListener listener, String id) {
            super(listener);
            this.id = id;
        }

        /**
         * The Void argument is ignored; only the arrival of a successful reply matters.
         */
        @Override
        public void onResponse(Void dontCare) {
        	L.d("Network-Versy", "ReadNotificationTask.ReadNotificationTaskTaskResponseListener.onResponse");
            ((NotificationListener) listener).onNotificationRead(asyncTaskId, id);
        }

    }
}

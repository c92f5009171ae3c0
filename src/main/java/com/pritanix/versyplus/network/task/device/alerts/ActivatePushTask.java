/*
 * Registers this device's push token with the server. The constructor requires a non-empty token.
 * execute wraps the token in a PushRegistrationInput and queues an AppRestApiRequest whose
 * response type is Void, so a success carries no data. The nested listener then calls
 * onPushActivated with the token it was built with, which tells the GcmConfigListener which token
 * the server accepted.
 */
package com.pritanix.versyplus.network.task.device.alerts;

import android.text.TextUtils;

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

import io.swagger.client.model.PushRegistrationInput;

public final class ActivatePushTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/push/activate";

    private final String deviceToken;

    public ActivatePushTask(final GcmConfigListener asyncTaskListener, final String deviceToken) throws AsyncTaskException {
        super(ROOT_PATH, asyncTaskListener);
        // Both null and an empty token throw here.
        if (TextUtils.isEmpty(deviceToken)) {
            throw new AsyncTaskException("IllegalArgument: deviceToken can not be null");
        }
        this.deviceToken = deviceToken;
    }

    @Override
    protected AsyncTaskId execute(final String fullRequestUrl) throws AsyncTaskException, NetworkException {
        PushRegistrationInput entity = new PushRegistrationInput();
        entity.setDeviceToken(deviceToken);
        // Uses AppRestApiRequest rather than the UserRestApiRequest of the share tasks. With
        // Void.class as the response type, onResponse can only receive null.
        RestApiRequest<Void> request = new AppRestApiRequest<Void>(
                getGroupId(),
                fullRequestUrl,
                isRestrictedEndpoint(),
                Void.class,
                new ActivatePushTaskResponseListener((GcmConfigListener) listener, deviceToken),
                new RestApiErrorListener(listener),
                entity);
        return (volleyManager.addToRequestQueue(request));
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return ActivatePushTask.class.getSimpleName();
    }

    protected static class ActivatePushTaskResponseListener extends BaseResponseListener<Void> {
        /**
         * Kept from the task so that the success callback can name the activated token.
         */
        private String deviceToken;

        protected ActivatePushTaskResponseListener(GcmConfigListener listener, String deviceToken) {
            super(listener);
            this.deviceToken = deviceToken;
        }

        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy", ActivatePushTask.class.getSimpleName() + "." + ActivatePushTaskResponseListener.class.getSimpleName()
                    + ".onResponse");
            ((GcmConfigListener) listener).onPushActivated(asyncTaskId, deviceToken);
        }
    }

}

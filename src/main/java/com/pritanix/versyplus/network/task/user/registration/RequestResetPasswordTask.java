/*
 * Starts a password reset for an email address and includes the app's language code in the query.
 * The constructor builds the full path through generatePath, which checks the email and reads the
 * language from CommonApplication. execute() queues a BackgroundRestApiRequest that expects Void.
 * RequestResetPasswordResponseListener passes no data on and only calls onResetRequested on the
 * ResetPasswordListener.
 */
package com.pritanix.versyplus.network.task.user.registration;

import android.text.TextUtils;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.registration.ResetPasswordListener;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

public final class RequestResetPasswordTask extends AsyncRestApiNetworkTask {

    /**
     * Filled in order by generatePath: the email, then the language code.
     */
    private static final String ROOT_PATH = "/registration/password/reset?email=%s&language=%s";

    /**
     * Constructor
     * 
     * @param listener The ResetPasswordListener to handle callbacks from the
     *            task.
     * @param email the email address for reset
     * @throws AsyncTaskException If any of the parameters are invalid
     *             or missing required values.
     */
    public RequestResetPasswordTask(ResetPasswordListener listener, String email) throws AsyncTaskException {
        // The language is read once, while this constructor runs. If the app's language changes
        // after construction, a later execute still sends the old code.
        super(generatePath(ROOT_PATH, email), listener);
    }

    @Override
    protected AsyncTaskId execute(String authToken) throws AsyncTaskException, NetworkException {
        // Void.class means no response body is parsed into a model. Success is signalled only by
        // the listener call.
        RestApiRequest<Void> request = new BackgroundRestApiRequest<Void>(getGroupId(), authToken,
                isRestrictedEndpoint(), Void.class, new RequestResetPasswordResponseListener((ResetPasswordListener)listener),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(request);
    }    

    @Override
    protected boolean isRestrictedEndpoint() {
        return false;
    }

    @Override
    protected String getGroupId() {
        return "RequestResetPasswordTask";
    }

    private static String generatePath(String rootPath, String email) throws AsyncTaskException {
        if (TextUtils.isEmpty(email)) {
            throw new AsyncTaskException("IllegalArgument: email can not be null");
        }
        
        String languageCode = CommonApplication.instance.getLanguageCode();
        // If no language code is available, default to English to ensure we are
        // sending a value
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = "en";
        }
        
        return String.format(rootPath, encodeParameterValue(email), encodeParameterValue(languageCode));
    }

    protected static class RequestResetPasswordResponseListener extends BaseResponseListener<Void> {

        protected RequestResetPasswordResponseListener(ResetPasswordListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy",
                    "RequestResetPasswordTask.RequestResetPasswordResponseListener.onResponse - Void: " + response);
            ((ResetPasswordListener) listener).onResetRequested(asyncTaskId);
        }
    }
}

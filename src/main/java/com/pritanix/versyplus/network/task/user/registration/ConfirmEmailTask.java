/*
 * Confirms a user's email address by sending the email and token as query parameters of a request
 * whose path is fixed when the task is built. The constructor checks and formats that path.
 * execute() wraps the group id, auth token and both listeners into a BackgroundRestApiRequest that
 * expects an AccessToken, and queues it on volleyManager. ConfirmEmailResponseListener then hands
 * the token to UserHelper and reports the user and the new-registration flag to the
 * RegistrationListener through onUserRegistered.
 */
package com.pritanix.versyplus.network.task.user.registration;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.registration.RegistrationListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.AccessToken;
import io.swagger.client.model.IUserPrivate;

public final class ConfirmEmailTask extends AsyncRestApiNetworkTask {

    /**
     * Two %s slots, filled in order by generatePath: the email first, then the token.
     */
    private static final String ROOT_PATH = "/registration/confirm/email?email=%s&token=%s";

    /**
     * Constructor
     * 
     * @param listener The RegistrationListener to handle callbacks from the
     *            task.
     * @param email the email for the user requesting confirmation
     * @param token the token provided 
     * @throws AsyncTaskException If any of the parameters are invalid
     *             or missing required values.
     */
    public ConfirmEmailTask(RegistrationListener listener, String email, String token) throws AsyncTaskException {
        // generatePath is called inside the super(...) argument, which is why it must be static. A
        // null or empty email or token therefore throws before the base class receives any path.
        super(generatePath(ROOT_PATH, email, token), listener);
    }

    @Override
    protected AsyncTaskId execute(String authToken) throws AsyncTaskException, NetworkException {

        // The listener given to the constructor is cast back to RegistrationListener for the
        // success side. The error side receives it uncast, so failures go through
        // RestApiErrorListener instead of onUserRegistered.
        RestApiRequest<AccessToken> request = new BackgroundRestApiRequest<AccessToken>(getGroupId(), authToken,
                 isRestrictedEndpoint(), AccessToken.class, new ConfirmEmailResponseListener((RegistrationListener) listener),
                new RestApiErrorListener(listener));

        // The request is only queued here and the call does not wait for the network. The result
        // arrives later in ConfirmEmailResponseListener.onResponse or in the error listener.
        return volleyManager.addToRequestQueue(request);
    }    

    @Override
    protected boolean isRestrictedEndpoint() {
        return false;
    }

    @Override
    protected String getGroupId() {
        return "ConfirmEmailTask";
    }
    
    private static String generatePath(String rootPath, String email, String token) throws AsyncTaskException { 
        if(TextUtils.isEmpty(email)) {
            throw new AsyncTaskException("IllegalArgument: email can not be null");
        } else if(TextUtils.isEmpty(token)) {
            throw new AsyncTaskException("IllegalArgument: token can not be null");
        }
        
        return String.format(rootPath, encodeParameterValue(email), encodeParameterValue(token));
    }

    protected static class ConfirmEmailResponseListener extends BaseResponseListener<AccessToken> {

        protected ConfirmEmailResponseListener(RegistrationListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(AccessToken response) {
            L.d("Network-Versy", "ConfirmEmailTask.ConfirmEmailResponseListener.onResponse - AccessToken received: "
                    + (response != null));
            // store receives the response before the null check, so a null response is passed to
            // it as well.
            UserHelper.getInstance().store(response);
            IUserPrivate user = null;
            boolean newRegistration = false;
            // A null response leaves user as null and newRegistration as false. The listener is
            // still called in that case, so callers of onUserRegistered must handle a null user.
            if(response != null) {
                user =  response.getUser();
                newRegistration = response.getNewRegistration();
            }
            ((RegistrationListener) listener).onUserRegistered(asyncTaskId, user, newRegistration);
        }
    }
}

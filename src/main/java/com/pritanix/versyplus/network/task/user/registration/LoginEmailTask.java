/*
 * Logs a user in with an email and password. The constructor checks both values and keeps them in
 * fields. execute() copies them into an EmailLoginRequestInput body, which a UserRestApiRequest
 * sends to a fixed path, expecting an AccessToken back. LoginEmailResponseListener hands that
 * token to UserHelper and calls onUserLoggedIn on the RegistrationListener with the user and the
 * new-registration flag.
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
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.AccessToken;
import io.swagger.client.model.EmailLoginRequestInput;
import io.swagger.client.model.IUserPrivate;

public final class LoginEmailTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/registration/login/email";
    /**
     * Read only when execute() builds the request body. The constructor ensures that neither field
     * is null or empty.
     */
    private final String email;
    private final String password;
    
    /**
     * Constructor
     * 
     * @param listener The RegistrationListener to handle callbacks from the
     *            task.
     * @param email the email address for login
     * @param password the password for login
     * @throws AsyncTaskException If any of the parameters are invalid
     *             or missing required values.
     */
    public LoginEmailTask(RegistrationListener listener, String email, String password) throws AsyncTaskException {
        // Java requires super(...) to run first, so the checks happen after the base class has the
        // path and listener. A failed check still throws out of the constructor, so the caller
        // never gets a task with missing credentials.
        super(ROOT_PATH, listener);
        // Email is checked before password. isEmpty rejects both null and "", even though the
        // message only says null.
        if(TextUtils.isEmpty(email)) {
            throw new AsyncTaskException("IllegalArgument: email can not be null");
        } else if(TextUtils.isEmpty(password)) {
            throw new AsyncTaskException("IllegalArgument: password can not be null");
        }
        this.email = email;
        this.password = password;
        
    }

    @Override
    protected AsyncTaskId execute(String authToken) throws AsyncTaskException, NetworkException {
        // A new body is built on every execute call from the stored fields. Unlike the
        // query-string tasks, the credentials travel in the body, not in the path.
        EmailLoginRequestInput loginRequest = new EmailLoginRequestInput();
        loginRequest.setEmail(email);
        loginRequest.setPassword(password);
        
        // UserRestApiRequest takes the body as its last argument. The success listener is cast to
        // RegistrationListener so that it can call onUserLoggedIn.
        RestApiRequest<AccessToken> request = new UserRestApiRequest<AccessToken>(getGroupId(), authToken, isRestrictedEndpoint(), 
                AccessToken.class, new LoginEmailResponseListener((RegistrationListener)listener),
                new RestApiErrorListener(listener), loginRequest);
        return volleyManager.addToRequestQueue(request);
    }    

    @Override
    protected boolean isRestrictedEndpoint() {
        return false;
    }

    @Override
    protected String getGroupId() {
        return "LoginEmailTask";
    }
    
	protected static class LoginEmailResponseListener extends BaseResponseListener<AccessToken> {

		protected LoginEmailResponseListener(RegistrationListener listener) {
			super(listener);
		}

		@Override
		public void onResponse(AccessToken response) {
            L.d("Network-Versy", "LoginEmailTask.LoginEmailResponseListener.onResponse - AccessToken received: "
                    + (response != null));
		    // store is called before the null check, so it also receives a null response.
		    UserHelper.getInstance().store(response);
		    IUserPrivate user = null;
		    boolean newRegistration = false;
		    // Without a response, user stays null and newRegistration stays false. onUserLoggedIn
		    // is still called with those defaults.
		    if(response != null) {
		        user =  response.getUser();
		        newRegistration = response.getNewRegistration();
		    }
		    ((RegistrationListener) listener).onUserLoggedIn(asyncTaskId, user, newRegistration);
		}
	}
}

/*
 * Completes a password reset by sending the email, new password and reset token in an
 * EmailPasswordResetRequestInput body through UserRestApiRequest. The constructor checks all three
 * values and keeps them in fields until execute() builds the body. The AccessToken that comes back
 * is handed to UserHelper. ResetPasswordResponseListener then calls onResetConfirmed with the user
 * and the new-registration flag, so a confirmed reset also returns the account data.
 */
package com.pritanix.versyplus.network.task.user.registration;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.registration.ResetPasswordListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.AccessToken;
import io.swagger.client.model.EmailPasswordResetRequestInput;
import io.swagger.client.model.IUserPrivate;

public final class ResetPasswordTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/registration/password/reset";
    
    /**
     * All three fields are required, and none of them can be null or empty after construction.
     */
    private final String email;
    private final String password;
    private final String token;
    
    /**
     * 
     * @param listener The ResetPasswordListener to handle callbacks from the
     *            task.
     * @param email the email address of the account
     * @param password the new password
     * @param token the reset token
     * @throws AsyncTaskException If any of the parameters are missing.
     */
    public ResetPasswordTask(ResetPasswordListener listener, String email, String password, String token) throws AsyncTaskException {
        super(ROOT_PATH, listener);
        // Checked in the order email, password, token; only the first missing value is reported.
        // isEmpty rejects both null and "".
        if(TextUtils.isEmpty(email)) {
            throw new AsyncTaskException("IllegalArgument: email can not be null");
        } else if(TextUtils.isEmpty(password)) {
            throw new AsyncTaskException("IllegalArgument: password can not be null");
        } else if(TextUtils.isEmpty(token)) {
            throw new AsyncTaskException("IllegalArgument: token can not be null");
        }
        
        this.email = email;
        this.password = password;
        this.token = token;
    }

    @Override
    protected AsyncTaskId execute(String authToken) throws AsyncTaskException, NetworkException {
        // The token goes in the body together with the new password, so nothing sensitive is
        // placed in the path.
        EmailPasswordResetRequestInput emailPwResetRequest = new EmailPasswordResetRequestInput();
        emailPwResetRequest.setEmail(email);
        emailPwResetRequest.setPassword(password);
        emailPwResetRequest.setToken(token);
        
        // The success listener is cast to ResetPasswordListener to reach onResetConfirmed. The
        // error path takes the listener uncast through RestApiErrorListener.
        RestApiRequest<AccessToken> request = new UserRestApiRequest<AccessToken>(getGroupId(), authToken, isRestrictedEndpoint(), 
                AccessToken.class, new ResetPasswordResponseListener((ResetPasswordListener)listener), 
                new RestApiErrorListener(listener), emailPwResetRequest);
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return false;
    }

    @Override
    protected String getGroupId() {
        return "ResetPasswordTask";
    }  
    
	protected static class ResetPasswordResponseListener extends BaseResponseListener<AccessToken> {

		protected ResetPasswordResponseListener(ResetPasswordListener listener) {
			super(listener);
		}

		@Override
		public void onResponse(AccessToken response) {
            L.d("Network-Versy", "ResetPasswordTask.ResetPasswordResponseListener.onResponse - AccessToken received: "
                    + (response != null));
		    // store is called before the null check, so it also receives a null response.
		    UserHelper.getInstance().store(response);
		    IUserPrivate user = null;
		    boolean newRegistration = false;
		    // A null response reports a null user and a newRegistration of false, and
		    // onResetConfirmed is still called.
		    if(response != null) {
		        user = response.getUser();
		        newRegistration = response.getNewRegistration();
		    }
		    ((ResetPasswordListener) listener).onResetConfirmed(asyncTaskId, user, newRegistration);
		}
	}
}

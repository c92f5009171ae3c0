/*
 * Registers a new account from an email, password and display name, plus an optional id, in a
 * single call. The constructor checks the required values and keeps them in fields. execute()
 * builds an EmailRegistrationRequestInput, adds the install-referrer campaign code when one
 * exists, and always sets a language. The body is sent through UserRestApiRequest, expecting an
 * AccessToken. RequestAndConfirmEmailResponseListener hands the token to UserHelper and calls
 * onUserRegistered with the user and the new-registration flag.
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
import com.pritanix.versyplus.common.type.user.registration.RegistrationListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.AccessToken;
import io.swagger.client.model.EmailRegistrationRequestInput;
import io.swagger.client.model.IUserPrivate;

public final class RequestAndConfirmEmailTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/registration/requestAndConfirm";

    private final String email;
    private final String password;
    private final String displayName;
    /**
     * The only field that is not checked. It is passed to setVersyLiteId even when null.
     */
    private final String versyLiteId;

    /**
     * 
     * @param listener The RegistrationListener to handle callbacks from the
     *            task.
     * @param email the email address to register
     * @param password the password for the new account
     * @param displayName the display name for the new account
     * @param versyLiteId the Versy Lite id, may be null
     * @throws AsyncTaskException If email, password or displayName is missing.
     */
    public RequestAndConfirmEmailTask(RegistrationListener listener, String email, String password, String displayName, String versyLiteId)
            throws AsyncTaskException {
        // The base class receives the path before the checks run, but a failed check still throws
        // out of the constructor, so no task is returned.
        super(ROOT_PATH, listener);
        // Checked in the order email, password, displayName, so only the first missing value is
        // named. isEmpty rejects both null and "".
        if (TextUtils.isEmpty(email)) {
            throw new AsyncTaskException("IllegalArgument: email can not be null");
        } else if (TextUtils.isEmpty(password)) {
            throw new AsyncTaskException("IllegalArgument: password can not be null");
        } else if (TextUtils.isEmpty(displayName)) {
            throw new AsyncTaskException("IllegalArgument: displayName can not be null");
        }

        this.email = email;
        this.password = password;
        this.displayName = displayName;
        this.versyLiteId = versyLiteId;
    }

    @Override
    protected AsyncTaskId execute(String authToken) throws AsyncTaskException, NetworkException {

        // The body is rebuilt on each execute call. The referrer and language are read at send
        // time, not at construction.
        EmailRegistrationRequestInput emailRegRequest = new EmailRegistrationRequestInput();
        emailRegRequest.setEmail(email);
        emailRegRequest.setPassword(password);
        emailRegRequest.setDisplayName(displayName);
        emailRegRequest.setVersyLiteId(versyLiteId);

        // Check and set campaign code from install referrer code if it is set
        String campaignCode = PreferenceUtils.getGoogleInstallReferrer();
        // When the referrer value is null or empty, setCampaignCode is skipped and the body keeps
        // its own default for that field.
        if (!TextUtils.isEmpty(campaignCode)) {
            emailRegRequest.setCampaignCode(campaignCode);
        }

        // Get language code from the application and set request param
        String languageCode = CommonApplication.instance.getLanguageCode();
        // If no language code is available, default to English to ensure we are
        // sending a value
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = "en";
        }
        emailRegRequest.setLanguage(languageCode);

        // The body is the last argument. The success listener is cast to RegistrationListener so
        // that it can report onUserRegistered.
        RestApiRequest<AccessToken> request = new UserRestApiRequest<AccessToken>(getGroupId(), authToken, isRestrictedEndpoint(), AccessToken.class,
                new RequestAndConfirmEmailResponseListener((RegistrationListener) listener), new RestApiErrorListener(listener), emailRegRequest);

        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return false;
    }

    @Override
    protected String getGroupId() {
        return "RequestAndConfirmEmailTask";
    }

    protected static class RequestAndConfirmEmailResponseListener extends BaseResponseListener<AccessToken> {

        protected RequestAndConfirmEmailResponseListener(RegistrationListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(AccessToken response) {
            L.d("Network-Versy",
                    "RequestAndConfirmEmailTask.RequestAndConfirmEmailResponseListener.onResponse - AccessToken received: "
                    + (response != null));
            // store receives the response even when it is null.
            UserHelper.getInstance().store(response);
            IUserPrivate user = null;
            boolean newRegistration = false;
            // A null response reports a null user and a newRegistration of false, and
            // onUserRegistered is still called.
            if (response != null) {
                user = response.getUser();
                newRegistration = response.getNewRegistration();
            }
            ((RegistrationListener) listener).onUserRegistered(asyncTaskId, user, newRegistration);
        }
    }
}

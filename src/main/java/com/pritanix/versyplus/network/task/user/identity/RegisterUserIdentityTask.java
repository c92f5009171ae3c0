/*
 * Exchanges an identity from an external provider for an access token from the token-issue
 * endpoint. The constructor checks and stores the inputs. execute assembles a TokenRequestInput
 * from them, adds the install referrer and device language, and queues it. On reply, the response
 * listener stores the token through UserHelper, takes out the user and the new-registration flag,
 * and calls onUserRegistered. Errors go to a RestApiErrorListener that wraps the same listener.
 */
package com.pritanix.versyplus.network.task.user.identity;

import android.text.TextUtils;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.identity.IdentityListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.AppRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.AccessToken;
import io.swagger.client.model.IUserPrivate;
import io.swagger.client.model.TokenRequestInput;

public final class RegisterUserIdentityTask extends AsyncRestApiNetworkTask {

    /**
     * Each constant carries the lowercase string sent as the provider field; for example, GOOGLE
     * sends "google". getRequestValue is private but still reachable from the enclosing task.
     */
    public static enum IdentityProvider {
        FACEBOOK("facebook"), TWITTER("twitter"), GOOGLE("google");

        private String requestValue;

        private IdentityProvider(final String requestValue) {
            this.requestValue = requestValue;
        }

        private String getRequestValue() {
            return requestValue;
        }
    }

    private static final String ROOT_PATH = "/identity/token/issue";

    private final String trackingIdentity;
    private final IdentityProvider identityProvider;
    private final String identity;
    private final String versyLiteId;

    public RegisterUserIdentityTask(final IdentityListener identityListener, final String trackingIdentity,
            final IdentityProvider identityProvider, final String identity, final String versyLiteId)
            throws AsyncTaskException {
        super(ROOT_PATH, identityListener);

        // The check runs after super, so the base constructor has already run. A null provider
        // would otherwise fail in execute when its request value is read.
        if (identityProvider == null) {
            throw new AsyncTaskException("IllegalArgument: identityProvider can not be null");
        }

        // TextUtils.isEmpty rejects both null and "", so an empty identity is refused as well,
        // despite the message wording.
        if (TextUtils.isEmpty(identity)) {
            throw new AsyncTaskException("IllegalArgument: identity can not be null");
        }

        // trackingIdentity and versyLiteId are not checked and may be null; they go into the
        // request exactly as given.
        this.trackingIdentity = trackingIdentity;
        this.identityProvider = identityProvider;
        this.identity = identity;
        this.versyLiteId = versyLiteId;
    }

    @Override
    protected AsyncTaskId execute(final String absolutePath) throws AsyncTaskException, NetworkException {
        final TokenRequestInput request = new TokenRequestInput();
        request.setTrackingId(trackingIdentity);
        request.setProvider(identityProvider.getRequestValue());
        request.setProviderIdentity(identity);
        request.setVersyLiteId(versyLiteId);

        //add install referrer info to the login token request
        String googleInstallReferrer = PreferenceUtils.getGoogleInstallReferrer();
        // The campaign code is set only when a referrer has been saved; otherwise that field is
        // left untouched on the request.
        if (!TextUtils.isEmpty(googleInstallReferrer)) {
            request.setCampaignCode(googleInstallReferrer);
        }

        //add device language info to the login token request
        String languageCode = CommonApplication.instance.getLanguageCode();
        // A null or empty language code from the application falls back to "en", so the request
        // always carries a language.
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = "en";
        }
        request.setLanguage(languageCode);

        final RestApiRequest<AccessToken> apiRequest = new AppRestApiRequest<AccessToken>(getGroupId(), absolutePath,
                isRestrictedEndpoint(), AccessToken.class, new RegisterUserIdentityResponseListener(
                        (IdentityListener) listener), new RestApiErrorListener(listener), request);
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return false;
    }

    @Override
    protected String getGroupId() {
        return RegisterUserIdentityTask.class.getSimpleName();
    }

    protected static class RegisterUserIdentityResponseListener extends BaseResponseListener<AccessToken> {

        protected RegisterUserIdentityResponseListener(final IdentityListener identityListener) {
            super(identityListener);
        }

        @Override
        public void onResponse(final AccessToken response) {
            L.d("Network-Versy", RegisterUserIdentityTask.class.getSimpleName() + "."
                    + RegisterUserIdentityResponseListener.class.getSimpleName() + ".onResponse - AccessToken: "
                    + response);

            // The token is stored before the null checks below and before the listener is called,
            // so stored state is updated ahead of the callback.
            UserHelper.getInstance().store(response);

            IUserPrivate user = null;
            // A null response gives a null user and newRegistration false, and the listener is
            // still called with those values.
            if (response != null) {
                user = response.getUser();
            }
            boolean newRegistration = false;
            if (response != null) {
                newRegistration = response.getNewRegistration().booleanValue();
            }
            ((IdentityListener) listener).onUserRegistered(asyncTaskId, user, newRegistration);
        }

    }
}

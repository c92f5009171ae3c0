/*
 * Registers the current user through a Facebook, Twitter or Google identity, or takes the user
 * offline, through a lazily created singleton. The three register methods all build a
 * RegisterUserIdentityTask and pass null as its second argument. They differ only in the provider
 * constant and the credential string, and each forwards the versyLiteId and returns the
 * AsyncTaskId from execute(). goOffline builds a GoOfflineTask from the listener alone, and no
 * state is kept between calls.
 */
package com.pritanix.versyplus.service.type.user;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.user.identity.IdentityListener;
import com.pritanix.versyplus.common.type.user.identity.IdentityManager;
import com.pritanix.versyplus.network.task.user.identity.GoOfflineTask;
import com.pritanix.versyplus.network.task.user.identity.RegisterUserIdentityTask;

public final class IdentityManagerImpl extends TypeGenericManager implements IdentityManager {

    private static IdentityManagerImpl instance;

    private IdentityManagerImpl() {
    }

    @Override
    public AsyncTaskId registerFacebookUser(IdentityListener listener, String accessToken, String versyLiteId)
            throws AsyncTaskException, NetworkException {
        // The access token is passed through unchanged as the credential string.
        return new RegisterUserIdentityTask(listener, null, RegisterUserIdentityTask.IdentityProvider.FACEBOOK,
                accessToken, versyLiteId).execute();
    }

    /**
     * Twitter needs two values, so they are joined into the one credential slot the task takes:
     * for token "abc" and secret "xyz" the credential becomes "abc;xyz".
     */
    @Override
    public AsyncTaskId registerTwitterUser(IdentityListener listener, String accessToken, String accessSecret,
            String versyLiteId) throws AsyncTaskException, NetworkException {
        // Twitter credentials are sent as "token;secret"
        return new RegisterUserIdentityTask(listener, null, RegisterUserIdentityTask.IdentityProvider.TWITTER,
                accessToken + ";" + accessSecret, versyLiteId).execute();
    }

    @Override
    public AsyncTaskId registerGoogleUser(IdentityListener listener, String accessToken, String versyLiteId)
            throws AsyncTaskException, NetworkException {
        return new RegisterUserIdentityTask(listener, null, RegisterUserIdentityTask.IdentityProvider.GOOGLE,
                accessToken, versyLiteId).execute();
    }

    @Override
    public AsyncTaskId goOffline(IdentityListener listener) throws AsyncTaskException, NetworkException {
        return new GoOfflineTask(listener).execute();
    }

    /**
     * Lazy creation under synchronized keeps a single instance even when several threads make the
     * first call at once.
     */
    public static synchronized IdentityManager getInstance() {
        if (instance == null) {
            instance = new IdentityManagerImpl();
        }
        return instance;
    }

}

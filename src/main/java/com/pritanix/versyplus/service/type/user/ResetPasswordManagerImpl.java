/*
 * Runs the two-step password reset through a singleton. requestResetPassword sends only the email,
 * and resetPassword sends the email together with the new password and a token. Each call builds
 * and executes its own task and returns the AsyncTaskId. The manager stores nothing between the
 * two steps, so the caller must keep the email and supply the token itself.
 */
package com.pritanix.versyplus.service.type.user;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.user.registration.ResetPasswordListener;
import com.pritanix.versyplus.common.type.user.registration.ResetPasswordManager;
import com.pritanix.versyplus.network.task.user.registration.RequestResetPasswordTask;
import com.pritanix.versyplus.network.task.user.registration.ResetPasswordTask;

public final class ResetPasswordManagerImpl extends TypeGenericManager implements ResetPasswordManager {

    private static ResetPasswordManagerImpl instance;

    private ResetPasswordManagerImpl() {
    }

    @Override
    public AsyncTaskId requestResetPassword(ResetPasswordListener listener, String email) throws AsyncTaskException,
            NetworkException {
        return new RequestResetPasswordTask(listener, email).execute();
    }

    @Override
    public AsyncTaskId resetPassword(ResetPasswordListener listener, String email, String password, String token)
            throws AsyncTaskException, NetworkException {
        // Argument order matters here: email, then the new password, then the token, matching the
        // task constructor; swapping the two password and token strings would still compile.
        return new ResetPasswordTask(listener, email, password, token).execute();
    }

    public static synchronized ResetPasswordManager getInstance() {
        if (instance == null) {
            instance = new ResetPasswordManagerImpl();
        }
        return instance;
    }

}

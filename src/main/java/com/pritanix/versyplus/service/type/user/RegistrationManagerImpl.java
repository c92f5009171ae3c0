/*
 * Handles email-based registration and login through a singleton with no state of its own.
 * requestAndConfirmEmail hands the email, password, display name and versyLiteId to one task,
 * confirmEmail pairs an email with a token, and loginEmail sends an email and password. Each
 * method builds a new task, executes it and returns the AsyncTaskId. The manager enforces no order
 * between these steps.
 */
package com.pritanix.versyplus.service.type.user;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.user.registration.RegistrationListener;
import com.pritanix.versyplus.common.type.user.registration.RegistrationManager;
import com.pritanix.versyplus.network.task.user.registration.ConfirmEmailTask;
import com.pritanix.versyplus.network.task.user.registration.LoginEmailTask;
import com.pritanix.versyplus.network.task.user.registration.RequestAndConfirmEmailTask;

public final class RegistrationManagerImpl extends TypeGenericManager implements RegistrationManager {

    private static RegistrationManagerImpl instance;

    private RegistrationManagerImpl() {
    }

    @Override
    public AsyncTaskId requestAndConfirmEmail(RegistrationListener listener, String email, String password,
            String displayName, String versyLiteId) throws AsyncTaskException, NetworkException {
        // The arguments are forwarded to the task as given; this class does not validate the
        // email, password or display name.
        return new RequestAndConfirmEmailTask(listener, email, password, displayName, versyLiteId).execute();
    }

    @Override
    public AsyncTaskId confirmEmail(RegistrationListener listener, String email, String token)
            throws AsyncTaskException, NetworkException {
        // The token is passed through as given; this method does not check that a matching
        // requestAndConfirmEmail call was made first.
        return new ConfirmEmailTask(listener, email, token).execute();
    }

    @Override
    public AsyncTaskId loginEmail(RegistrationListener listener, String email, String password)
            throws AsyncTaskException, NetworkException {
        return new LoginEmailTask(listener, email, password).execute();
    }

    public static synchronized RegistrationManager getInstance() {
        if (instance == null) {
            instance = new RegistrationManagerImpl();
        }
        return instance;
    }

}

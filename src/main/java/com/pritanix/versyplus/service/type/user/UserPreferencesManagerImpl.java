/*
 * Reads and updates the user's autoplay preference through a singleton. getAutoplay builds a
 * GetAutoplayTask from the listener alone, while updateAutoplay passes the desired flag into an
 * UpdateAutoplayTask. Both return the AsyncTaskId from execute(), and nothing is cached locally.
 */
package com.pritanix.versyplus.service.type.user;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.user.preference.UserPreferencesListener;
import com.pritanix.versyplus.common.type.user.preference.UserPreferencesManager;
import com.pritanix.versyplus.network.task.user.preference.GetAutoplayTask;
import com.pritanix.versyplus.network.task.user.preference.UpdateAutoplayTask;

public final class UserPreferencesManagerImpl extends TypeGenericManager implements UserPreferencesManager {

    private static UserPreferencesManagerImpl instance;

    private UserPreferencesManagerImpl() {
    }

    @Override
    public AsyncTaskId getAutoplay(UserPreferencesListener listener) throws AsyncTaskException, NetworkException {
        return new GetAutoplayTask(listener).execute();
    }

    @Override
    public AsyncTaskId updateAutoplay(UserPreferencesListener listener, boolean isAutoplayEnabled)
            throws AsyncTaskException, NetworkException {
        // The flag is a primitive boolean, so it has no null or unset case; each call executes a
        // new task even if the value has not changed.
        return new UpdateAutoplayTask(listener, isAutoplayEnabled).execute();
    }

    /**
     * Only one instance can exist, because the constructor is private and this synchronized method
     * creates it on first use.
     */
    public static synchronized UserPreferencesManager getInstance() {
        if (instance == null) {
            instance = new UserPreferencesManagerImpl();
        }
        return instance;
    }

}

/*
 * Lazily creates one delta poller for direct-message users and starts or stops it only while the
 * user is authenticated, with a single shared instance handed out by the synchronized getInstance.
 */
package com.pritanix.versyplus.polling.dm;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.polling.PollingManager;

/**
 * NOTE: no concept of listeners; this manager only starts and stops the DM users delta poller.
 */
public final class DirectMessagingUsersPollingManager extends PollingManager {

    private static DirectMessagingUsersPollingManager instance;

    private DirectMessagingUsersDeltaPoller directMessagingUsersDeltaPoller;

    private DirectMessagingUsersPollingManager() {}

    @Override
    public void startPolling() {
        // Without an authenticated user nothing is created or started, so polling begins only if
        // this is called again after sign-in.
        if (!UserHelper.getInstance().isUserAuthenticated()) {
            L.w("App-Versy", "DirectMessagingUsersPollingManager.startPolling - user not registered, do nothing");
        } else {
            if (directMessagingUsersDeltaPoller == null) {
                directMessagingUsersDeltaPoller = new DirectMessagingUsersDeltaPoller();
            }
            // The isPolling check stops repeated start calls from scheduling the poller twice.
            if (!directMessagingUsersDeltaPoller.isPolling()) {
                directMessagingUsersDeltaPoller.startPolling();
            }
        }
    }

    @Override
    public void stopPolling() {
        // The null check covers a stop that arrives before any start has created the poller.
        if (directMessagingUsersDeltaPoller != null && directMessagingUsersDeltaPoller.isPolling()) {
            directMessagingUsersDeltaPoller.stopPolling();
        }
    }

    public synchronized static DirectMessagingUsersPollingManager getInstance() {
        if (instance == null) {
            instance = new DirectMessagingUsersPollingManager();
        }
        return instance;
    }
}

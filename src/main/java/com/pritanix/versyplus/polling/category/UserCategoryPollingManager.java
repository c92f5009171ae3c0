/*
 * Singleton that starts and stops the single user-category poller, creating it lazily and starting
 * it only for an authenticated user. Unlike CategoryPollingManager it takes no id and does not
 * stop before starting, so repeated startPolling calls leave a running poll untouched.
 */
package com.pritanix.versyplus.polling.category;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.polling.PollingManager;

public final class UserCategoryPollingManager extends PollingManager {

    private static UserCategoryPollingManager instance;

    private UserCategoryDeltaPoller userCategoryDeltaPoller;

    private UserCategoryPollingManager() {
    }

    @Override
    public void startPolling() {
        if (!UserHelper.getInstance().isUserAuthenticated()) {
            L.w("App-Versy", "UserCategoryPollingManager.startPolling - user not registered, do nothing");
        } else {
            // Created once and reused across stop and start calls.
            if (this.userCategoryDeltaPoller == null) {
                this.userCategoryDeltaPoller = new UserCategoryDeltaPoller();
            }
            if (!this.userCategoryDeltaPoller.isPolling()) {
                this.userCategoryDeltaPoller.startPolling();
            }
        }
    }

    @Override
    public void stopPolling() {
        if (this.userCategoryDeltaPoller != null && this.userCategoryDeltaPoller.isPolling()) {
            this.userCategoryDeltaPoller.stopPolling();
        }
    }

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized UserCategoryPollingManager getInstance() {
        if (instance == null) {
            instance = new UserCategoryPollingManager();
        }
        return instance;
    }

}

/*
 * Starts and stops six polling managers as one unit for an authenticated user. startMasterPolling
 * resolves all six singleton managers into fields but starts only the notification, user-category
 * and direct-messaging-users managers. stopMasterPolling stops all six, and the isRunning flag
 * keeps start and stop from running twice in a row. reportNotificationsPollingActivity asks
 * PollingUtils whether another poll should be scheduled. When it should not, it stops polling and
 * asks the identity manager to go offline, and a static listener logs the result.
 */
package com.pritanix.versyplus.polling;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.identity.IdentityListener;
import com.pritanix.versyplus.common.type.user.identity.IdentityManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.polling.category.CategoryPollingManager;
import com.pritanix.versyplus.polling.category.UserCategoryPollingManager;
import com.pritanix.versyplus.polling.content.ContentPollingManager;
import com.pritanix.versyplus.polling.dm.DirectMessagingFeedPollingManager;
import com.pritanix.versyplus.polling.dm.DirectMessagingUsersPollingManager;
import com.pritanix.versyplus.polling.notification.NotificationPollingManager;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUserPrivate;

/**
 * A single instance, created in getInstance, holds the managers and the running flag.
 */
public class MasterPollingManager {

    // ---------------------------------------
    // class fields
    // ---------------------------------------

    private static MasterPollingManager instance;

    // ---------------------------------------
    // instance fields
    // ---------------------------------------

    private boolean isRunning;

    /**
     * These fields stay null until their getter runs; after that each keeps the singleton it first
     * got.
     */
    private NotificationPollingManager notificationPollingManager;
    private ContentPollingManager contentPollingManager;
    private DirectMessagingFeedPollingManager directMessagingFeedPollingManager;
    private CategoryPollingManager categoryPollingManager;
    private UserCategoryPollingManager userCategoryPollingManager;
    private DirectMessagingUsersPollingManager directMessagingUsersPollingManager;

    /**
     * Read once from ServiceManager when the instance is built and used only to go offline.
     */
    private IdentityManager identityManager;

    // ---------------------------------------
    // constructor(s)
    // ---------------------------------------

    private MasterPollingManager() {
        super();
        identityManager = ServiceManager.getInstance().getIdentityManager();
    }

    // ---------------------------------------
    // start/stop
    // ---------------------------------------

    public void startMasterPolling() {
        // Doing nothing when already running or when the user is not authenticated leaves
        // isRunning false, so a later call can still start polling.
        if (!isRunning && UserHelper.getInstance().isUserAuthenticated()) {

            // All six managers are resolved before isRunning becomes true, because
            // stopMasterPolling calls stopPolling on every field without a null check.
            getContentPollingManager();

            getDirectMessagingFeedPollingManager();

            getNotificationPollingManager();

            getCategoryPollingManager();

            getUserCategoryPollingManager();

            getDirectMessagingUsersPollingManager();

            // Only these three are started here. The content, direct-messaging feed and category
            // managers are resolved but not started, though stopMasterPolling still stops them.
            notificationPollingManager.startPolling(false);

            userCategoryPollingManager.startPolling();

            directMessagingUsersPollingManager.startPolling();

            isRunning = true;
        }
    }

    /**
     * When not running this does nothing, which also keeps it from touching fields that
     * startMasterPolling never filled.
     */
    public void stopMasterPolling() {
        if (isRunning) {
            notificationPollingManager.stopPolling();
            userCategoryPollingManager.stopPolling();
            directMessagingUsersPollingManager.stopPolling();
            contentPollingManager.stopPolling();
            directMessagingFeedPollingManager.stopPolling();
            categoryPollingManager.stopPolling();

            isRunning = false;
        }
    }

    /**
     * Reflects the last start or stop made through this class, not whether each child manager is
     * polling.
     */
    public boolean isRunning() {
        return isRunning;
    }

    // ---------------------------------------
    // manager access
    // ---------------------------------------

    public NotificationPollingManager getNotificationPollingManager() {
        if (notificationPollingManager == null) {
            notificationPollingManager = NotificationPollingManager.getInstance();
        }

        return notificationPollingManager;
    }

    public ContentPollingManager getContentPollingManager() {
        if (contentPollingManager == null) {
            contentPollingManager = ContentPollingManager.getInstance();
        }

        return contentPollingManager;
    }

    public DirectMessagingFeedPollingManager getDirectMessagingFeedPollingManager() {
        if (directMessagingFeedPollingManager == null) {
            directMessagingFeedPollingManager = DirectMessagingFeedPollingManager.getInstance();
        }

        return directMessagingFeedPollingManager;
    }

    public CategoryPollingManager getCategoryPollingManager() {
        if (categoryPollingManager == null) {
            categoryPollingManager = CategoryPollingManager.getInstance();
        }

        return categoryPollingManager;
    }

    public UserCategoryPollingManager getUserCategoryPollingManager() {
        if (userCategoryPollingManager == null) {
            userCategoryPollingManager = UserCategoryPollingManager.getInstance();
        }

        return userCategoryPollingManager;
    }

    public DirectMessagingUsersPollingManager getDirectMessagingUsersPollingManager() {
        if (directMessagingUsersPollingManager == null) {
            directMessagingUsersPollingManager = DirectMessagingUsersPollingManager.getInstance();
        }

        return directMessagingUsersPollingManager;
    }

    // ---------------------------------------
    // Other
    // ---------------------------------------

    /**
     * Determines if the app has been in background too long and, if so, stops polling and goes offline.
     */
    public void reportNotificationsPollingActivity() {
        // PollingUtils.isScheduleNextPoll returns the app's foreground flag, so any call made
        // while the app is in the background takes the stop branch, however long it has been
        // there.
        boolean isPollAgain = PollingUtils.isScheduleNextPoll();
        if (!isPollAgain) {
            L.i("Polling-Versy", "MasterPollingManager.reportNotificationsPollingActivity - app has been in background too long, stop polling and go offline");
            // pause polling so we don't poll when we're not suppose to
            stopMasterPolling();

            // isRunning is already false at this point, so if goOffline throws, the error is only
            // logged and polling stays stopped; a later startMasterPolling can still restart it.
            try {
                AsyncTaskId asyncTaskId = identityManager.goOffline(new IdentityListenerImpl());
                L.d("Polling-Versy", "MasterPollingManager.reportNotificationsPollingActivity - asyncTaskId: " + asyncTaskId);
            } catch (Exception e) {
                L.e("Polling-Versy", "MasterPollingManager.reportNotificationsPollingActivity - unable to go offline", e);
            }
        }
    }

    /**
     * Static, so the listener holds no reference to the manager; it only logs, and passes errors
     * to ServerResponseUtils.
     */
    private static class IdentityListenerImpl implements IdentityListener {

        @Override
        public void onUserRegistered(AsyncTaskId asyncTaskId, IUserPrivate user, boolean isNewRegistration) {
            // ignored
        }

        @Override
        public void onGoOffline(AsyncTaskId asyncTaskId) {
            L.i("Polling-Versy", "MasterPollingManager.IdentityListenerImpl.onGoOffline - success - asyncTaskId: " + asyncTaskId);
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Polling-Versy", "MasterPollingManager.IdentityListenerImpl.onError - error: " + error);

            // The error is cast to VersyAsyncTaskError before it is handed to the shared
            // server-error handling.
            if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
                // handled
            }
        }
    }

    // ---------------------------------------
    // singleton stuff
    // ---------------------------------------

    public static synchronized MasterPollingManager getInstance() {
        // Synchronized lazy creation; the constructor reads the identity manager, so
        // ServiceManager must be ready by the first call.
        if (instance == null) {
            instance = new MasterPollingManager();
        }

        return instance;
    }
}

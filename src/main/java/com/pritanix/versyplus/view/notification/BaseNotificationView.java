/*
 * Base for notification rows that hold a tile view and open the conversation, category or direct
 * messaging screen a notification points to, through three click listeners. Each listener keeps
 * the row only weakly. On a click it first shows the tile as read, then records a read-marked feed
 * entry with the delta manager, then asks the notification manager to report the read, and only
 * then navigates. The report's outcome goes to a static listener that logs success and hands
 * failures to the server error helper. The row's managers are taken from the service manager when
 * the row is built.
 */
package com.pritanix.versyplus.view.notification;

import android.view.View;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.notification.NotificationListener;
import com.pritanix.versyplus.common.type.notification.NotificationManager;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.stream.NotificationsStreamFragment;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.view.BaseView;
import com.pritanix.versyplus.view.tile.notification.BaseNotificationTileView;
import com.pritanix.versyplus.view.tile.notification.ContentReadCallback;

import io.swagger.client.model.IFeedEntry;

import java.lang.ref.WeakReference;

public abstract class BaseNotificationView extends BaseView implements ContentReadCallback {

    /**
     * Field initializers run in declaration order right after the superclass constructor, so
     * serviceManager must stay above the two managers that are read from it.
     */
    protected ServiceManager serviceManager = ServiceManager.getInstance();
    protected DeltaManager deltaManager = serviceManager.getDeltaManager();
    protected NotificationManager notificationManager = serviceManager.getNotificationManager();

    /**
     * The tile draws the read or unread state; this row only forwards read changes to it.
     */
    protected BaseNotificationTileView baseNotificationTileView;

    protected BaseNotificationView(BaseNavigationListFragment currentFragment,
                                   BaseNotificationTileView baseNotificationTileView) {
        super(currentFragment);
        this.baseNotificationTileView = baseNotificationTileView;
    }

    /**
     * The click listeners call this with true before navigating, so the tile shows as read at once
     * without waiting for the server.
     */
    @Override
    public void onShowContentRead(boolean isRead) {
        baseNotificationTileView.onShowContentRead(isRead);
    }

    /**
     * Being static, each instance made per click holds no reference to a row or fragment while the
     * read request is pending.
     */
    private static class NotificationListenerImpl implements NotificationListener {

        @Override
        public void onNotificationRead(AsyncTaskId asyncTaskId, String id) {
            L.i("App-Versy", "BaseNotificationView.NotificationListenerImpl.onNotificationRead - asyncTaskId: " +
                    asyncTaskId + ", id: " + id);
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "BaseNotificationView.NotificationListenerImpl.onError - asyncTaskId: " +
                    asyncTaskId + ", error: " + error);

            // The error is cast to VersyAsyncTaskError, so any other AsyncTaskError type would
            // throw ClassCastException here before reaching the shared server error handling.
            if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
            }
        }
    }

    /**
     * Marks a notification read and opens the conversation for navParentCardContentId; the two
     * listeners below repeat the same steps with a different target.
     */
    public static class ReplaceWithConversationFragmentListenerImpl implements View.OnClickListener {

        /**
         * The reference is weak so a listener kept by a view does not keep the row alive; once the
         * row is collected, clicks do nothing.
         */
        private final WeakReference<BaseNotificationView> baseNotificationViewWeakRef;
        private final String navParentCardContentId;
        private final IFeedEntry iFeedEntry;
        private final String notifId;

        public ReplaceWithConversationFragmentListenerImpl(BaseNotificationView baseView, String navParentCardContentId,
                                                           IFeedEntry iFeedEntry, String notifId) {
            this.baseNotificationViewWeakRef = new WeakReference<BaseNotificationView>(baseView);
            this.navParentCardContentId = navParentCardContentId;
            this.iFeedEntry = iFeedEntry;
            this.notifId = notifId;
        }

        @Override
        public void onClick(View v) {
            BaseNotificationView baseNotificationView = baseNotificationViewWeakRef.get();
            // If the row is gone, it has no fragment or there is no conversation id, nothing
            // happens and no read is reported.
            if (baseNotificationView != null && baseNotificationView.currentFragment != null &&
                    navParentCardContentId != null) {
                // The activity is cast to MainActivity, so these rows must be shown inside it; a
                // null activity (fragment detached) or a finishing one skips the click.
                MainActivity activity = (MainActivity) baseNotificationView.currentFragment.getActivity();
                if (activity != null && !activity.isFinishing()) {

                    baseNotificationView.onShowContentRead(true);
                    // The read-marked entry returned here, not the original iFeedEntry, is what
                    // goes to the delta manager.
                    IFeedEntry _iFeedEntry = ModelUtils.setNotificationRead(iFeedEntry, true);
                    baseNotificationView.deltaManager.addNotificationDelta(_iFeedEntry);

                    // An exception while starting the read report is logged and swallowed so the
                    // user still reaches the target screen; errors that arrive later go to
                    // NotificationListenerImpl.onError.
                    try {
                        AsyncTaskId asyncTaskId =
                                baseNotificationView.notificationManager.readNotification(new NotificationListenerImpl(), notifId);

                        L.d("App-Versy", "BaseNotificationView.ReplaceWithConversationFragmentListenerImpl.onClick - " +
                                "reporting notification read, notifId: " + notifId + ", asyncTaskId: " + asyncTaskId);
                    } catch (Exception e) {
                        L.e("App-Versy", "BaseNotificationView.ReplaceWithConversationFragmentListenerImpl.onClick - " +
                                "an error occurred reporting notification read, notifId: " + notifId, e);
                    }

                    // Navigation comes last, after the local read state and the delta are in
                    // place.
                    activity.replaceWithConversationFragment(navParentCardContentId, true);
                }
            }
        }

    }

    /**
     * Same steps as the conversation listener, but it needs a non-null categoryId and opens the
     * category screen.
     */
    public static class ReplaceWithCategoryFragmentListenerImpl implements View.OnClickListener {

        private final WeakReference<BaseNotificationView> baseNotificationViewWeakRef;
        private final String categoryId;
        private final IFeedEntry iFeedEntry;
        private final String notifId;

        public ReplaceWithCategoryFragmentListenerImpl(BaseNotificationView baseView, String categoryId,
                                                       IFeedEntry iFeedEntry, String notifId) {
            this.baseNotificationViewWeakRef = new WeakReference<BaseNotificationView>(baseView);
            this.categoryId = categoryId;
            this.iFeedEntry = iFeedEntry;
            this.notifId = notifId;
        }

        @Override
        public void onClick(View v) {
            BaseNotificationView baseNotificationView = baseNotificationViewWeakRef.get();
            if (baseNotificationView != null && baseNotificationView.currentFragment != null &&
                    categoryId != null) {
                MainActivity activity = (MainActivity) baseNotificationView.currentFragment.getActivity();
                if (activity != null && !activity.isFinishing()) {

                    baseNotificationView.onShowContentRead(true);
                    IFeedEntry _iFeedEntry = ModelUtils.setNotificationRead(iFeedEntry, true);
                    baseNotificationView.deltaManager.addNotificationDelta(_iFeedEntry);

                    try {
                        AsyncTaskId asyncTaskId =
                                baseNotificationView.notificationManager.readNotification(new NotificationListenerImpl(), notifId);

                        L.d("App-Versy", "BaseNotificationView.ReplaceWithCategoryFragmentListenerImpl.onClick - " +
                                "reporting notification read, notifId: " + notifId + ", asyncTaskId: " + asyncTaskId);
                    } catch (Exception e) {
                        L.e("App-Versy", "BaseNotificationView.ReplaceWithCategoryFragmentListenerImpl.onClick - " +
                                "an error occurred reporting notification read, notifId: " + notifId, e);
                    }

                    activity.replaceWithCategoryFragment(categoryId, true);

                }
            }
        }

    }

    /**
     * Same steps again, keyed on userId, except that a pending invite entry is sent to the
     * notifications stream instead of opening messaging.
     */
    public static class ReplaceWithDirectMessagingFragmentListenerImpl implements View.OnClickListener {

        private final WeakReference<BaseNotificationView> baseNotificationViewWeakRef;
        private final String userId;
        private final IFeedEntry iFeedEntry;
        private final String notifId;

        public ReplaceWithDirectMessagingFragmentListenerImpl(BaseNotificationView baseView, String userId,
                                                              IFeedEntry iFeedEntry, String notifId) {
            this.baseNotificationViewWeakRef = new WeakReference<BaseNotificationView>(baseView);
            this.userId = userId;
            this.iFeedEntry = iFeedEntry;
            this.notifId = notifId;
        }

        @Override
        public void onClick(View v) {
            BaseNotificationView baseNotificationView = baseNotificationViewWeakRef.get();
            if (baseNotificationView != null && baseNotificationView.currentFragment != null &&
                    userId != null) {
                MainActivity activity = (MainActivity) baseNotificationView.currentFragment.getActivity();
                if (activity != null && !activity.isFinishing()) {

                    baseNotificationView.onShowContentRead(true);
                    IFeedEntry _iFeedEntry = ModelUtils.setNotificationRead(iFeedEntry, true);
                    baseNotificationView.deltaManager.addNotificationDelta(_iFeedEntry);

                    try {
                        AsyncTaskId asyncTaskId =
                                baseNotificationView.notificationManager.readNotification(new NotificationListenerImpl(), notifId);

                        L.d("App-Versy", "BaseNotificationView.ReplaceWithDirectMessagingFragmentListenerImpl.onClick - "
                                + "reporting notification read, notifId: " + notifId + ", asyncTaskId: " + asyncTaskId);
                    } catch (Exception e) {
                        L.e("App-Versy", "BaseNotificationView.ReplaceWithDirectMessagingFragmentListenerImpl.onClick " +
                                "- an error occurred reporting notification read, notifId: " + notifId, e);
                    }

                    // a pending DM invite is handed to the notifications stream to be accepted,
                    // otherwise the direct messaging screen is opened
                    if (ModelUtils.isInviteNotificationPending(iFeedEntry)) {
                        ((NotificationsStreamFragment) baseNotificationView.currentFragment).onDMInviteAccepted(_iFeedEntry, userId);
                    } else {
                        // Any entry that is not a pending invite opens messaging here. The other
                        // branch casts currentFragment to NotificationsStreamFragment, so invite
                        // rows must be shown in that stream. It is given the read-marked entry,
                        // while the pending check used the original one.
                        activity.replaceWithDirectMessagingFragment(userId, true);
                    }


                }
            }
        }

    }

}

/*
 * Shows a notification row in which a user asks to join a private category, with accept and reject
 * buttons. bindData unpacks the entry, notification type, category and requesting user, fills the
 * user header and the message, and attaches click handlers. Each handler checks the network and
 * then asks UserCategoryManager to accept or reject, passing a new JoinRequestListenerImpl that
 * holds weak references to this view and its tile. When the server reports success, that listener
 * hides the tile, marks the feed entry accepted or rejected, and records a notification delta
 * through DeltaDbManager. Errors are only logged and handed to ServerResponseUtils.
 */
package com.pritanix.versyplus.view.notification;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.database.delta.DeltaDbManager;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.view.tile.notification.BaseNotificationTileView;
import com.pritanix.versyplus.view.tile.notification.PrivateCatJoinRequestNotificationTileView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserCategory;

import java.lang.ref.WeakReference;
import java.util.List;

public class PrivateCatJoinRequestView extends BaseUserView {
    @Nullable @Bind(R.id.reject_button_layout) protected RelativeLayout rejectButtonLayout;
    @Nullable @Bind(R.id.accept_button_layout) protected RelativeLayout acceptButtonLayout;

    /**
     * Both managers are fetched once, when the view is constructed.
     */
    private UserCategoryManager userCategoryManager = ServiceManager.getInstance().getUserCategoryManager();
    private DeltaDbManager deltaManager = DeltaDbManager.getInstance();

    /**
     * The listener callbacks read iFeedEntry when the server replies, so it must still hold the
     * entry of the request that was sent; another bindData on this view before the reply replaces
     * it.
     */
    private IFeedEntry iFeedEntry;
    private ModelUtils.NotificationType notificationType;
    private ICategory iCategory;
    private IFeedUser iFeedUser;

    public PrivateCatJoinRequestView(BaseNavigationListFragment listFragment,
                                     BaseNotificationTileView baseNotificationTileView) {
        super(listFragment, baseNotificationTileView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_notification_private_cat_join_request;
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... data) {
        // Expected varargs order is data[0] entry, data[1] notification type, data[2] category,
        // data[3] user. A short array or a wrong type is caught and logged as not specified, and
        // an explicit null is logged separately; either way bindData returns false before any view
        // is touched.
        try {
            iFeedEntry = (IFeedEntry) data[0];
            if(iFeedEntry == null) {
                L.e("App-Versy", "PrivateCatJoinRequestView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "PrivateCatJoinRequestView.bindData - IFeedEntry not specified");
            return false;
        }
        try {
            notificationType = (ModelUtils.NotificationType) data[1];
            if(notificationType == null) {
                L.e("App-Versy", "PrivateCatJoinRequestView.bindData - notification type is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "PrivateCatJoinRequestView.bindData - notification type not specified");
            return false;
        }
        try {
            this.iCategory = (ICategory) data[2];
            if(iCategory == null) {
                L.e("App-Versy", "PrivateCatJoinRequestView.bindData - iCategory is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "PrivateCatJoinRequestView.bindData - iCategory not specified");
            return false;
        }
        try {
            this.iFeedUser = (IFeedUser) data[3];
            if(iFeedUser == null) {
                L.e("App-Versy", "PrivateCatJoinRequestView.bindData - iFeedUser is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "PrivateCatJoinRequestView.bindData - iFeedUser not specified");
            return false;
        }

        // The inherited user part of the row is filled before the message text is set.
        this.setUpUser(iFeedUser);

        final String userName = iFeedUser.getDisplayName();
        final String categoryName = Utils.capitalizeEachWord(iCategory.getDisplayName());
        this.notificationText.setText(VersyApplication.instance.getString(R.string.notification_private_cat_request,
                userName, categoryName));

        // The ids are copied into final locals so that both click handlers capture this bind's
        // values.
        final String categoryId = iCategory.getId();
        final String userId = iFeedUser.getId();
        this.acceptButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no network, only a toast is shown and no request is sent, so no
                    // listener callback follows.
                    if(!currentFragment.isNetworkAvailable()) {
                        currentFragment.displayNoNetworkToast(currentFragment.getView());
                    } else {
                        // Each click builds a fresh listener from this view and the inherited tile
                        // reference, so repeated taps send repeated requests.
                        userCategoryManager.acceptUserCategoryJoinRequest(
                                new JoinRequestListenerImpl(PrivateCatJoinRequestView.this,
                                        baseNotificationTileView), categoryId, userId);
                    }
                } catch(Exception e) {
                    // Any exception from the network check or the manager call is logged and
                    // swallowed, so a tap does not propagate it.
                    L.e("App-Versy", "PrivateCatJoinRequestView.bindData - unable to accept join request", e);
                }
            }
        });
        // Mirrors the accept handler and differs only in the manager method and the log text.
        this.rejectButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!currentFragment.isNetworkAvailable()) {
                        currentFragment.displayNoNetworkToast(currentFragment.getView());
                    } else {
                        userCategoryManager.rejectUserCategoryJoinRequest(
                                new JoinRequestListenerImpl(PrivateCatJoinRequestView.this,
                                        baseNotificationTileView), categoryId, userId);
                    }
                } catch(Exception e) {
                    L.e("App-Versy", "PrivateCatJoinRequestView.bindData - unable to reject join request", e);
                }
            }
        });

        return true;
    }

    /**
     * Being a static nested class, it keeps no implicit reference to the outer view; with only
     * weak references, the view and tile can be collected while a request is pending, and the
     * callbacks then do nothing.
     */
    private static class JoinRequestListenerImpl implements UserCategoryListener {
        // avoid memory leaks
        private final WeakReference<PrivateCatJoinRequestView> viewWeakRef;
        private final WeakReference<BaseNotificationTileView> parentWeakRef;

        private JoinRequestListenerImpl(PrivateCatJoinRequestView privateCatJoinRequestView,
                                        BaseNotificationTileView baseNotificationTileView) {
            this.viewWeakRef = new WeakReference<>(privateCatJoinRequestView);
            this.parentWeakRef = new WeakReference<>(baseNotificationTileView);
        }

        /**
         * Left empty; this listener acts only on the accept, reject and error callbacks.
         */
        @Override
        public void onUserCategoriesUpdated(AsyncTaskId asyncTaskId, List<IUserCategory> updatedUserCategories) {
            // do nothing
        }

        @Override
        public void onUserCategoriesAdded(AsyncTaskId asyncTaskId) {
            // do nothing
        }

        @Override
        public void onAcceptCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId,
                                                String userId, boolean success) {
            // The row is hidden and the entry updated only when the server reports success.
            L.i("App-Versy", "PrivateCatJoinRequestView.JoinRequestListenerImpl.onAcceptCategoryJoinRequest" +
                    " - categoryId: " + categoryId + ", userId: " + userId + ", isAccepted: " + success);

            // On success, both weak references must still resolve; if the view or the tile has
            // been collected, nothing is hidden or recorded.
            final PrivateCatJoinRequestView privateCatJoinRequestView = viewWeakRef.get();
            if(success && privateCatJoinRequestView != null) {
                final BaseNotificationTileView baseNotificationTileView = parentWeakRef.get();

                // The cast requires the tile to be a PrivateCatJoinRequestNotificationTileView;
                // any other tile type would throw ClassCastException here.
                if(baseNotificationTileView != null) {
                    ((PrivateCatJoinRequestNotificationTileView) baseNotificationTileView).setHidden(true);

                    // The entry is marked before the delta is added, so the delta receives the
                    // entry already in its accepted state.
                    ModelUtils.setInviteNotificationAccepted(privateCatJoinRequestView.iFeedEntry);
                    privateCatJoinRequestView.deltaManager.addNotificationDelta(privateCatJoinRequestView.iFeedEntry);
                }
            }
        }

        /**
         * Follows the same flow as accept, but marks the entry rejected; a false success or a
         * collected view or tile leaves the row untouched.
         */
        @Override
        public void onRejectCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId,
                                                String userId, boolean success) {
            L.i("App-Versy", "PrivateCatJoinRequestView.JoinRequestListenerImpl.onRejectCategoryJoinRequest" +
                    " - categoryId: " + categoryId + ", userId: " + userId + ", isRejected: " + success);

            final PrivateCatJoinRequestView privateCatJoinRequestView = viewWeakRef.get();
            if(success && privateCatJoinRequestView != null) {
                final BaseNotificationTileView baseNotificationTileView = parentWeakRef.get();

                if(baseNotificationTileView != null) {
                    ((PrivateCatJoinRequestNotificationTileView) baseNotificationTileView).setHidden(true);

                    // The rejected state is set before the delta is recorded, in the same order as
                    // on accept.
                    ModelUtils.setInviteNotificationRejected(privateCatJoinRequestView.iFeedEntry);
                    privateCatJoinRequestView.deltaManager.addNotificationDelta(privateCatJoinRequestView.iFeedEntry);
                }
            }
        }

        /**
         * Nothing is hidden here, so the tile stays visible with its handlers still attached and
         * the user can tap again.
         */
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "PrivateCatJoinRequestView.JoinRequestListenerImpl.onError - asyncTaskId: "  +
                    asyncTaskId + ", error: " + error);

            // The cast requires the error to be a VersyAsyncTaskError.
            if(ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
            }
        }
    }
}

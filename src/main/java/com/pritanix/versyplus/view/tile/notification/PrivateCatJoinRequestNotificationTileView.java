/*
 * Shows a request to join a private category as one child view inside a card, or a placeholder
 * when the request can't or shouldn't be shown. bindData runs the base bind, then checks type,
 * category, user and whether the request was already accepted or rejected; only then is the tile
 * reset and the child bound. Unlike in its sibling tiles, setHidden is public, so code outside the
 * class can switch between the card and the placeholder.
 */
package com.pritanix.versyplus.view.tile.notification;

import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.BaseView;
import com.pritanix.versyplus.view.notification.PrivateCatJoinRequestView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.UserAndCategoryFeedNotification;

public class PrivateCatJoinRequestNotificationTileView extends BaseNotificationTileView {

    private static final int NOTIFICATION_INDEX = 0;

    @Nullable @Bind(R.id.root_layout) protected LinearLayout rootLayout;
    @Nullable @Bind(R.id.tileview_layout)protected CardView tileviewLayout;
    @Nullable @Bind(R.id.placeholder_layout) protected RelativeLayout placeholderLayout;

    /**
     * Both are overwritten on every bind that reaches them, null included, and otherwise keep
     * values from an earlier entry.
     */
    protected ICategory iCategory;
    protected IFeedUser iFeedUser;
    private BaseView notification;

    public PrivateCatJoinRequestNotificationTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);

        // Built once and reused for every entry this tile shows.
        notification = new PrivateCatJoinRequestView(currentFragment, this);
    }

    @Override
    public void reset() {
        super.reset();

        setHidden(false);
        notification.reset();
    }

    @Override
    public void freeResources() {
        super.freeResources();

        notification.freeResources();
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... dependencies) {
        boolean didBindSuccessfully = false;

        // Returns false with the placeholder shown for any failed check; true only after the child
        // is bound.
        if (!super.bindData(iFeedEntryWrapper, dependencies)) {
            setHidden(true);
        } else if (!notificationType.equals(ModelUtils.NotificationType.PRIVATE_CATEGORY_JOIN_REQUEST_NOTIFICATION)) {
            L.w("App-Versy", "PrivateCatJoinRequestNotificationTileView.bindData - notification type not supported: " + notificationType);
            setHidden(true);
        } else {
            // Relies on this notification type arriving as UserAndCategoryFeedNotification.
            UserAndCategoryFeedNotification userAndCategoryFeedNotification = (UserAndCategoryFeedNotification) iFeedEntry;

            iCategory = userAndCategoryFeedNotification.getCategory();
            if (iCategory == null) {
                L.w("App-Versy", "PrivateCatJoinRequestNotificationTileView.bindData - has no ICategory - " + userAndCategoryFeedNotification);
                setHidden(true);
            } else {
                iFeedUser = userAndCategoryFeedNotification.getFeedUser();
                if (iFeedUser == null) {
                    L.w("App-Versy", "PrivateCatJoinRequestNotificationTileView.bindData - has no iFeedUser - " + userAndCategoryFeedNotification);
                    setHidden(true);
                } else if (ModelUtils.isInviteNotificationAccepted(iFeedEntry) || ModelUtils.isInviteNotificationRejected(iFeedEntry)) {
                    // already answered requests are not shown
                    setHidden(true);
                } else {
                    reset();

                    // reset first restores the card and clears old child state; the category
                    // precedes the user here, so the child must read its parameters in this order.
                    notification.bindData(iFeedEntryWrapper, iFeedEntry, notificationType, iCategory, iFeedUser);

                    didBindSuccessfully = true;
                }
            }
        }

        return didBindSuccessfully;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_notification_tile;
    }

    @Override
    protected void addChildViews() {
        // Inflated against rootLayout and inserted at 0, ahead of anything the layout already
        // placed there.
        View notificationView = notification.inflateView(rootLayout);
        rootLayout.addView(notificationView, NOTIFICATION_INDEX);
    }

    public void setHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so the hidden card takes no space while the placeholder is
        // shown.
        if (hidden) {
            tileviewLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            tileviewLayout.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        }
    }
}

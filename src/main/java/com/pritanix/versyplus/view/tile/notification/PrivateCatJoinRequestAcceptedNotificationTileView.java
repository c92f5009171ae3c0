/*
 * Shows a PRIVATE_CATEGORY_JOIN_REQUEST_ACCEPTED_NOTIFICATION entry as a single child view in a
 * card, falling back to a placeholder whenever the entry cannot be shown. bindData lets the base
 * tile bind first, then checks the notification type and category before resetting the tile and
 * handing the entry to the child. addChildViews puts that child first in rootLayout.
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
import com.pritanix.versyplus.view.notification.PrivateCatJoinRequestAcceptedView;

import io.swagger.client.model.CategoryFeedNotification;
import io.swagger.client.model.ICategory;

public class PrivateCatJoinRequestAcceptedNotificationTileView extends BaseNotificationTileView {

    private static final int NOTIFICATION_INDEX = 0;

    @Nullable @Bind(R.id.root_layout) protected LinearLayout rootLayout;
    @Nullable @Bind(R.id.tileview_layout)protected CardView tileviewLayout;
    @Nullable @Bind(R.id.placeholder_layout) protected RelativeLayout placeholderLayout;

    /**
     * Written on each bind that gets past the type check, even when null, and kept from an earlier
     * bind if a later one stops sooner.
     */
    protected ICategory iCategory;
    private BaseView notification;

    public PrivateCatJoinRequestAcceptedNotificationTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);

        notification = new PrivateCatJoinRequestAcceptedView(currentFragment, this);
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

        // Each rejected case shows the placeholder and returns false; only a bound child returns
        // true.
        if (!super.bindData(iFeedEntryWrapper, dependencies)) {
            setHidden(true);
        } else if (!notificationType.equals(ModelUtils.NotificationType.PRIVATE_CATEGORY_JOIN_REQUEST_ACCEPTED_NOTIFICATION)) {
            L.w("App-Versy", "PrivateCatJoinRequestAcceptedNotificationTileView.bindData - notification type not supported: " + notificationType);
            setHidden(true);
        } else {
            // The cast assumes entries of this type are CategoryFeedNotification; the child gets
            // the wrapper, entry, type and category in that order.
            CategoryFeedNotification categoryFeedNotification = (CategoryFeedNotification) iFeedEntry;

            iCategory = categoryFeedNotification.getCategory();
            if (iCategory == null) {
                L.w("App-Versy", "PrivateCatJoinRequestAcceptedNotificationTileView.bindData - has no ICategory - " + categoryFeedNotification);
                setHidden(true);
            } else {
                // Resetting first makes the card visible again and clears the child before new
                // data, since the tile may have shown another entry.
                reset();

                notification.bindData(iFeedEntryWrapper, iFeedEntry, notificationType, iCategory);

                didBindSuccessfully = true;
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
        // Index 0 puts the notification above any views the layout already holds in rootLayout.
        View notificationView = notification.inflateView(rootLayout);
        rootLayout.addView(notificationView, NOTIFICATION_INDEX);
    }

    private void setHidden(boolean hidden) {
        if (hidden) {
            tileviewLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            tileviewLayout.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows an interest recommendation as a card whose single child, an InterestRecommendationView, is
 * bound to the entry's list of categories, with a placeholder shown instead when binding fails.
 * bindData relies on the base class to set iFeedEntry and notificationType, then narrows the entry
 * to a multi-category notification. A non-null category list is the only extra requirement; the
 * tile is then reset and the child bound.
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
import com.pritanix.versyplus.view.notification.InterestRecommendationView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.MultiCategoryFeedNotification;

import java.util.List;

public class InterestRecommendationNotificationTileView extends BaseNotificationTileView {

    private static final int NOTIFICATION_INDEX = 0;
    
    /**
     * Categories from the last accepted entry; an empty list is still accepted, only null is
     * rejected.
     */
    private List<ICategory> iCategories;
    
    private BaseView notification;
    
    @Nullable
    @Bind(R.id.root_layout)
    protected LinearLayout rootLayout;    

    @Nullable
    @Bind(R.id.tileview_layout)
    protected CardView tileviewLayout;
    
    @Nullable
    @Bind(R.id.placeholder_layout)
    protected RelativeLayout placeholderLayout;
    
    public InterestRecommendationNotificationTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
        notification = new InterestRecommendationView(currentFragment, this);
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
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        boolean result = false;
        boolean isSuperBinded = super.bindData(iFeedEntryWrapper, args);
        
        if(!isSuperBinded) {
            setHidden(true);
        } else if (notificationType != ModelUtils.NotificationType.INTEREST_RECOMMENDATION_NOTIFICATION) {
            L.w("App-Versy", "InterestRecommendationNotificationTileView.bindData - notification type not supported: " + notificationType);
            setHidden(true);
        } else {
            MultiCategoryFeedNotification multiCategoryFeedNotification = (MultiCategoryFeedNotification) iFeedEntry;
            this.iCategories  = multiCategoryFeedNotification.getCategories();
            if (iCategories == null) {
                L.w("App-Versy", "InterestRecommendationNotificationTileView.bindData - has no ICategories - " + multiCategoryFeedNotification);
                setHidden(true);
            } else {
                // Resets before binding the child, which also makes the card visible and the
                // placeholder gone.
                reset();
                notification.bindData(iFeedEntryWrapper, iCategories);
                result = true;
            }
        }
        
        return result;
    }
    
    @Override
    protected void addChildViews() {
        // rootLayout must be bound before this runs; the child's view goes to index 0, ahead of
        // any existing children.
        View inflateView = notification.inflateView(rootLayout);
        rootLayout.addView(inflateView, NOTIFICATION_INDEX);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.lev_notification_tile;
    }
    
    // swaps the tile for the placeholder when hidden
    private void setHidden(boolean isHidden) {
        if(isHidden) {
            tileviewLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            tileviewLayout.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        }
    }
}

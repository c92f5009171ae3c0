/*
 * Shows a KOI notification as a card with two child views, a KOIHeaderView above a
 * KingContentView, or a placeholder when the entry cannot be used. bindData takes the entry from
 * the base class, requires NEW_KING_ACTIVITY_NOTIFICATION, then walks from the entry to its
 * category and from the category to its king summary, rejecting a null at either step. Both
 * children are reset, released and inflated together with the tile; the header receives the entry,
 * type, king summary and category, and the content receives the category alone.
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
import com.pritanix.versyplus.view.notification.KOIHeaderView;
import com.pritanix.versyplus.view.notification.KingContentView;

import io.swagger.client.model.CategoryFeedNotification;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IEntitySummary;

public class KOINotificationTileView extends BaseNotificationTileView {

    protected static final int HEADER_INDEX = 0;
    /**
     * Derived from HEADER_INDEX so the content always sits directly after the header: 0 and 1.
     */
    protected static final int CONTENT_INDEX = HEADER_INDEX + 1;

    protected ICategory iCategory;
    protected IEntitySummary iEntitySummary;
    
    protected BaseView kingHeader;
    protected BaseView kingContent;
    
    @Nullable
    @Bind(R.id.root_layout)
    protected LinearLayout rootLayout;    

    @Nullable
    @Bind(R.id.tileview_layout)
    protected CardView tileviewLayout;
    
    @Nullable
    @Bind(R.id.placeholder_layout)
    protected RelativeLayout placeholderLayout;
    
    public KOINotificationTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);

        this.kingHeader = new KOIHeaderView(currentFragment, this);
        this.kingContent = new KingContentView(currentFragment, this);
    }

    @Override
    public void reset() {
        super.reset();
        setHidden(false);
        kingHeader.reset();
        kingContent.reset();
    }

    @Override
    public void freeResources() {
        super.freeResources();
        kingHeader.freeResources();
        kingContent.freeResources();
    }
    
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        boolean result = false;
        boolean isSuperBinded = super.bindData(iFeedEntryWrapper, args);
        
        if(!isSuperBinded) {
            setHidden(true);
        } else if (notificationType != ModelUtils.NotificationType.NEW_KING_ACTIVITY_NOTIFICATION) {
            L.w("App-Versy", "KOINotificationTileView.bindData - notification type not supported: " + notificationType);
            setHidden(true);
        } else {
            // The type check above is what makes this cast hold; another class for this type would
            // throw ClassCastException.
            CategoryFeedNotification categoryFeedNotification = (CategoryFeedNotification) iFeedEntry;
            this.iCategory  = categoryFeedNotification.getCategory();
            if (iCategory == null) {
                L.w("App-Versy", "KOINotificationTileView.bindData - has no ICategory - " + categoryFeedNotification);
                setHidden(true);
            } else {
                // only the king's entity summary is used
                this.iEntitySummary  = iCategory.getKing();
                if(iEntitySummary == null) {
                    L.w("App-Versy", "KOINotificationTileView.bindData - has no king IEntitySummary - " + iCategory);
                    setHidden(true);
                } else {
                    // reset() makes the card visible, so it runs before the children are bound and
                    // after every rejection check.
                    reset();
                    this.kingHeader.bindData(iFeedEntryWrapper, iFeedEntry, notificationType, iEntitySummary, iCategory);
                    this.kingContent.bindData(iFeedEntryWrapper, iCategory);
                    result = true;
                }
            }
        }
        
        return result;
    }
    
    @Override
    protected void addChildViews() {
        // Order matters: with root children [X], adding the header at 0 gives [H, X] and then the
        // content at 1 gives [H, C, X].
        View inflateView = kingHeader.inflateView(rootLayout);
        rootLayout.addView(inflateView, HEADER_INDEX);
        inflateView = kingContent.inflateView(rootLayout);
        rootLayout.addView(inflateView, CONTENT_INDEX);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.lev_notification_tile;
    }
    
    // swaps the tile for the placeholder when hidden
    private void setHidden(boolean isHidden) {
        // GONE removes the card from layout so the placeholder alone takes its space.
        if(isHidden) {
            tileviewLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            tileviewLayout.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        }
    }
}

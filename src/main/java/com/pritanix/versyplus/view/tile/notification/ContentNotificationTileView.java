/*
 * Shows a content notification as a card that holds one ContentView child, or swaps the card for a
 * placeholder when the entry cannot or should not be shown. bindData runs the base checks, checks
 * that the type is a content notification, extracts the user feed content and its hidden flag,
 * then hands the entry, type and content to the child. reset and freeResources call the parent
 * first and then the child, and addChildViews places the child's inflated view inside the root
 * layout.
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
import com.pritanix.versyplus.view.notification.ContentView;

import io.swagger.client.model.IUserFeedContent;

public class ContentNotificationTileView extends BaseNotificationTileView {

    /**
     * Position in rootLayout at which the child view is inserted; 0 puts it ahead of any views
     * already there.
     */
    private static final int NOTIFICATION_INDEX = 0;
   
    private IUserFeedContent iUserFeedContent;
    
    /**
     * Child view that renders the notification body and is reset, released and bound through this
     * tile.
     */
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
    
    public ContentNotificationTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
        notification = new ContentView(currentFragment, this);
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

    /**
     * Returns true only when the child was bound; each failing check shows the placeholder instead
     * of the card and returns false.
     */
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        boolean result = false;
        boolean isSuperBinded = super.bindData(iFeedEntryWrapper, args);
        
        if(!isSuperBinded) {
            setHidden(true);
        } else if (!ModelUtils.isContentNotificationType(notificationType)) {
            L.w("App-Versy", "ContentNotificationTileView.bindData - notification type not supported: " + notificationType);
            setHidden(true);
        } else {
            this.iUserFeedContent  = ModelUtils.getIUserFeedContent(iFeedEntryWrapper.getIFeedEntry());
            
            if (iUserFeedContent == null) {
                L.w("App-Versy", "ContentNotificationTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
                setHidden(true);
            } else {
                // reset() calls setHidden(false), so the hidden flag must be applied after it or
                // it would be overwritten.
                reset();
                
                // if hidden, override result
                boolean isHidden = ModelUtils.isHidden(iFeedEntryWrapper, iUserFeedContent);
                setHidden(isHidden);
                if(isHidden) {
                    L.i("App-Versy", "ContentNotificationTileView.bindData - IFeedEntry is marked as hidden - " + iFeedEntryWrapper);
                } else {
                
                    notification.bindData(iFeedEntryWrapper, iFeedEntry, notificationType, iUserFeedContent);
                
                    result = true;
                }
            }
        }
        return result;
    }
    
    @Override
    protected void addChildViews() {
        // The child inflates against rootLayout, which must already be bound here.
        View inflateView = notification.inflateView(rootLayout);
        rootLayout.addView(inflateView, NOTIFICATION_INDEX);
    }
    
    @Override
    public boolean hasContent() {
        return true;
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

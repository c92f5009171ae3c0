/*
 * Shows a DM invite notification as a card holding a DMInviteView child, falling back to a
 * placeholder when the entry is unusable or marked hidden. bindData layers its checks on the base
 * class: the type must be DM_INVITE_NOTIFICATION, the entry must carry user feed content, and the
 * hidden flag decides between card and placeholder before the child is bound. reset and
 * freeResources run the parent's work first, then the child's, so the child is cleared or released
 * together with the tile.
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
import com.pritanix.versyplus.view.notification.DMInviteView;

import io.swagger.client.model.IUserFeedContent;

public class DMInviteNotificationTileView extends BaseNotificationTileView {

    /**
     * Index 0 inserts the child view before any other view in rootLayout.
     */
    private static final int NOTIFICATION_INDEX = 0;
   
    private IUserFeedContent iUserFeedContent;
    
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

    
    public DMInviteNotificationTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
        notification = new DMInviteView(currentFragment, this);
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
     * Every rejection path calls setHidden(true) and leaves result false; only a bound child
     * produces true.
     */
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        boolean result = false;
        boolean isSuperBinded = super.bindData(iFeedEntryWrapper, args);
        
        if(!isSuperBinded) {
            setHidden(true);
        } else if (!notificationType.equals(ModelUtils.NotificationType.DM_INVITE_NOTIFICATION)) {
            L.w("App-Versy", "DMInviteNotificationTileView.bindData - notification type not supported: " + notificationType);
            setHidden(true);
        } else {
            this.iUserFeedContent  = ModelUtils.getIUserFeedContent(iFeedEntryWrapper.getIFeedEntry());
            
            if (iUserFeedContent == null) {
                L.w("App-Versy", "DMInviteNotificationTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
                setHidden(true);
            } else {
                // Must precede setHidden(isHidden), since reset forces the card visible again.
                reset();
                
                // if hidden, override result
                boolean isHidden = ModelUtils.isHidden(iFeedEntryWrapper, iUserFeedContent);
                setHidden(isHidden);
                if(isHidden) {
                    L.i("App-Versy", "DMInviteNotificationTileView.bindData - IFeedEntry is marked as hidden - " + iFeedEntryWrapper);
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
        // rootLayout has to be bound before this runs, since the child inflates against it and is
        // then added to it.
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

/*
 * Base for notification tiles: it binds a feed entry, works out its notification type and shows or
 * hides an unread marker. bindData first delegates to BaseTileView, then stores iFeedEntry and
 * notificationType, which subclasses read after their own super.bindData call returns true. The
 * read state comes either from the entry itself during bindData or later through
 * onShowContentRead, and both routes end in toggleRead.
 */
package com.pritanix.versyplus.view.tile.notification;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.tile.BaseTileView;

import io.swagger.client.model.IFeedEntry;

public abstract class BaseNotificationTileView  extends BaseTileView implements ContentReadCallback  {
    
    protected IFeedEntry iFeedEntry;
    protected ModelUtils.NotificationType notificationType;
    
    @Nullable
    @Bind(R.id.notification_read_layout)
    protected RelativeLayout notificationReadLayout;
    
    protected BaseNotificationTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }
    
    /**
     * Returns true only when the parent binds, the wrapper holds an entry and that entry maps to a
     * known notification type; when the entry is null, notificationType keeps whatever value an
     * earlier bind left.
     */
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        boolean result = false;
        boolean isSuperDataBinded = super.bindData(iFeedEntryWrapper, args);
        
        if(isSuperDataBinded) {
            
            this.iFeedEntry = iFeedEntryWrapper.getIFeedEntry();
            if (iFeedEntry == null) {
                L.w("App-Versy", "BaseNotificationTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
            } else {
                this.notificationType = ModelUtils.getNotificationType(iFeedEntry);
                if(notificationType == null) {
                    L.w("App-Versy", "BaseNotificationTileView.bindData - notification type is not supported - " + iFeedEntry);
                } else {
                    toggleRead(ModelUtils.isNotificationRead(iFeedEntry));
                    result = true;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Read hides the marker with INVISIBLE, which keeps its space so the tile layout does not
     * shift; unread shows it.
     */
    protected void toggleRead(boolean isRead) {
        if(isRead) {
            notificationReadLayout.setVisibility(View.INVISIBLE);
        } else {
            notificationReadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShowContentRead(boolean isRead) {
        toggleRead(isRead);
    }
}

/*
 * Shows a KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION entry as a card built from a header view and a
 * content view, or swaps the card for a placeholder when the entry cannot be shown. The base tile
 * binds first; only when it succeeds and the type, category and user all pass is the tile reset
 * and both children fed the data. addChildViews places the inflated children in rootLayout, and
 * setHidden toggles the card against the placeholder.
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
import com.pritanix.versyplus.view.notification.KingContentView;
import com.pritanix.versyplus.view.notification.KingPostedHeaderView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.UserAndCategoryFeedNotification;

public class KingPostedNotificationTileView extends BaseNotificationTileView {

    protected static final int HEADER_INDEX = 0;
    protected static final int CONTENT_INDEX = 1;

    @Nullable @Bind(R.id.root_layout) protected LinearLayout rootLayout;
    @Nullable @Bind(R.id.tileview_layout)protected CardView tileviewLayout;
    @Nullable @Bind(R.id.placeholder_layout) protected RelativeLayout placeholderLayout;

    /**
     * Created once in the constructor and reused across binds; reset and freeResources are
     * forwarded to both.
     */
    private BaseView kingHeader;
    private BaseView kingContent;
    private ICategory iCategory;
    private IFeedUser iFeedUser;

    public KingPostedNotificationTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);

        kingHeader = new KingPostedHeaderView(currentFragment, this);
        kingContent = new KingContentView(currentFragment, this);
    }

    @Override
    public void reset() {
        super.reset();

        // Clearing the hidden state here means a reused tile that last showed the placeholder
        // shows the card again.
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

    /**
     * Returns true only when the entry passed every check and both children were bound; every
     * failing branch leaves the placeholder showing and returns false.
     */
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... params) {
        boolean didBindSuccessfully = false;

        if (!super.bindData(iFeedEntryWrapper, params)) {
            setHidden(true);
        } else if (notificationType != ModelUtils.NotificationType.KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION) {
            L.w("App-Versy", "KingPostedNotificationTileView.bindData - notification type not supported: " + notificationType);
            setHidden(true);
        } else {
            // The cast relies on entries of this notification type being
            // UserAndCategoryFeedNotification; notificationType and iFeedEntry are read only after
            // the base bindData has succeeded.
            UserAndCategoryFeedNotification userAndCategoryFeedNotification = (UserAndCategoryFeedNotification) iFeedEntry;

            iCategory = userAndCategoryFeedNotification.getCategory();
            if (iCategory == null) {
                L.w("App-Versy", "KingPostedNotificationTileView.bindData - has no ICategory - " + userAndCategoryFeedNotification);
                setHidden(true);
            } else {
                iFeedUser = userAndCategoryFeedNotification.getFeedUser();
                if (iFeedUser == null) {
                    L.w("App-Versy", "KingPostedNotificationTileView.bindData - has no iFeedUser - " + userAndCategoryFeedNotification);
                    setHidden(true);
                } else {
                    // reset runs before the children bind, so the card is visible and state from
                    // an earlier entry is cleared; the header takes both user and category, the
                    // content only the category.
                    reset();
                    kingHeader.bindData(iFeedEntryWrapper, iFeedEntry, notificationType, iFeedUser, iCategory);
                    kingContent.bindData(iFeedEntryWrapper, iCategory);

                    didBindSuccessfully = true;
                }
            }
        }

        return didBindSuccessfully;
    }

    @Override
    protected void addChildViews() {
        // Header goes in at 0, then content at 1; index 1 is valid only because the header was
        // just added. If rootLayout already held two views, the order becomes header, content,
        // then those two.
        View kingHeaderView = kingHeader.inflateView(rootLayout);
        rootLayout.addView(kingHeaderView, HEADER_INDEX);

        View kingContentView = kingContent.inflateView(rootLayout);
        rootLayout.addView(kingContentView, CONTENT_INDEX);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_notification_tile;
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

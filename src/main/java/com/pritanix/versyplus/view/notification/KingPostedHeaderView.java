/*
 * Fills a notification header with the posting user and a sentence that names a category. bindData
 * reads four positional arguments: feed entry, notification type, feed user and category. It
 * checks each in turn and returns false, after logging, at the first one that is absent, of the
 * wrong type or null. Once all four pass, the user goes to setUpUser and the category's
 * capitalized name is placed into the king_posted_notification string. It follows KOIHeaderView
 * step for step, except that the third argument is an IFeedUser and the sentence string is
 * different.
 */
package com.pritanix.versyplus.view.notification;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.view.tile.notification.BaseNotificationTileView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;

public class KingPostedHeaderView extends BaseUserView {

    /**
     * These fields hold the arguments from the last bindData call; a field keeps its new value
     * even when a later check fails.
     */
    private ModelUtils.NotificationType notificationType;
    private IFeedEntry iFeedEntry;
    private IFeedUser iFeedUser;
    private ICategory iCategory;

    /*
    ***************************************************************************
    * INITIALIZERS
    ***************************************************************************
    */

    public KingPostedHeaderView(BaseNavigationListFragment fragment, BaseNotificationTileView baseNotificationTileView) {
        super(fragment, baseNotificationTileView);
    }

    /*
    ***************************************************************************
    * OVERRIDDEN METHODS
    ***************************************************************************
    */

    @Override
    public boolean bindData(IFeedEntryWrapper feedEntryWrapper, Object... data) {
        try {
            // Reading past the end of the array and a failed cast both go to the catch and return
            // false, just as a null does. Only the log message tells them apart.
            iFeedEntry = (IFeedEntry) data[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "KingPostedHeaderView.bindData - IFeedEntry is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "KingPostedHeaderView.bindData - IFeedEntry not specified");
            return false;
        }
        try {
            notificationType = (ModelUtils.NotificationType) data[1];
            if (notificationType == null) {
                L.e("App-Versy", "KingPostedHeaderView.bindData - notification type is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "KingPostedHeaderView.bindData - notification type not specified");
            return false;
        }
        try {
            // The third argument has to be an IFeedUser for setUpUser below. Any other type fails
            // this cast and ends the bind.
            iFeedUser = (IFeedUser) data[2];
            if (iFeedUser == null) {
                L.e("App-Versy", "KingPostedHeaderView.bindData - IFeedUser is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "KingPostedHeaderView.bindData - IFeedUser not specified");
            return false;
        }
        try {
            iCategory = (ICategory) data[3];
            if (iCategory == null) {
                L.e("App-Versy", "KingPostedHeaderView.bindData - iCategory is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "KingPostedHeaderView.bindData - iCategory not specified");
            return false;
        }

        // No view is changed until every check has passed, so a rejected bind leaves the header as
        // it was.
        setUpUser(iFeedUser);

        String categoryName = Utils.capitalizeEachWord(iCategory.getDisplayName());
        // Regular typeface is set before the text on every bind.
        notificationText.setTypeface(Utils.RobotoRegular(context));
        notificationText.setText(context.getString(R.string.king_posted_notification, categoryName));

        return true;
    }

    /*
    ***************************************************************************
    * PUBLIC METHODS
    ***************************************************************************
    */

    @Override
    public int getLayoutId() {
        // Reuses the KOI header layout, so this header has the same view structure as
        // KOIHeaderView.
        return R.layout.lev_notification_koi_header;
    }

}

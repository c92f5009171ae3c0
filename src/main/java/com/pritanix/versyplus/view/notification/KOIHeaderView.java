/*
 * Fills a notification header with a user and a sentence that names a category. bindData expects
 * four positional arguments: feed entry, notification type, entity summary and category. It checks
 * them in that order, logging and returning false at the first one that is missing, of the wrong
 * type or null. Only the summary and the category change the display: the summary goes to
 * setUpUser, and the category's capitalized name is placed into the koi_notification_text string.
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
import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedEntry;

public class KOIHeaderView extends BaseUserView {

    /**
     * These fields hold the arguments from the last bindData call, each one set only once it has
     * passed its own cast.
     */
    private ModelUtils.NotificationType notificationType;
    private IFeedEntry iFeedEntry;
    private IEntitySummary iEntitySummary;
    private ICategory iCategory;

    /*
    ***************************************************************************
    * INITIALIZERS
    ***************************************************************************
    */

    public KOIHeaderView(BaseNavigationListFragment fragment, BaseNotificationTileView baseNotificationTileView) {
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
            // An index past the end of the array throws ArrayIndexOutOfBoundsException and a wrong
            // type throws ClassCastException. Both are caught, so too few arguments, a mistyped
            // argument and a null all return false and differ only in the log message.
            iFeedEntry = (IFeedEntry) data[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "KOIHeaderView.bindData - IFeedEntry is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "KOIHeaderView.bindData - IFeedEntry not specified");
            return false;
        }
        try {
            notificationType = (ModelUtils.NotificationType) data[1];
            if (notificationType == null) {
                L.e("App-Versy", "KOIHeaderView.bindData - notification type is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "KOIHeaderView.bindData - notification type not specified");
            return false;
        }
        try {
            iEntitySummary = (IEntitySummary) data[2];
            if (iEntitySummary == null) {
                L.e("App-Versy", "KOIHeaderView.bindData - IUserFeedContent is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "KOIHeaderView.bindData - IUserFeedContent not specified");
            return false;
        }
        try {
            iCategory = (ICategory) data[3];
            if (iCategory == null) {
                L.e("App-Versy", "KOIHeaderView.bindData - iCategory is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "KOIHeaderView.bindData - iCategory not specified");
            return false;
        }

        // Runs only after all four checks pass, so a failed bind changes no views here. Fields
        // assigned before the failing check do keep their new values.
        setUpUser(iEntitySummary);

        String categoryName = Utils.capitalizeEachWord(iCategory.getDisplayName());
        // The typeface from Utils.RobotoRegular is applied again on every bind, before the text is
        // set.
        notificationText.setTypeface(Utils.RobotoRegular(context));
        notificationText.setText(context.getString(R.string.koi_notification_text, categoryName));

        return true;
    }

    /*
    ***************************************************************************
    * PUBLIC METHODS
    ***************************************************************************
    */

    @Override
    public int getLayoutId() {
        // Same layout as KingPostedHeaderView, so both headers have one view structure.
        return R.layout.lev_notification_koi_header;
    }

}

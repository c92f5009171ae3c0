/*
 * Fills a notification row that names a private category and links to it. bindData unpacks the
 * feed entry, notification type and category from its varargs, then sets the message text, the
 * category name label and the category's cover thumbnail. A single click listener on both the name
 * and the picture opens the category. When any argument is missing, null or of the wrong type,
 * bindData logs and returns false before any view is touched.
 */
package com.pritanix.versyplus.view.notification;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.view.tile.notification.BaseNotificationTileView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMedia;

public class PrivateCatJoinRequestAcceptedView extends BaseUserView {
    @Nullable @Bind(R.id.category_pic) protected ImageView categoryImageView;
    @Nullable @Bind(R.id.category_name) protected TextView categoryNameText;

    /**
     * Set by bindData in varargs order, and replaced on each call.
     */
    private IFeedEntry iFeedEntry;
    private ModelUtils.NotificationType notificationType;
    private ICategory iCategory;

    public PrivateCatJoinRequestAcceptedView(BaseNavigationListFragment listFragment,
                                             BaseNotificationTileView baseNotificationTileView) {
        super(listFragment, baseNotificationTileView);
    }

    @Override
    public int getLayoutId() {
        // The layout inflated for this row supplies the category_pic and category_name views bound
        // into the two fields above.
        return R.layout.lev_notification_private_cat_join_request_accepted;
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... data) {
        // Expected varargs order is data[0] entry, data[1] notification type, data[2] category. A
        // short array throws ArrayIndexOutOfBoundsException and a wrong type throws
        // ClassCastException; both are caught and logged as not specified, while an explicit null
        // is logged separately.
        try {
            iFeedEntry = (IFeedEntry) data[0];
            if(iFeedEntry == null) {
                L.e("App-Versy", "PrivateCatJoinRequestAcceptedView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "PrivateCatJoinRequestAcceptedView.bindData - IFeedEntry not specified");
            return false;
        }
        try {
            notificationType = (ModelUtils.NotificationType) data[1];
            if(notificationType == null) {
                L.e("App-Versy", "PrivateCatJoinRequestAcceptedView.bindData - notification type is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "PrivateCatJoinRequestAcceptedView.bindData - notification type not specified");
            return false;
        }
        try {
            this.iCategory = (ICategory) data[2];
            if(iCategory == null) {
                L.e("App-Versy", "PrivateCatJoinRequestAcceptedView.bindData - iCategory is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "PrivateCatJoinRequestAcceptedView.bindData - iCategory not specified");
            return false;
        }

        // One formatted name feeds both the message and the label, so the two always show the same
        // text.
        final String categoryName = Utils.capitalizeEachWord(iCategory.getDisplayName());
        final String notifId = ModelUtils.getNotificationId(iFeedEntry);

        this.notificationText.setText(VersyApplication.instance.getString(
                R.string.notification_private_cat_accept, categoryName));

        // One listener instance serves both the label and the picture, so either tap leads to the
        // same category id, entry and notification id.
        final ReplaceWithCategoryFragmentListenerImpl replaceWithCategoryFragmentListener =
                new ReplaceWithCategoryFragmentListenerImpl(this, iCategory.getId(), iFeedEntry, notifId);

        this.categoryNameText.setOnClickListener(replaceWithCategoryFragmentListener);
        this.categoryImageView.setOnClickListener(replaceWithCategoryFragmentListener);

        this.categoryNameText.setTypeface(Utils.RobotoRegular(context));
        this.categoryNameText.setText(categoryName);

        final IMedia coverMedia = ModelUtils.getBackground(iCategory);
        // A category without background media gets no load call.
        if (coverMedia != null) {
            // The placeholder drawable is passed along with the fragment, target view and media.
            GlideUtils.loadPreviewThumbnail(this.currentFragment, this.categoryImageView, coverMedia,
                    R.drawable.image_placeholder_patch);
        }

        // True tells the caller the row was fully bound.
        return true;
    }
}

/*
 * Shows one category in a notification: its capitalized name, its follower count and its
 * background image when it has one. bindData takes the category as its first argument. It wires
 * the image, the name and the check-it-out layout to the same category-opening action, built from
 * the feed entry and its notification id. freeResources clears the image load, and getLayoutId
 * names the layout the bound views come from.
 */
package com.pritanix.versyplus.view.notification;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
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

public class KingContentView extends BaseNotificationView {

    @Nullable
    @Bind(R.id.cat_root_layout)
    protected RelativeLayout catRootLayout;
    @Nullable
    @Bind(R.id.cat_image)
    protected ImageView catImage;
    @Nullable
    @Bind(R.id.cat_name)
    protected TextView catName;
    @Nullable
    @Bind(R.id.cat_followers)
    protected TextView catFollowers;
    @Nullable
    @Bind(R.id.cat_button_check_it_out)
    protected RelativeLayout catButtonLayout;
    @Nullable
    @Bind(R.id.divider)
    protected View divider;

    /**
     * Holds the category from the last bindData call that passed its checks.
     */
    private ICategory iCategory;

    /*
    ***************************************************************************
    * INITIALIZERS
    ***************************************************************************
    */

    public KingContentView(BaseNavigationListFragment fragment, BaseNotificationTileView baseNotificationTileView) {
        super(fragment, baseNotificationTileView);
    }

    /*
    ***************************************************************************
    * OVERRIDDEN METHODS
    ***************************************************************************
    */

    @Override
    public void freeResources() {
        // Checks catImage for null because its binding is optional. The category image is the only
        // view released here.
        if (catImage != null) {
            GlideUtils.clear(catImage);
        }
    }

    @Override
    public boolean bindData(IFeedEntryWrapper feedEntryWrapper, Object... data) {
        // Unpack Category
        try {
            // A missing first argument or a non-ICategory object throws, and the catch turns
            // either case into a logged false, the same as a null category.
            iCategory = (ICategory) data[0];
            if (iCategory == null) {
                L.e("App-Versy", "KingContentView.bindData - iCategory is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "KingContentView.bindData - iCategory not specified");
            return false;
        }

        // Load up view
        catName.setText(Utils.capitalizeEachWord(iCategory.getDisplayName()));
        // With no background medium, the image is hidden instead of showing a placeholder. With
        // one, the image is made visible again, because an earlier bind may have hidden it.
        final IMedia medium = ModelUtils.getBackground(iCategory);
        if (medium != null) {
            catImage.setVisibility(View.VISIBLE);
            GlideUtils.loadPreviewThumbnail(currentFragment, catImage, medium, R.drawable.image_placeholder_patch);
        } else {
            catImage.setVisibility(View.GONE);
        }
        final IFeedEntry feedEntry = feedEntryWrapper.getIFeedEntry();
        final String notifId = ModelUtils.getNotificationId(feedEntry);
        // Three separate listeners are built from the same arguments, so tapping the image, the
        // name or the button all open the same category.
        catImage.setOnClickListener(new ReplaceWithCategoryFragmentListenerImpl(this, iCategory.getId(), feedEntry, notifId));
        catName.setOnClickListener(new ReplaceWithCategoryFragmentListenerImpl(this, iCategory.getId(), feedEntry, notifId));
        catButtonLayout.setOnClickListener(new ReplaceWithCategoryFragmentListenerImpl(this, iCategory.getId(), feedEntry, notifId));
        // Follower count uses the same category_number_of_followers string and number formatting
        // as the recommendation slots.
        catFollowers.setText(context.getString(R.string.category_number_of_followers, Utils.getHumanReadableFromLong(iCategory.getFollowerCount())));

        return true;
    }

    /*
    ***************************************************************************
    * PUBLIC METHODS
    ***************************************************************************
    */

    @Override
    public int getLayoutId() {
        return R.layout.lev_notification_king_content;
    }

}

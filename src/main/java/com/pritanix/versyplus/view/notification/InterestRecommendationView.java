/*
 * Shows up to three recommended categories in a notification. Each slot has a thumbnail, a
 * capitalized name and a follower count, and opens the category when tapped. inflateView collects
 * the three bound views of each kind into parallel lists indexed by slot, so bindData, reset and
 * freeResources loop over slots instead of naming each field. bindData takes a category list as
 * its first argument and fills the slots in list order. reset hides every slot and clears its
 * listener and text. The lists are empty until inflateView has run, so before then these loops do
 * nothing.
 */
package com.pritanix.versyplus.view.notification;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InterestRecommendationView extends BaseNotificationView {

    @Nullable
    @Bind(R.id.recommend_layout1)
    protected RelativeLayout recommendLayout1;
    @Nullable
    @Bind(R.id.recommend_thumbnail1)
    protected ImageView recommendThumbnail1;
    @Nullable
    @Bind(R.id.recommend_text1)
    protected TextView recommendName1;
    @Nullable
    @Bind(R.id.recommend_followers1)
    protected TextView recommendFollowers1;

    @Nullable
    @Bind(R.id.recommend_layout2)
    protected RelativeLayout recommendLayout2;
    @Nullable
    @Bind(R.id.recommend_thumbnail2)
    protected ImageView recommendThumbnail2;
    @Nullable
    @Bind(R.id.recommend_text2)
    protected TextView recommendName2;
    @Nullable
    @Bind(R.id.recommend_followers2)
    protected TextView recommendFollowers2;

    @Nullable
    @Bind(R.id.recommend_layout3)
    protected RelativeLayout recommendLayout3;
    @Nullable
    @Bind(R.id.recommend_thumbnail3)
    protected ImageView recommendThumbnail3;
    @Nullable
    @Bind(R.id.recommend_text3)
    protected TextView recommendName3;
    @Nullable
    @Bind(R.id.recommend_followers3)
    protected TextView recommendFollowers3;

    /**
     * Parallel lists: index i in each list refers to slot i+1. They are filled in inflateView and
     * then read by index in the other methods.
     */
    private List<RelativeLayout> recommendLayouts = new ArrayList<>();
    private List<ImageView> recommendThumbnails = new ArrayList<>();
    private List<TextView> recommendNames = new ArrayList<>();
    private List<TextView> recommendFollowers = new ArrayList<>();

    /**
     * Holds the category list from the last bindData call that got past the cast and null checks.
     */
    private List<ICategory> iCategories;

    /*
    ***************************************************************************
    * INITIALIZERS
    ***************************************************************************
    */

    public InterestRecommendationView(BaseNavigationListFragment fragment, BaseNotificationTileView baseNotificationTileView) {
        super(fragment, baseNotificationTileView);
    }

    /*
    ***************************************************************************
    * OVERRIDDEN METHODS
    ***************************************************************************
    */

    @Override
    public View inflateView(ViewGroup container) {
        View inflatedView = super.inflateView(container);
        // The fields are read only after super.inflateView has returned. Slot order 1, 2, 3 here
        // decides which category index each slot shows.
        this.recommendLayouts.addAll(Arrays.asList(recommendLayout1, recommendLayout2, recommendLayout3));
        this.recommendThumbnails.addAll(Arrays.asList(recommendThumbnail1, recommendThumbnail2, recommendThumbnail3));
        this.recommendNames.addAll(Arrays.asList(recommendName1, recommendName2, recommendName3));
        this.recommendFollowers.addAll(Arrays.asList(recommendFollowers1, recommendFollowers2, recommendFollowers3));
        return inflatedView;
    }

    @Override
    public void reset() {
        super.reset();
        // Loops over every slot, not just the ones bindData filled, so no slot keeps the name,
        // count, listener or visibility from an earlier bind.
        for (int i = 0; i < recommendLayouts.size(); i++) {
            this.recommendLayouts.get(i).setVisibility(View.GONE);
            this.recommendLayouts.get(i).setOnClickListener(null);
            this.recommendNames.get(i).setText("");
            this.recommendFollowers.get(i).setText("");
        }
    }

    @Override
    public void freeResources() {
        super.freeResources();
        // Null thumbnails are skipped. Each other thumbnail is passed to GlideUtils.clear, after
        // the base class has released its own resources.
        for (int i = 0; i < recommendThumbnails.size(); i++) {
            final ImageView thumbnailView = this.recommendThumbnails.get(i);
            if (thumbnailView != null) {
                GlideUtils.clear(thumbnailView);
            }
        }
    }

    @Override
    public boolean bindData(IFeedEntryWrapper feedEntryWrapper, Object... data) {
        try {
            // Because of type erasure, the cast only checks that the object is a List. A missing
            // argument throws ArrayIndexOutOfBoundsException and an object that is not a List
            // throws ClassCastException; both land in the catch and return false, as a null list
            // does.
            iCategories = (List<ICategory>) data[0];
            if (iCategories == null) {
                L.e("App-Versy", "InterestRecommendationContentView.bindData - iCategories is null");
                return false;
            }
        } catch(Exception e) {
            L.e("App-Versy", "InterestRecommendationContentView.bindData - iCategories not specified");
            return false;
        }
        final IFeedEntry feedEntry = feedEntryWrapper.getIFeedEntry();
        final String notifId = ModelUtils.getNotificationId(feedEntry);
        // Stops at whichever list is shorter. With five categories and three slots, slots 1 to 3
        // show categories 0 to 2. With one category, only slot 1 is set, and slots 2 and 3 keep
        // whatever state they had.
        for (int i = 0; i < iCategories.size() && i < recommendLayouts.size(); i++) {
            final ICategory category = iCategories.get(i);
            this.recommendLayouts.get(i).setVisibility(View.VISIBLE);
            // Each listener captures this category's id together with the feed entry and its
            // notification id, so a tap opens the category the slot shows.
            this.recommendLayouts.get(i).setOnClickListener(new ReplaceWithCategoryFragmentListenerImpl(this, category.getId(), feedEntry, notifId));
            this.recommendNames.get(i).setText(Utils.capitalizeEachWord(category.getDisplayName()));
            // The follower count is turned into a readable string and filled into
            // category_number_of_followers, the same formatting KingContentView uses.
            this.recommendFollowers.get(i).setText(context.getString(R.string.category_number_of_followers, Utils.getHumanReadableFromLong(category.getFollowerCount())));
            final IMedia coverMedia = ModelUtils.getBackground(category);
            // The thumbnail shows the category background from ModelUtils.getBackground, with
            // image_placeholder_patch as the placeholder. coverMedia is not checked for null here,
            // so what a category with no background shows is up to GlideUtils.
            GlideUtils.loadPreviewThumbnail(currentFragment, this.recommendThumbnails.get(i), coverMedia, R.drawable.image_placeholder_patch);
        }
        return true;
    }

    /*
    ***************************************************************************
    * PUBLIC METHODS
    ***************************************************************************
    */

    @Override
    public int getLayoutId() {
        // Layout holding the recommend_* views that the binder looks up.
        return R.layout.lev_notification_recommendations;
    }

}

/*
 * Binds a feed entry and its user feed content from the positional arguments of bindData, then
 * fills a set of tag slots with that content's category ids. Each slot is three parallel views
 * (layout, text, tick) indexed together; a slot shown for a category is styled as followed or not
 * by asking the bookmark manager, and a click on it opens that category. The iFeedEntry and
 * iUserFeedContent fields are set by bindData and read by subclasses, so setupTags needs the
 * content bound first and the root view inflated, because the styling reads resources through
 * view.
 */
package com.pritanix.versyplus.view.tags;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.view.BaseView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IUserFeedContent;

import java.util.List;

public abstract class BaseContentTagsView extends BaseView {

    protected IFeedEntry iFeedEntry;
    protected IUserFeedContent iUserFeedContent;

    protected ServiceManager serviceManager = ServiceManager.getInstance();
    protected BookmarkManager bookmarkManager = serviceManager.getBookmarkManager();

    protected BaseContentTagsView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper,
                            Object ... args) {

        boolean result = true;
        try {
            // A missing first argument throws an index exception and a wrong type a cast
            // exception; both are caught below and make binding fail.
            iFeedEntry = (IFeedEntry) args[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "BaseContentTagsView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentTagsView.bindData - IFeedEntry not specified");
            return false;
        }

        try {
            // If the second argument is absent, the cast throws before assignment, so the field
            // keeps whatever it held from an earlier binding, while result still becomes false.
            iUserFeedContent = (IUserFeedContent) args[1];
            if (iUserFeedContent == null) {
                result = false;
                L.e("App-Versy", "BaseContentTagsView.bindData - IUserFeedContent is null");
            }
        } catch (Exception e) {
            result = false;
            L.e("App-Versy", "BaseContentTagsView.bindData - IUserFeedContent not specified");
        }

        // The entry stays set even when this returns false because the content is missing.
        return result;
    }


    /**
     * Returns true only when at least one category id survives stripping; the three arrays must be
     * at least as long as tagLayouts, since the same index is used on all of them.
     */
    protected boolean setupTags(IUserFeedContent content, LinearLayout[] tagLayouts,
                                TextView[] tagTexts, ImageView[] tagTicks) {
        // Not displaying by default now, has to be set
        for(int i = 0; i < tagLayouts.length; i++){
            // Every slot is hidden first so slots left over from an earlier, longer binding do not
            // stay visible; the tick is later shown only for followed categories.
            tagLayouts[i].setVisibility(View.GONE);
            tagTexts[i].setVisibility(View.GONE);
            tagTicks[i].setVisibility(View.GONE);
        }

        List<String> categoryIds = ModelUtils.stripCategoryIds(content.getCategoryIds());
        if (categoryIds.size() > 0) {
            // Update Tag display
            populateTags(categoryIds, tagTexts, tagLayouts, tagTicks);

            return true;
        }
        else {
            return false;
        }
    }


    private void populateTags(List<String> categoryNames, TextView[] tagTexts, LinearLayout[] tagLayouts, ImageView[] tagTicks) {
        // Fills only as many slots as both counts allow: with 2 categories and 3 slots, slots 0
        // and 1 are shown and slot 2 stays hidden from setupTags; extra categories beyond the
        // slots are dropped.
        for (int i = 0; i < categoryNames.size() && i < tagLayouts.length; i++) {
            tagLayouts[i].setVisibility(View.VISIBLE);
            tagTexts[i].setVisibility(View.VISIBLE);

            tagTexts[i].setText(categoryNames.get(i));
            // Check and toggle display based on bookmark
            toggleFollowingTags(tagTexts[i], tagLayouts[i], tagTicks[i], categoryNames.get(i));

            // A new listener is set on each bind, replacing the one from the previous item in a
            // reused view.
            tagLayouts[i].setOnClickListener(new BaseView.ReplaceWithCategoryFragmentListenerImpl(this, categoryNames.get(i)));
        }
    }


    /**
     * The tag holds the stripped value, so it is converted back to a category id before the
     * bookmark lookup.
     */
    private void toggleFollowingTags (TextView textView, LinearLayout layout, ImageView tagTicks, String category) {
        // If bookmarked
        if(bookmarkManager.containsId(ModelUtils.convertToCategoryId(category))) {
            // Change background & tick mark here
            layout.setBackground(view.getResources().getDrawable(R.drawable.following_background));
            textView.setTextColor(view.getResources().getColor(R.color.white));
            tagTicks.setVisibility(View.VISIBLE);
        }
        else {
            // The else branch resets all three properties so a reused slot does not keep the
            // followed styling of a previous item.
            layout.setBackground(view.getResources().getDrawable(R.drawable.tags_background));
            textView.setTextColor(view.getResources().getColor(R.color.primaryColor));
            tagTicks.setVisibility(View.GONE);
        }
    }

}

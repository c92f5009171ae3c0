/*
 * Shows up to three interest tags for a content item, using the lev0_content_tags layout. bindData
 * first runs the base binding; if that succeeds, the tags root is shown only when the client
 * config enables interest tags and setupTags finds at least one category, otherwise it is hidden.
 * reset hides the root and turns the view back on, and setEnabled extends enabling to the tags
 * root.
 */
package com.pritanix.versyplus.view.tags;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

public class Lev0ContentTagsView extends BaseContentTagsView {

    private VersyClientConfigHelper versyClientConfigHelper = VersyClientConfigHelper.getInstance();

    @Nullable @Bind(R.id.tags_layout_root) protected RelativeLayout tagsRoot;

    @Nullable @Bind(R.id.tag_layout1) protected LinearLayout tagLayout1;
    @Nullable @Bind(R.id.tag_tick1) protected ImageView tagTick1;
    @Nullable @Bind(R.id.tag_text1) protected TextView tagText1;

    @Nullable @Bind(R.id.tag_layout2) protected LinearLayout tagLayout2;
    @Nullable @Bind(R.id.tag_tick2) protected ImageView tagTick2;
    @Nullable @Bind(R.id.tag_text2) protected TextView tagText2;

    @Nullable @Bind(R.id.tag_layout3) protected LinearLayout tagLayout3;
    @Nullable @Bind(R.id.tag_tick3) protected ImageView tagTick3;
    @Nullable @Bind(R.id.tag_text3) protected TextView tagText3;

    public Lev0ContentTagsView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    /**
     * Returns false only when the base binding fails; with tags disabled or no categories it still
     * returns true and just hides the root, e.g. tags enabled and a content with zero category ids
     * gives a hidden root and true.
     */
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        boolean result = false;
        if (super.bindData(iFeedEntryWrapper, args)) {
            if (versyClientConfigHelper.isDisplayInterestTagsEnabled()) {
                // Made visible before setupTags runs; the result of setupTags then decides the
                // final visibility.
                tagsRoot.setVisibility(View.VISIBLE);
                // The fixed order maps the first category to slot 1, the second to slot 2 and the
                // third to slot 3, and keeps the three arrays index-aligned as setupTags requires.
                LinearLayout[] tagLayouts = new LinearLayout[] {tagLayout1, tagLayout2, tagLayout3};
                TextView[] tagTexts = new TextView[] {tagText1, tagText2, tagText3};
                ImageView[] tagTicks = new ImageView[] {tagTick1, tagTick2, tagTick3};

                if (setupTags(iUserFeedContent, tagLayouts, tagTexts, tagTicks)) {
                    tagsRoot.setVisibility(View.VISIBLE);
                }
                else {
                    tagsRoot.setVisibility(View.GONE);
                }
                result = true;
            }
            else {
                tagsRoot.setVisibility(View.GONE);
                result = true;
            }
        }

        return result;
    }

    @Override
    public void reset() {
        super.reset();
        // Hidden until the next successful bind decides whether tags show.
        tagsRoot.setVisibility(View.GONE);

        if (!isEnabled) {
            // setEnabled also enables the tags root, so a view disabled for a previous item is
            // fully re-enabled.
            setEnabled(true);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        setViewEnabled(tagsRoot, isEnabled);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev0_content_tags;
    }
}

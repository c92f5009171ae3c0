/*
 * Adds a URL summary panel to the root content view. After the base binding succeeds, bindData
 * shows the panel when the content has at least one URL info, and reset hides it again. Filling
 * the panel is left to showUrlSummary, which receives all the bound summary views, the URL list
 * and the content id.
 */
package com.pritanix.versyplus.view.content.impl;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.custom.TextViewRobotoMedium;
import com.pritanix.versyplus.custom.TextViewRobotoRegular;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

import io.swagger.client.model.IURLInfo;

import java.util.List;

public abstract class BaseUrlSummaryContentView extends BaseRootContentView {

    @Nullable
    @Bind(R.id.url_summary_layout)
    protected RelativeLayout summaryView;
    @Nullable
    @Bind(R.id.imageView_layout)
    protected RelativeLayout imageViewLayout;
    @Nullable
    @Bind(R.id.imageView_thumbnail)
    protected ImageView thumbnailImageView;
    @Nullable
    @Bind(R.id.textView_heading)
    protected TextViewRobotoMedium headingTextView;
    @Nullable
    @Bind(R.id.textView_details)
    protected TextViewRobotoRegular detailsTextView;
    @Nullable
    @Bind(R.id.textView_link)
    protected TextViewRobotoRegular linkTextView;
    @Nullable
    @Bind(R.id.imageView_play_icon)
    protected ImageView playIcon;

    public BaseUrlSummaryContentView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper feedEntry, Object... args) {

        // A false result from the base stops binding here without touching the summary, and is
        // passed on to the caller.
        if (!super.bindData(feedEntry, args)) {
            return false;
        }

        List<IURLInfo> urlInfos = iUserFeedContent.getUrls();
        // Both a null list and an empty list skip the summary, leaving the panel at its current
        // visibility, which reset sets to GONE.
        if (urlInfos != null && !urlInfos.isEmpty()) {
            showUrlSummary(summaryView, imageViewLayout, headingTextView, detailsTextView,
                    linkTextView, thumbnailImageView, playIcon,
                    urlInfos, iUserFeedContent.getId());
            summaryView.setVisibility(View.VISIBLE);
        }

        return true;
    }

    @Override
    public void reset() {
        // Hiding the panel after the base reset means a later bindData with no URLs leaves it
        // hidden.
        super.reset();

        summaryView.setVisibility(View.GONE);
    }

}

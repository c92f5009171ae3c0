/*
 * Serves as the content child of an outer level-0 tile when that tile's entry is a repost,
 * rendering the reposted item as its own header plus a type-specific content view. Both children
 * live in repostRootLayout at fixed indexes. bindData validates the entry, swaps the content view
 * when the entry's view type changes, resets both children, and binds them unless the repost is
 * redacted. Unlike the outer tile, it has no hidden or pending handling.
 */
package com.pritanix.versyplus.view.tile.content.lev0;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.BaseView;
import com.pritanix.versyplus.view.content.BaseContentView;
import com.pritanix.versyplus.view.content.ContentViewHelper;
import com.pritanix.versyplus.view.content.GenericContentView;
import com.pritanix.versyplus.view.content.PlaceHolderContentView;
import com.pritanix.versyplus.view.header.content.Lev0ContentInnerRepostHeaderView;
import com.pritanix.versyplus.view.tile.content.BaseContentTileView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IUserFeedContent;

public class Lev0InnerRepostContentTileView extends BaseContentTileView implements GenericContentView {

    /**
     * Fixed flags passed to the content view, marking it as the inner side of a repost.
     */
    protected boolean isOuterRepostContent = false;
    protected boolean isInnerRepostContent = true;
    protected boolean isLev1Content = false;

    protected static final int HEADER_INDEX = 0;
    protected static final int CONTENT_INDEX = 1;

    protected BaseView header;
    /**
     * Starts as a placeholder and is swapped by refreshContentView once a bind reports a different
     * view type.
     */
    protected BaseContentView content;

    protected int contentViewType;
    protected IFeedEntry iFeedEntry;
    protected IUserFeedContent iUserFeedContent;

    @Nullable
    @Bind(R.id.repost_root_layout)
    protected LinearLayout repostRootLayout;

    public Lev0InnerRepostContentTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
        header = new Lev0ContentInnerRepostHeaderView(currentFragment);
        content = new PlaceHolderContentView(currentFragment);
    }

    @Override
    public void reset() {
        super.reset();
        header.reset();
        content.reset();
    }

    @Override
    public void freeResources() {
        super.freeResources();
        header.freeResources();
        content.freeResources();
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public boolean isImageContent() {
        return content.isImageContent();
    }

    @Override
    public boolean isMediaContent() {
        return content.isMediaContent();
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev0_content_inner_repost_tile;
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {

        boolean isViewBound = false;

        // Every failure path returns false without hiding anything; visibility is left to the
        // outer tile.
        if(!super.bindData(iFeedEntryWrapper, args)) {
            return isViewBound;
        }

        iFeedEntry = iFeedEntryWrapper.getIFeedEntry();
        if(iFeedEntry == null) {
            L.w("App-Versy", "Lev0InnerRepostContentTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
            return isViewBound;
        }

        iUserFeedContent = ModelUtils.getIUserFeedContent(iFeedEntryWrapper.getIFeedEntry());
        if(iUserFeedContent == null) {
            L.w("App-Versy", "Lev0InnerRepostContentTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
            return isViewBound;
        }

        // Used to allow repost of a content to render differently, and vice a versa
        refreshContentView();
        reset();

        // Bind the data
        header.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent);
        // Uses the repost-specific redaction check, whereas the outer tile uses the general
        // content check.
        boolean isRedactedContent = ModelUtils.isRedactedRepost(iUserFeedContent);
        setRedacted(isRedactedContent);
        if(!isRedactedContent) {
            content.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent, isInnerRepostContent, isLev1Content);
        }

        return true;
    }

    @Override
    protected void addChildViews() {

        // Create and insert in the correct order, since this is a child layout
        View headerView = header.inflateView(repostRootLayout);
        repostRootLayout.addView(headerView, HEADER_INDEX);

        View contentView = content.inflateView(repostRootLayout);
        repostRootLayout.addView(contentView, CONTENT_INDEX);
    }

    @Override
    public void setRedacted(boolean isContentRedacted) {
        if(isContentRedacted) {
            content.setRedacted(true);
        } else {
            content.setRedacted(false);
        }
    }

    /**
     * Same swap rule as the outer tile, without the repost branch: a new view is created only when
     * the type changes and the helper returns a non-null view. For example, an entry with type 2
     * after type 0 replaces the view, and a second entry with type 2 keeps it.
     */
    private void refreshContentView() {
        int contentType = ContentViewHelper.getContentViewType(iFeedEntry);
        if(contentType != contentViewType) {
            BaseContentView newContentView = ContentViewHelper.getContentView(currentFragment, contentType);
            if(newContentView != null) {
                content.freeResources();
                content = newContentView;
                contentViewType = contentType;
                replaceContentView();
            }
        }
    }

    /**
     * Requires addChildViews to have run, so that a child exists at CONTENT_INDEX to remove.
     */
    private void replaceContentView() {
        repostRootLayout.removeViewAt(CONTENT_INDEX);
        View contentView = content.inflateView(repostRootLayout);
        repostRootLayout.addView(contentView, CONTENT_INDEX);
    }
}

/*
 * Renders one feed entry as a card whose root layout stacks six child views at fixed indexes:
 * pending, header, place, content, tags and footer. The constructor creates every child except
 * header and footer, which each subclass must assign in its own constructor, because reset,
 * freeResources and addChildViews dereference all six. bindData validates the entry, swaps the
 * content child to match the entry's type, resets everything, and then either shows the
 * placeholder for hidden entries or binds each child in turn. The header can later toggle the
 * hidden and redacted states through the ContentChangedCallback methods.
 */
package com.pritanix.versyplus.view.tile.content.lev0;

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
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.BaseView;
import com.pritanix.versyplus.view.content.BaseContentView;
import com.pritanix.versyplus.view.content.ContentViewHelper;
import com.pritanix.versyplus.view.content.GenericContentView;
import com.pritanix.versyplus.view.content.PlaceHolderContentView;
import com.pritanix.versyplus.view.pending.ContentPendingView;
import com.pritanix.versyplus.view.place.ContentPlaceView;
import com.pritanix.versyplus.view.tags.Lev0ContentTagsView;
import com.pritanix.versyplus.view.tile.content.BaseContentTileView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IUserFeedContent;

public abstract class BaseLev0ContentTileView extends BaseContentTileView
                                              implements BaseView.ContentChangedCallback {

    /**
     * Positions of each child inside rootLayout; replaceContentView depends on the content child
     * staying at CONTENT_INDEX.
     */
    protected static final int PENDING_INDEX = 0;
    protected static final int HEADER_INDEX = 1;
    protected static final int PLACE_INDEX = 2;
    protected static final int CONTENT_INDEX = 3;
    protected static final int TAGS_INDEX = 4;
    protected static final int FOOTER_INDEX = 5;

    protected BaseView pending;
    protected BaseView header;
    protected BaseView place;
    protected GenericContentView content;
    protected BaseView tags;
    protected BaseView footer;

    /**
     * Type of the view currently held in content; it starts at 0 and is set to 0 when the repost
     * view is installed, and refreshContentView rebuilds the content view only when a new type
     * differs from it.
     */
    protected int contentViewType;
    protected IFeedEntry iFeedEntry;
    protected IUserFeedContent iUserFeedContent;
    protected String impressionId;
    protected boolean isRecordableImpression;

    /**
     * Recomputed on every bind; the inner-repost and level-1 flags are fixed here and only passed
     * through to the content view's bindData.
     */
    protected boolean isOuterRepostContent;
    protected boolean isInnerRepostContent = false;
    protected boolean isLev1Content = false;

    @Nullable
    @Bind(R.id.root_layout)
    protected LinearLayout rootLayout;

    @Nullable
    @Bind(R.id.tileview_layout)
    protected CardView tileviewLayout;

    @Nullable
    @Bind(R.id.placeholder_layout)
    protected RelativeLayout placeholderLayout;

    protected BaseLev0ContentTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
        pending = new ContentPendingView(currentFragment);
        place = new ContentPlaceView(currentFragment);
        // A placeholder until the first bind, when refreshContentView may swap it for a
        // type-specific view.
        content = new PlaceHolderContentView(currentFragment);
        tags = new Lev0ContentTagsView(currentFragment);
    }

    @Override
    public void reset() {
        super.reset();
        setHidden(false);
        pending.reset();
        header.reset();
        place.reset();
        content.reset();
        tags.reset();
        footer.reset();
    }

    @Override
    public void freeResources() {
        super.freeResources();
        pending.freeResources();
        header.freeResources();
        place.freeResources();
        content.freeResources();
        tags.freeResources();
        footer.freeResources();
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {

        boolean isViewBound = false;

        if(!super.bindData(iFeedEntryWrapper, args)) {
            setHidden(true);
            return isViewBound;
        }

        iFeedEntry = iFeedEntryWrapper.getIFeedEntry();
        if(iFeedEntry == null) {
            L.w("App-Versy", "BaseLev0ContentTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
            setHidden(true);
            return isViewBound;
        }

        iUserFeedContent = ModelUtils.getIUserFeedContent(iFeedEntryWrapper.getIFeedEntry());
        if(iUserFeedContent == null) {
            L.w("App-Versy", "BaseLev0ContentTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
            setHidden(true);
            return isViewBound;
        }

        isOuterRepostContent = ModelUtils.isRepostedContent(iUserFeedContent);

        // Used to allow repost of a content to render differently, and vice a versa
        refreshContentView();
        reset();

        boolean isHidden = ModelUtils.isHidden(iFeedEntryWrapper, iUserFeedContent);
        setHidden(isHidden);
        if(isHidden) {
            L.i("App-Versy", "BaseLev0ContentTileView.bindData - IFeedEntry is marked as hidden - " + iFeedEntryWrapper);
            return isViewBound;
        }

        // Showcontent if it is completely loaded or in process of being posted or if failed trying to post
        boolean isPending = ModelUtils.isPendingType(iFeedEntryWrapper) && !ModelUtils.isContentAvailablePendingType(iFeedEntryWrapper);
        boolean isPostingFailedPending =  isPending && ModelUtils.isContentPostingFailedPendingType(iFeedEntryWrapper);

        // Bind the data
        showPendingView(isPostingFailedPending);
        if(isPostingFailedPending) {
            pending.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent);
        }
        // Header, place, tags and footer are all bound, but while the entry is pending each is
        // disabled right after binding.
        header.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent);
        if(isPending) {
            header.setEnabled(false);
        }
        place.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent);
        if(isPending) {
            place.setEnabled(false);
        }
        // Redacted content is only marked redacted and never bound, so the content view keeps
        // whatever reset left in it.
        boolean isRedactedContent = ModelUtils.isRedactedContent(iUserFeedContent);
        setRedacted(isRedactedContent);
        if(!isRedactedContent) {
            content.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent, isInnerRepostContent, isLev1Content);
        }
        tags.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent);
        if(isPending) {
            tags.setEnabled(false);
        }
        footer.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent);
        if(isPending) {
            footer.setEnabled(false);
        }

        // Impression data is recorded only on a full bind, after every child has been bound.
        impressionId = iUserFeedContent.getId();
        isRecordableImpression = setRecordableImpression(iUserFeedContent);
        return true;
    }

    @Override
    protected void addChildViews() {

        // Create and insert in the correct order
        View pendingView = pending.inflateView(rootLayout);
        rootLayout.addView(pendingView, PENDING_INDEX);

        // Set header content changed event callback
        header.setContentChangedCallback(this);

        View headerView = header.inflateView(rootLayout);
        rootLayout.addView(headerView, HEADER_INDEX);

        View placeView = place.inflateView(rootLayout);
        rootLayout.addView(placeView, PLACE_INDEX);

        View contentView = content.inflateView(rootLayout);
        rootLayout.addView(contentView, CONTENT_INDEX);

        View tagsView = tags.inflateView(rootLayout);
        rootLayout.addView(tagsView, TAGS_INDEX);

        View footerView = footer.inflateView(rootLayout);
        rootLayout.addView(footerView, FOOTER_INDEX);
    }

    @Override
    public void onShowContentHidden(boolean isContentHidden) {
        setHidden(isContentHidden);
    }

    @Override
    public void onShowContentRedacted(boolean isContentRedacted) {
        setRedacted(isContentRedacted);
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
    public boolean isRecordableImpression() {
        return isRecordableImpression;
    }

    @Override
    public String getId() {
        return impressionId;
    }

    /**
     * Computes a value rather than setting a field. It returns true only for a valid content id
     * that is not redacted and whose parent id is a user id other than the signed-in user's; for
     * example, the user's own post gives false.
     */
    private boolean setRecordableImpression(IUserFeedContent iUserFeedContent) {
        boolean isRecordableImpression = false;
        if (ModelUtils.isContentId(iUserFeedContent.getId()) && !ModelUtils.isRedactedContent(iUserFeedContent)) {
            String creatorId = iUserFeedContent.getParentId();
            if(ModelUtils.isUserId(creatorId) && !creatorId.equals(UserHelper.getInstance().getId())) {
                isRecordableImpression = true;
            }
        }
        return isRecordableImpression;
    }

    /**
     * For a repost, the content child becomes a nested inner-repost tile, created only if it is
     * not one already. Otherwise the helper's view type decides, and the view is swapped only when
     * that type changes and the helper returns a view; with a null view, the old view and its type
     * stay in place.
     */
    private void refreshContentView() {
        if(isOuterRepostContent) {
            // Reposts of all types will be rendered as an Inner Repost ContenView type object
            if( !(content instanceof Lev0InnerRepostContentTileView)) {
                content.freeResources();
                content = new Lev0InnerRepostContentTileView(currentFragment);
                contentViewType = 0;
                replaceContentView();
            }
        }
        else {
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
    }

    /**
     * Requires addChildViews to have run, since it removes whatever child sits at CONTENT_INDEX
     * and inflates the new content view into the same slot.
     */
    private void replaceContentView() {
        rootLayout.removeViewAt(CONTENT_INDEX);
        View contentView = content.inflateView(rootLayout);
        rootLayout.addView(contentView, CONTENT_INDEX);
    }

    private void showPendingView(boolean isPostingFailedPending) {
        if(isPostingFailedPending) {
            pending.setVisible(true);
        } else {
            pending.setVisible(false);
        }
    }

    private void setRedacted(boolean isContentRedacted) {
        if(isContentRedacted) {
            content.setRedacted(true);
        } else {
            content.setRedacted(false);
        }
    }

    /**
     * Toggles between the card and the placeholder layout; the two are always given opposite
     * visibilities.
     */
    private void setHidden(boolean isContentHidden) {
        if(isContentHidden) {
            tileviewLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            tileviewLayout.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        }
    }
}

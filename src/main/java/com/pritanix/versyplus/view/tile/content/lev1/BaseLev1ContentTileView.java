/*
 * Renders one level-1 feed entry as a tile built from four sub-views: a header in tileviewLayout,
 * and a place, content and footer view in messageLayout. bindData checks the entry, swaps in a
 * content view that matches its type and resets everything. It then decides the hidden,
 * background, pending and redacted states before binding each sub-view. Subclasses supply the
 * header, the layout and setBackground. The footer reports changes back through
 * ContentChangedCallback, and a failed pending post shows a status icon and text whose click
 * retries publishing.
 */
package com.pritanix.versyplus.view.tile.content.lev1;

import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.publish.PublishContentManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.view.BaseView;
import com.pritanix.versyplus.view.content.BaseContentView;
import com.pritanix.versyplus.view.content.ContentViewHelper;
import com.pritanix.versyplus.view.content.GenericContentView;
import com.pritanix.versyplus.view.content.PlaceHolderContentView;
import com.pritanix.versyplus.view.footer.Lev1ContentFooterView;
import com.pritanix.versyplus.view.place.ContentPlaceView;
import com.pritanix.versyplus.view.tile.content.BaseContentTileView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IUserFeedContent;

import java.lang.ref.WeakReference;

public abstract class BaseLev1ContentTileView extends BaseContentTileView implements BaseView.ContentChangedCallback {
    /**
     * Child positions: the header sits at index 0 of tileviewLayout, and place, content and footer
     * sit at 0, 1 and 2 of messageLayout. replaceContentView relies on CONTENT_INDEX staying 1.
     */
    protected static final int HEADER_INDEX = 0;
    protected static final int CONTENT_INDEX = 1;
    protected static final int FOOTER_INDEX = 2;
    protected static final int PLACE_INDEX = 0;

    /**
     * Tracks the current highlight in backgroundType, so bindData calls setBackground only when
     * the state actually changes.
     */
    protected static final int DEFAULT_BACKGROUND = 0;
    protected static final int MY_BACKGROUND = 1;

    protected ServiceManager serviceManager = ServiceManager.getInstance();
    protected PublishContentManager publishContentManager = serviceManager.getPublishContentManager();
    /**
     * The methods here use these views without null checks, so the layout from getLayoutId must
     * contain all five ids.
     */
    @Nullable @Bind(R.id.tileview_layout) protected LinearLayout tileviewLayout;
    @Nullable @Bind(R.id.message_layout) protected LinearLayout messageLayout;
    @Nullable @Bind(R.id.placeholder_layout) protected RelativeLayout placeholderLayout;
    @Nullable @Bind(R.id.status_image) protected ImageView statusImage;
    @Nullable @Bind(R.id.status_text) protected TextView statusText;

    protected IFeedEntryWrapper iFeedEntryWrapper;
    protected IFeedEntry iFeedEntry;
    protected IUserFeedContent iUserFeedContent;
    /**
     * Starts at 0 while content is the placeholder view, so the first bind replaces it unless the
     * computed type is also 0.
     */
    protected int contentViewType;
    protected BaseView header;
    protected BaseView place;
    protected GenericContentView content;
    protected BaseView footer;
    /**
     * These flags are only passed through to the sub-views and are never changed in this class.
     */
    protected boolean isOuterRepostContent = false;
    protected boolean isInnerRepostContent = false;
    protected boolean isLev1Content = true; // lev1 tile defaults to true
    protected int backgroundType = DEFAULT_BACKGROUND;

    /**
     * The header is left null here, and reset, freeResources and addChildViews all dereference it,
     * so each subclass must assign it.
     */
    public BaseLev1ContentTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);

        this.place = new ContentPlaceView(currentFragment);
        this.content = new PlaceHolderContentView(currentFragment);
        this.footer = new Lev1ContentFooterView(currentFragment);
    }

    @Override
    public void reset() {
        super.reset();
        // Clears any hidden or pending display left from a previous entry before the tile is
        // reused.
        setHidden(false);
        setPending(false);
        header.reset();
        place.reset();
        content.reset();
        footer.reset();
    }

    @Override
    public void freeResources() {
        super.freeResources();
        header.freeResources();
        place.freeResources();
        content.freeResources();
        footer.freeResources();
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        // Returns false, with the tile hidden, when the entry is unusable or hidden. Returns true
        // only after all sub-views are bound.
        if(!super.bindData(iFeedEntryWrapper, args)) {
            setHidden(true);
            return false;
        }

        this.iFeedEntryWrapper = iFeedEntryWrapper;
        this.iFeedEntry = iFeedEntryWrapper.getIFeedEntry();
        if (this.iFeedEntry == null) {
            L.w("App-Versy", "Lev1ContentTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
            setHidden(true);
            return false;
        }

        this.iUserFeedContent = ModelUtils.getIUserFeedContent(iFeedEntryWrapper.getIFeedEntry());
        if (this.iUserFeedContent == null) {
            L.w("App-Versy", "Lev1ContentTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
            setHidden(true);
            return false;
        }

        // Swapping the content view before reset means the new view is reset along with the
        // others. reset unhides the tile, so hidden must be decided afterwards.
        refreshContentView();
        reset();
        boolean isHidden = ModelUtils.isHidden(iFeedEntryWrapper, iUserFeedContent);
        setHidden(isHidden);
        if(isHidden) {
            L.i("App-Versy", "Lev1ContentTileView.bindData - IFeedEntry is marked as hidden - " + iFeedEntryWrapper);
            // Returns before the background and sub-view binding, so a hidden tile keeps only its
            // reset state.
            return false;
        }

        // change the background for content owned by me to highlight
        if(ModelUtils.isMyContent(iUserFeedContent)) {
            // For example, a reused tile left at MY_BACKGROUND that now shows someone else's
            // content switches to DEFAULT_BACKGROUND. A tile already at the right background gets
            // no call.
            if(backgroundType == DEFAULT_BACKGROUND) {
                setBackground(MY_BACKGROUND);
            }
        } else {
            if(backgroundType == MY_BACKGROUND) {
                setBackground(DEFAULT_BACKGROUND);
            }
        }

        // An entry counts as pending only while its content is not yet available. Header, place
        // and footer are then disabled, but the content view is not.
        boolean isPending = ModelUtils.isPendingType(iFeedEntryWrapper)
                && !ModelUtils.isContentAvailablePendingType(iFeedEntryWrapper);
        setPending(isPending);

        header.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent);
        if(isPending) {
            header.setEnabled(false);
        }

        place.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent);
        if(isPending) {
            place.setEnabled(false);
        }

        boolean isRedacted = ModelUtils.isRedactedContent(iUserFeedContent);
        setRedacted(isRedacted);
        // Redacted content is not bound. The content view only receives the redacted flag from
        // setRedacted.
        if(!isRedacted) {
            // bind data to content (always pass in isLev1Content since this is a lev1 tile)
            content.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent,
                    isOuterRepostContent, isInnerRepostContent, isLev1Content);
        }

        footer.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent);
        if(isPending) {
            footer.setEnabled(false);
        }

        return true;
    }

    @Override
    protected void addChildViews() {
        // add header, place, content, and footer view
        View headerView = header.inflateView(tileviewLayout);
        // Children are added in ascending index order so that each target index already exists
        // when a view is inserted there.
        tileviewLayout.addView(headerView, HEADER_INDEX);

        View placeView = place.inflateView(messageLayout);
        messageLayout.addView(placeView, PLACE_INDEX);

        View contentView = content.inflateView(messageLayout);
        messageLayout.addView(contentView, CONTENT_INDEX);

        // set the parent as the Content Changed Callback Interface in order to allow the footer
        // the ability to tell this view that the content layout may have changed
        footer.setContentChangedCallback(this);

        View footerView = footer.inflateView(messageLayout);
        messageLayout.addView(footerView, FOOTER_INDEX);

    }

    @Override
    public boolean hasContent() {
        // Always true; whether the tile is actually shown is handled by setHidden.
        return true;
    }

    @Override
    public boolean isImageContent(){
        return content.isImageContent();
    }

    @Override
    public boolean isMediaContent(){
        return content.isMediaContent();
    }

    /**
     * Called through ContentChangedCallback to show or hide the tile without rebinding it.
     */
    @Override
    public void onShowContentHidden(boolean isHidden) {
        setHidden(isHidden);
    }

    @Override
    public void onShowContentRedacted(boolean isRedacted) {
        setRedacted(isRedacted);
    }

    /**
     * The content view is swapped only when the type differs and ContentViewHelper returns a view.
     * If it returns null, the old view and old type stay, so the next bind tries again. The old
     * view's resources are freed before it is replaced.
     */
    private void refreshContentView() {
        int newContentViewType = ContentViewHelper.getContentViewType(iFeedEntry);
        if(newContentViewType != contentViewType) {
            BaseContentView contentView = ContentViewHelper.getContentView(currentFragment, newContentViewType);
            if(contentView != null) {
                // clean up the old content view
                content.freeResources();
                // set the new view
                content = contentView;
                contentViewType = newContentViewType;
                replaceContentView();
            }
        }
    }

    /**
     * Requires addChildViews to have run already, since it removes the child at CONTENT_INDEX and
     * inserts the new view there.
     */
    private void replaceContentView() {
        messageLayout.removeViewAt(CONTENT_INDEX);

        View contentView = content.inflateView(messageLayout);
        messageLayout.addView(contentView, CONTENT_INDEX);
    }

    private void setPending(boolean pending) {
        if(!pending) {
            statusImage.setVisibility(View.INVISIBLE);
            statusImage.setOnClickListener(null);
            statusText.setVisibility(View.GONE);
            statusText.setOnClickListener(null);
        } else {
            // The cast relies on ModelUtils.isPendingType having accepted this wrapper in
            // bindData.
            final PendingIFeedEntryWrapper pendingIFeedEntryWrapper = (PendingIFeedEntryWrapper)iFeedEntryWrapper;
            IFeedEntryWrapper.State state = pendingIFeedEntryWrapper.getState();
            switch (state) {
            // Only a failed post shows the status controls. Both the image and the text share one
            // listener that retries publishing. Every other state hides them, with the image kept
            // INVISIBLE so it still takes up space, and the text made GONE.
            case POSTING_FAILED:
                View.OnClickListener onClickListener = new RepublishPendingContentOnClickListenerImpl(this, pendingIFeedEntryWrapper);

                statusImage.setVisibility(View.VISIBLE);
                statusImage.setOnClickListener(onClickListener);

                statusText.setVisibility(View.VISIBLE);
                statusText.setOnClickListener(onClickListener);
                break;
            default:
                statusImage.setVisibility(View.INVISIBLE);
                statusImage.setOnClickListener(null);

                statusText.setVisibility(View.GONE);
                statusText.setOnClickListener(null);
                break;
            }
        }
    }

    /**
     * Forwards the flag to whichever content view is current, including one just swapped in.
     */
    private void setRedacted(boolean redacted) {
        if(redacted) {
            content.setRedacted(true);
        } else {
            content.setRedacted(false);
        }
    }

    /**
     * Shows either the tile body or the placeholder layout, never both.
     */
    private void setHidden(boolean hidden) {
        if(hidden) {
            tileviewLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            tileviewLayout.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Implementations pick the drawable for messageLayout and must store the new type in
     * backgroundType, or bindData will keep asking for the same change.
     */
    protected abstract void setBackground(int newBackgroundType);

    /**
     * Holds the tile only through a WeakReference, so a pending click listener does not keep the
     * tile alive. If the tile has been collected, a click does nothing.
     */
    private static class RepublishPendingContentOnClickListenerImpl implements View.OnClickListener {
        private final WeakReference<BaseLev1ContentTileView> viewWeakRef;
        private final PendingIFeedEntryWrapper pendingIFeedEntryWrapper;

        private RepublishPendingContentOnClickListenerImpl(BaseLev1ContentTileView baseLev1ContentTileView,
                                                           PendingIFeedEntryWrapper pendingIFeedEntryWrapper) {
            this.viewWeakRef = new WeakReference<BaseLev1ContentTileView>(baseLev1ContentTileView);
            this.pendingIFeedEntryWrapper = pendingIFeedEntryWrapper;
        }

        @Override
        public void onClick(View view) {
            BaseLev1ContentTileView baseLev1ContentTileView = viewWeakRef.get();
            if(baseLev1ContentTileView != null) {
                if(pendingIFeedEntryWrapper == null) {
                    L.w("App-Versy", "BaseLev1ContentTileView.RepublishPendingContentOnClickListenerImpl.onClick - pendingIFeedEntryWrapper is null");
                } else {
                    try {
                        // Without a network it only shows the no-network toast and leaves the
                        // failed status visible.
                        if(!baseLev1ContentTileView.currentFragment.isNetworkAvailable()) {
                            baseLev1ContentTileView.currentFragment.displayNoNetworkToast(baseLev1ContentTileView.currentFragment.getView());
                        } else {
                            L.i("App-Versy", "BaseLev1ContentTileView.RepublishPendingContentOnClickListenerImpl.onClick - pendingIFeedEntryWrapper: " + pendingIFeedEntryWrapper);

                            String parentId = pendingIFeedEntryWrapper.getParentId();
                            // A post whose parent id is the current user's own id is retried
                            // through the broadcast feed; any other post goes through the content
                            // feed.
                            if(UserHelper.getInstance().getId().equals(parentId)) {
                                baseLev1ContentTileView.publishContentManager.retryPublishMyBroadcastFeed(pendingIFeedEntryWrapper);
                            } else {
                                baseLev1ContentTileView.publishContentManager.retryPublishContentFeed(pendingIFeedEntryWrapper);
                            }

                            // Hides the failed status once the retry has been handed to the
                            // publish manager.
                            baseLev1ContentTileView.setPending(false);
                        }
                    } catch(Exception e) {
                        L.e("App-Versy", "BaseLev1ContentTileView.RepublishPendingContentOnClickListenerImpl.onClick - unable to republish", e);
                        Snackbar.make(baseLev1ContentTileView.currentFragment.getView(),
                                baseLev1ContentTileView.currentFragment.getString(R.string.server_connection_issue),
                                Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}

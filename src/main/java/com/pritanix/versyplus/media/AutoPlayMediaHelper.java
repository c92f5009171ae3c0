/*
 * Scroll listener for a list fragment's RecyclerView that chooses which auto-play media item
 * plays. It reaches the fragment through a weak reference and reads its auto-play setting, its
 * IAutoPlayMedia list and its LinearLayoutManager. If the fragment is gone, every callback does
 * nothing. Items are matched to rows by comparing each media's tag id with the integer tag on the
 * row's media_texture view. onScrollStateChanged does a one-time start for the row at position 0,
 * recorded by the fragment's handled flag. onScrolled picks a visible row by scroll direction and
 * starts the matching media if isViewVisible accepts it, stopping all others.
 */
package com.pritanix.versyplus.media;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

import java.lang.ref.WeakReference;

public class AutoPlayMediaHelper extends RecyclerView.OnScrollListener {

    /**
     * Set true by any nonzero scroll delta, even when auto-play is off. It is cleared only through
     * the setter.
     */
    private boolean hasScrolled;
    public boolean getHasScrolled() {
        return hasScrolled;
    }
    public void setHasScrolled(boolean hasScrolled) {
        this.hasScrolled = hasScrolled;
    }

    private WeakReference<BaseNavigationListFragment> fragmentWeakReference;

    public AutoPlayMediaHelper(BaseNavigationListFragment baseNavigationListFragment) {
        fragmentWeakReference = new WeakReference<BaseNavigationListFragment>(baseNavigationListFragment);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        BaseNavigationListFragment baseNavigationListFragment = fragmentWeakReference.get();
        // Runs on scroll state changes until the fragment's handled flag is set, so the first
        // row's media starts on the first such change, not when the list loads.
        if(baseNavigationListFragment != null && baseNavigationListFragment.getIsAutoPlayEnabled() && !baseNavigationListFragment.hasHandledFirstItemAutoPlayMedia()) {
            View view = baseNavigationListFragment.getLinearLayoutManger().findViewByPosition(0);
            if(view != null) {
                // A first row without a media texture is marked handled at once, so the check is
                // not repeated on later state changes.
                if (view.findViewById(R.id.media_texture) != null) {
                    for (int i = 0; i < fragmentWeakReference.get().getAutoPlayMedia().size(); i++) {
                        IAutoPlayMedia autoPlayMedia = baseNavigationListFragment.getAutoPlayMedia().get(i);
                        try {
                            // The cast unboxes the view tag. A null tag throws
                            // NullPointerException, which is logged below, and the loop moves to
                            // the next item.
                            if (autoPlayMedia.getTextureViewTagId() == (int) view.findViewById(R.id.media_texture).getTag()) {
                                // If the matching item is already playing, the handled flag stays
                                // false and the check runs again on the next state change.
                                if (!autoPlayMedia.isAutoPlayMediaPlaying()) {
                                    stopOtherPlayingMedia(i);
                                    autoPlayMedia.startAutoPlayMedia();
                                    baseNavigationListFragment.setHandledFirstItemAutoPlayMedia(true);
                                }
                                return;
                            }
                        } catch(NullPointerException e) {
                            L.e("App-Versy", "BaseNavigationListFragment.onScrollStateChanged, Error comparing Tag id's for media!", e);
                        }
                    }
                } else {
                    baseNavigationListFragment.setHandledFirstItemAutoPlayMedia(true);
                }
            }
        }
    }

    /**
     * ignore is an index into the fragment's list. Passing -1 stops every item. stopAutoPlayMedia
     * is called on items whether or not they are playing.
     */
    public void stopOtherPlayingMedia(int ignore) {
        BaseNavigationListFragment baseNavigationListFragment = fragmentWeakReference.get();
        if(baseNavigationListFragment != null) {
            for (int j = 0; j < baseNavigationListFragment.getAutoPlayMedia().size(); j++) {
                if (j != ignore) {
                    baseNavigationListFragment.getAutoPlayMedia().get(j).stopAutoPlayMedia();
                }
            }
        }
    }

    /**
     * Tests the row's decorated bounds, margins included. When scrolling up, the tile's bottom
     * must reach the parent height minus the header height and margins. Otherwise its top must be
     * at or above the RecyclerView height minus the texture height, header height and margins.
     * Example: RecyclerView 1000, texture 400, header 100, margins 40 gives visible when top is
     * 460 or less. A row without header_root is never visible.
     */
    private boolean isViewVisible(View textureView, View parent, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, boolean scrollUp) {
        boolean isViewVisible = false;
        Rect contentTileRect = new Rect();
        linearLayoutManager.getDecoratedBoundsWithMargins(parent, contentTileRect);
        if(scrollUp) {
            View header = parent.findViewById(R.id.header_root);
            if(header != null) {
                int margins = getHeaderMargins(header, recyclerView);
                if(contentTileRect.bottom >= (parent.getHeight() - header.getHeight() - margins)) {
                    isViewVisible = true;
                }
            }
        } else {
            View header = parent.findViewById(R.id.header_root);
            if(header != null) {
                int margins = getHeaderMargins(header, recyclerView);
                if(contentTileRect.top <= recyclerView.getHeight() - textureView.getHeight() - header.getHeight() - margins) {
                    isViewVisible = true;
                }
            }
        }
        return isViewVisible;
    }

    private int getHeaderMargins(View header, RecyclerView recyclerView) {
        // The header's layout params must be LinearLayout params, or this cast throws.
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        int headerMargins = headerParams.topMargin + headerParams.bottomMargin;
        // The feed_item_margin dimension is converted to pixels and added once to the header's top
        // and bottom margins.
        int extraMargin = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_item_margin);
        headerMargins += extraMargin;
        return headerMargins;
    }

    /**
     * Starts the auto-play media whose view is visible at the edge being scrolled to and stops the others.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if(dx != 0 || dy != 0) {
            hasScrolled = true;
        }
        BaseNavigationListFragment baseNavigationListFragment = fragmentWeakReference.get();
        if( baseNavigationListFragment != null && baseNavigationListFragment.getIsAutoPlayEnabled() &&
            baseNavigationListFragment.getAutoPlayMedia().size() > 0) {
            // Each pass recomputes the same target row. Only the item whose tag matches that row
            // can start, and the method returns after the first match judged visible.
            for (int i = 0; i < baseNavigationListFragment.getAutoPlayMedia().size(); i++) {
                IAutoPlayMedia autoPlayMedia = baseNavigationListFragment.getAutoPlayMedia().get(i);
                if (dy > 0) {
                    // Scrolling down targets the last visible row. -1 means the layout manager
                    // reports no visible row.
                    int position = Math.max(baseNavigationListFragment.getLinearLayoutManger().findLastVisibleItemPosition(),
                            baseNavigationListFragment.getLinearLayoutManger().findFirstVisibleItemPosition());
                    if (position != -1) {
                        try {
                            View parent = baseNavigationListFragment.getLinearLayoutManger().findViewByPosition(position);
                            View textureView = parent.findViewById(R.id.media_texture);
                            if (textureView != null && autoPlayMedia.getTextureViewTagId() == (int) textureView.getTag()) {
                                // false selects the top-edge test used when scrolling down.
                                if (isViewVisible(textureView, parent, recyclerView, baseNavigationListFragment.getLinearLayoutManger(), false)) {
                                    if (!autoPlayMedia.isAutoPlayMediaPlaying()) {
                                        stopOtherPlayingMedia(i);
                                        autoPlayMedia.startAutoPlayMedia();
                                    }
                                    return;
                                }
                            }
                        } catch(NullPointerException e) {
                            L.e("App-Versy", "BaseNavigationListFragment, Error comparing Tag id's for media!", e);
                        }
                    }
                } else {
                    // dy of zero or less, including a zero-delta call, targets the first visible
                    // row and uses the scroll-up test.
                    int position = Math.min(baseNavigationListFragment.getLinearLayoutManger().findLastVisibleItemPosition(),
                            baseNavigationListFragment.getLinearLayoutManger().findFirstVisibleItemPosition());
                    if (position != -1) {
                        try {
                            View parent = baseNavigationListFragment.getLinearLayoutManger().findViewByPosition(position);
                            View textureView = baseNavigationListFragment.getLinearLayoutManger().findViewByPosition(position).findViewById(R.id.media_texture);
                            if (textureView != null && autoPlayMedia.getTextureViewTagId() == (int) textureView.getTag()) {
                                if (isViewVisible(textureView, parent, recyclerView, baseNavigationListFragment.getLinearLayoutManger(), true)) {
                                    if (!autoPlayMedia.isAutoPlayMediaPlaying()) {
                                        stopOtherPlayingMedia(i);
                                        autoPlayMedia.startAutoPlayMedia();
                                    }
                                    return;
                                }
                            }
                        } catch(NullPointerException e) {
                            L.e("App-Versy", "BaseNavigationListFragment, Error comparing Tag id's for media!", e);
                        }
                    }
                }
            }
        }
    }
}

/*
 * Base for list-based navigation screens. It holds the recycler view, the layout manager, the
 * swipe refresh and the auto-play media items that list rows register with addPlayableMedia and
 * removePlayableMedia. Until AutoPlayMediaHelper records a scroll, each newly added item is
 * checked against the visible rows and started if its tile is far enough in view. The helper's
 * hasScrolled flag then stops further first-load attempts. addAutoPlayMediaScrollListener creates
 * the helper only when the autoplay preference is on, and without a helper no first-load playback
 * happens. The adapter is also handed to a leak watcher on destroy.
 */
package com.pritanix.versyplus.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.custom.ControllableAppBarLayout;
import com.pritanix.versyplus.media.AutoPlayMediaHelper;
import com.pritanix.versyplus.media.IAutoPlayMedia;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNavigationListFragment extends BaseFragment implements NavigationFragment, RecyclerListFragment {

    protected LinearLayoutManager mLinearLayoutManager;
    protected RecyclerView mList;
    protected SwipeRefreshLayout mSwipeRefresh;
    protected List<IAutoPlayMedia> mAutoPlayMedia = new ArrayList<>();
    protected AutoPlayMediaHelper mAutoPlayMediaHelper;
    protected MainActivity mMainActivity;
    /**
     * This is static, read from preferences once when the class loads, and shared by every
     * instance. Only setIsAutoPlayEnabled changes it afterwards. addAutoPlayMediaScrollListener
     * reads the preference directly instead of this field.
     */
    private static boolean isAutoPlayEnabled = PreferenceUtils.isAutoplayEnabled();
    /**
     * The flag is only stored and read through its accessors. Nothing in this class acts on it.
     */
    private boolean handledFirstItemAutoPlayMedia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void scrollRecyclerViewToChild(ViewGroup v) {
        mList.smoothScrollToPosition(mList.getChildAdapterPosition(v));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The RefWatcher can be null, in which case nothing is watched. Otherwise the adapter is
        // watched after destruction, so it is reported if it stays reachable.
        RefWatcher refWatcher = VersyApplication.getRefWatcher();
        if (refWatcher != null) {
            refWatcher.watch(getListAdapter());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the search item is consumed. Any other item returns false, so other handlers can
        // take it.
        switch (item.getItemId()) {
            case R.id.search:
                Toast.makeText(getActivity(), "Search CLicked", Toast.LENGTH_SHORT).show();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void scrollToHead() {
        mLinearLayoutManager.scrollToPosition(0);
    }

    public RecyclerView getRecyclerView() {
        return mList;
    }

    /**
     * Uses the tile's decorated bounds in list coordinates. The bottom must be at least tile
     * height minus header height minus margins, and the top at most list height minus app bar
     * bottom, media height, header height and margins. For example, a 1600 list, 200 app bar, 600
     * media, 100 header and 40 of margins allow a top up to 660. A tile without header_root is
     * never visible.
     */
    private boolean isFirstLoadAutoPlayMediaVisible(TextureView mediaView, View contentTileView) {
        boolean isViewVisible = false;
        Rect scrollViewRect = new Rect();
        mLinearLayoutManager.getDecoratedBoundsWithMargins(contentTileView, scrollViewRect);
        View contentTileHeader = contentTileView.findViewById(R.id.header_root);
        int appBarLayoutHeight = 0;
        // A missing view or app bar throws a NullPointerException that is caught, leaving the app
        // bar height at 0.
        try {
            final ControllableAppBarLayout appBarLayout = (ControllableAppBarLayout) this.getView().findViewById(R.id.app_bar_layout);
            appBarLayoutHeight = appBarLayout.getBottom();

        } catch (NullPointerException e) {
            L.i("App-Versy", "BaseNavigationListFragment.isFirstLoadAutoPlayMediaVisible - no appBarLayout in this fragment");
        }

        if (contentTileHeader != null) {
            // The cast requires the header's parent to be a LinearLayout. Its top and bottom
            // margins, plus the feed item margin, give actualHeight.
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) contentTileHeader.getLayoutParams();
            int paramsForContentHeight = params1.topMargin + params1.bottomMargin;

            int margin = getResources().getDimensionPixelSize(R.dimen.feed_item_margin);
            int actualHeight = paramsForContentHeight + margin;

            if (scrollViewRect.bottom >= contentTileView.getHeight() - contentTileHeader.getHeight() - actualHeight &&
                    scrollViewRect.top <= mList.getHeight() - appBarLayoutHeight -
                            mediaView.getHeight() - contentTileHeader.getHeight() - actualHeight) {
                isViewVisible = true;
            }
        }
        return isViewVisible;
    }

    /**
     * Each registered item gets a first-load play attempt only while a helper exists and no scroll
     * has been recorded.
     */
    public void addPlayableMedia(IAutoPlayMedia media) {
        // Add object to list of scrollable media
        mAutoPlayMedia.add(media);
        if (mAutoPlayMediaHelper != null && !mAutoPlayMediaHelper.getHasScrolled()) {
            playFirstAutoPlayMediaIfVisible(media);
        }
    }

    /**
     * Clearing the flag re-arms the first-load autoplay for the next item added.
     */
    protected void resetAutoPlayScrollTrigger() {
        if (mAutoPlayMediaHelper != null) {
            mAutoPlayMediaHelper.setHasScrolled(false);
        }
    }

    /**
     * Scans every visible position and matches the media to a row by comparing its tag id with the
     * row's texture view tag. A row without a view, or a texture view with a null tag, throws a
     * NullPointerException that is logged, and the scan moves to the next row.
     */
    private void playFirstAutoPlayMediaIfVisible(IAutoPlayMedia media) {
        int firstVisible = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = mLinearLayoutManager.findLastVisibleItemPosition();
        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
            return;
        }
        for (int i = firstVisible; i <= lastVisible; i++) {
            try {
                View itemView = mLinearLayoutManager.findViewByPosition(i);
                TextureView textureView = (TextureView) itemView.findViewById(R.id.media_texture);
                if (textureView != null && media.getTextureViewTagId() == (int) textureView.getTag()) {
                    if (isFirstLoadAutoPlayMediaVisible(textureView, itemView)) {
                        if (!media.isAutoPlayMediaPlaying()) {
                            // Pause any other
                            mAutoPlayMediaHelper.stopOtherPlayingMedia(i);
                            // Play this one...
                            media.startAutoPlayMedia();
                        }
                        // Set flag stopping future attempts at re-playing.
                        mAutoPlayMediaHelper.setHasScrolled(true);
                        // The scan stops at the first matching visible row, so at most one item is
                        // started per call.
                        return;
                    }
                }
            } catch (NullPointerException e) {
                L.e("App-Versy", "BaseNavigationListFragment.addPlayableMedia, Error comparing Tag id's for media!", e);
            }

        }
    }

    public void removePlayableMedia(IAutoPlayMedia media) {
        mAutoPlayMedia.remove(media);
    }

    public void addAutoPlayMediaScrollListener() {
        // The null check keeps the helper from being created, and the scroll listener from being
        // added, more than once, however often this is called.
        if (PreferenceUtils.isAutoplayEnabled() && mAutoPlayMediaHelper == null) {
            mAutoPlayMediaHelper = new AutoPlayMediaHelper(this);
            mList.addOnScrollListener(mAutoPlayMediaHelper);
        }
    }

    public void setHandledFirstItemAutoPlayMedia(boolean state) {
        handledFirstItemAutoPlayMedia = state;
    }

    public boolean hasHandledFirstItemAutoPlayMedia() {
        return handledFirstItemAutoPlayMedia;
    }

    public static void setIsAutoPlayEnabled(boolean state) {
        isAutoPlayEnabled = state;
    }

    /**
     * Calls stopAutoPlayMedia on every registered item, whether or not it is playing.
     */
    protected void stopAllAutoPlayMedia() {
        for(int j = 0; j < mAutoPlayMedia.size(); j++) {
            mAutoPlayMedia.get(j).stopAutoPlayMedia();
        }
    }

    public boolean getIsAutoPlayEnabled() {
        return isAutoPlayEnabled;
    }

    public LinearLayoutManager getLinearLayoutManger() {
        return mLinearLayoutManager;
    }

    public List<IAutoPlayMedia> getAutoPlayMedia() {
        return mAutoPlayMedia;
    }

    /**
     * Only a non-empty categoryId in the extras acts. It turns on the invite tutorial and replaces
     * the screen with that category's fragment, which requires a MainActivity host. A missing or
     * empty id does nothing.
     */
    protected void handleNewCommunityFromPostContent(Bundle extras) {
        String newCommunityId = extras.getString("categoryId");
        if (!TextUtils.isEmpty(newCommunityId)) {
            PreferenceUtils.setShowInviteTutorial(true);
            ((MainActivity)getActivity()).replaceWithCategoryFragment(newCommunityId, true);
        }
    }
}

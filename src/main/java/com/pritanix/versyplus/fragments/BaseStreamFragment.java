/*
 * Shows a paged stream in a RecyclerView and keeps the reader's place across restores, refreshes
 * and page loads. onCreate restores start, position and offset from saved state or arguments.
 * updateAdapter adds each loaded page and then either scrolls to the stored position or first
 * forces the next or previous page to load when that position sits near an edge of a single page.
 * The nested scroll listener finds paging cursors from the adapter's first and last items and
 * calls back into fetchStreamDataFromCache, and it also reports the current place for saved state
 * and navigation. setupScrollListener must run before updateAdapter, getCurrentLocation or
 * handleNoNetworkConnection, since each of them dereferences scrollListener.
 */
package com.pritanix.versyplus.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.adapters.ScrollableAdapter;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.custom.ControllableAppBarLayout;
import com.pritanix.versyplus.custom.InfiniteRecyclerOnScrollListener;
import com.pritanix.versyplus.fragments.category.BaseCategoryFragment;
import com.pritanix.versyplus.fragments.net.StreamNetworkClient;
import com.pritanix.versyplus.misc.RefreshDataUtils;

import io.swagger.client.model.ICategory;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public abstract class BaseStreamFragment extends BaseNavigationListFragment implements StreamNetworkClient, AppBarLayout.OnOffsetChangedListener {

    protected NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
    protected StreamInfiniteRecyclerOnScrollListener scrollListener;
    protected ScrollableAdapter mStreamAdapter;
    /**
     * Stream sequence value of the page to restore; STREAM_SEQ_START means the head of the stream.
     */
    protected long start = ModelUtils.STREAM_SEQ_START;
    /**
     * Index within a page to scroll to once data arrives, relative to the items after any pending
     * ones; -1 means no scroll is waiting.
     */
    protected int position = -1;
    /**
     * Pixel offset used with position in scrollToPositionWithOffset; it is cleared to 0 together
     * with position.
     */
    protected int offset = 0;
    /**
     * Position as restored in onCreate; it keeps that value after updateAdapter resets position to
     * -1.
     */
    protected long origPosition = -1;
    protected ControllableAppBarLayout mAppBarLayout;

    //****** Scroll listener setup methods

    protected final void setupScrollListener() {
        // getMaxResults is the page size here and also sets the edge thresholds in updateAdapter.
        scrollListener = new StreamInfiniteRecyclerOnScrollListener(mLinearLayoutManager, getMaxResults(), this);
        mList.addOnScrollListener(scrollListener);
        addAutoPlayMediaScrollListener();
    }

    //****** Lifecycle handlers

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state wins over arguments, and each missing key falls back to its own default.
            start = savedInstanceState.containsKey("start") ? savedInstanceState.getLong("start") : ModelUtils.STREAM_SEQ_START;
            position = savedInstanceState.containsKey("position") ? savedInstanceState.getInt("position") : -1;
            offset = savedInstanceState.containsKey("offset") ? savedInstanceState.getInt("offset") : 0;
        } else {
            if (getArguments() != null) {
                Bundle args = getArguments();
                start = args.containsKey("start") ? args.getLong("start") : ModelUtils.STREAM_SEQ_START;
                position = args.containsKey("position") ? args.getInt("position") : -1;
                offset = args.containsKey("offset") ? args.getInt("offset") : 0;
            }
        }
        // Taken after both branches, so it also holds -1 when there were neither saved state nor
        // arguments.
        origPosition = position;

        L.i("App-Versy", "BaseStreamFragment.onCreate - position: " + position + ", origPosition: " + origPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With no listener nothing is written, so a later onCreate given this bundle uses the
        // defaults rather than the arguments.
        if (scrollListener != null) {
            outState.putLong("start", scrollListener.getAdjustedStart());
            outState.putInt("position", scrollListener.getAdjustedPosition());
            outState.putInt("offset", scrollListener.getAdjustedOffset());
        }
    }

    @Override
    public NavigationHelper.Location getCurrentLocation() {
        // Reports the same three values that onSaveInstanceState stores, read live from the scroll
        // listener, which must already exist.
        NavigationHelper.Location location = new NavigationHelper.Location(getClass());
        location.setStart(scrollListener.getAdjustedStart());
        location.setPosition(scrollListener.getAdjustedPosition());
        location.setOffset(scrollListener.getAdjustedOffset());
        L.i("App-Versy", "BaseStreamFragment.getCurrentLocation - location: " + location);
        return location;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded, so a pull-down starts a refresh only
        // in that state.
        if (verticalOffset == 0) {
            mSwipeRefresh.setEnabled(true);
        } else {
            mSwipeRefresh.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause removes it again.
        if (mAppBarLayout != null) {
            mAppBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAppBarLayout != null) {
            mAppBarLayout.removeOnOffsetChangedListener(this);
        }
    }

    @Override
    public void resetForFragmentClass(String fragmentId) {
        // fragmentId is ignored; the stored location for this class is reset to the same head
        // defaults the fields start with.
        NavigationHelper.getInstance().resetForFragmentClass(getClass(), ModelUtils.STREAM_SEQ_START, -1, 0);
    }

    @Override
    public void resetFetchHeadFromServer(boolean showLoading) {
        // Stale restore state is cleared first so the coming updateAdapter call does not scroll
        // back to an old place.
        start = ModelUtils.STREAM_SEQ_START;
        position = -1;
        offset = 0;

        resetForFragmentClass(null);
        // Asks the network for the head: STREAM_NO_SEQ as the second cursor and no state.
        fetchStreamDataFromNetwork(null, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ, null, showLoading);
    }

    //****** Swipe refresh handlers

    protected final SwipeRefreshLayout.OnRefreshListener getSwipeRefreshLayoutListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // For a private category, the user's categories are refreshed before the stream
                // head is refetched.
                setHandledFirstItemAutoPlayMedia(false);
                if (BaseCategoryFragment.class.isAssignableFrom(BaseStreamFragment.this.getClass())) {
                    BaseCategoryFragment baseCategoryFragment = (BaseCategoryFragment) BaseStreamFragment.this;
                    if (baseCategoryFragment.isPrivateCategory()) {
                        RefreshDataUtils.refreshUserCategories(true);
                    }

                }
                resetFetchHeadFromServer(true);
            }
        };
    }

    protected final void handleNoNetworkConnection(boolean requestingRefresh) {
        // Only a head load shows the message; a failed page load just stops loading.
        if (ModelUtils.isStreamSequenceStart(start)) { // do not show no network message if loading previous list (for example)
            if (isVisible()) {
                displayNoNetworkSnackBar(getView());
            } else if (isAdded()) {
                displayNoNetworkToast(getView());
            }
        }
        if (requestingRefresh) {
            mSwipeRefresh.setRefreshing(false);
        }
        // Disable loading as there is no server connection
        scrollListener.onError();
    }

    //****** Adapter methods

    @Override
    public final RecyclerView.Adapter getListAdapter() {
        return (RecyclerView.Adapter) mStreamAdapter;
    }

    /**
     * Adds a page to the adapter and resolves any pending restore scroll, which may need further
     * pages to load first.
     */
    protected final void updateAdapter(List<? extends ListItemWrapper> listItemWrappers, boolean insertBefore, Map<String, ICategory> categoryHashMap) {
        // Pending entries fill the first slots of the adapter, and positions here count only the
        // items after them.
        int pendingContent = mStreamAdapter.getPendingContentCount();
        L.i("App-Versy", "BaseStreamFragment.updateAdapter - insertBefore: " + insertBefore + ", in position: " + position + ", in offset: " + offset + ", pendingContent: " + pendingContent);
        if (insertBefore) {
            // Inserting above the reader moves their item down by the inserted count, for example
            // position 5 plus 20 new items gives 25.
            if (position > -1) {
                position = position + listItemWrappers.size();
            } else {
                // With no pending scroll, the current place is captured so the list does not jump
                // when items are prepended.
                position = scrollListener.getAdjustedPosition() + listItemWrappers.size();
                offset = scrollListener.getOffsetY();
            }
            L.i("App-Versy", "BaseStreamFragment.updateAdapter - adjusted as insert before, position: " + position + ", in offset: " + offset);
        }

        // Add stream data to adapter
        mStreamAdapter.addToDataSet(listItemWrappers, insertBefore, categoryHashMap);

        // Set once the stored position can be scrolled to without loading more data first
        boolean doScrollNow = false;

        if (mAppBarLayout != null) {
            // If state has been stored in offset and position, collapse the toolbar
            if ((position > 0) || (offset != 0)) {
                mAppBarLayout.collapseToolbar();
            }
        }

        if (position > -1) {
            // Forced loading is tried only while at most one page of real items is loaded. For
            // example, with maxResults 20 and no pending items the threshold is 5, so position 17
            // (at least 15) loads next, position 3 loads previous, and position 10 scrolls now.
            if (mStreamAdapter.size() - pendingContent <= getMaxResults()) {
                int visibleThreshold = getMaxResults() / 4;
                if (position >= (mStreamAdapter.size() - visibleThreshold)) {
                    L.i("App-Versy", "BaseStreamFragment.updateAdapter - try to force load next...");
                    if (scrollListener.hasNextToLoad()) {
                        // position stays set, so a later updateAdapter call retries the scroll
                        // once more data is present.
                        scrollListener.loadNext();
                    } else {
                        doScrollNow = true;
                    }
                } else if (position <= visibleThreshold) {
                    L.i("App-Versy", "BaseStreamFragment.updateAdapter - try to force load previous...");
                    if (scrollListener.hasPreviousToLoad()) {
                        scrollListener.loadPrevious();
                    } else {
                        doScrollNow = true;
                    }
                } else {
                    doScrollNow = true;
                }
            } else {
                doScrollNow = true;
            }
            if (doScrollNow) {
                // Pending slots are added back to turn a page position into an adapter index. For
                // example, position 5 with 2 pending items gives 7.
                int adjustedPos = position + pendingContent;
                L.i("App-Versy", "BaseStreamFragment.updateAdapter - do scroll to position: " + position + ", pendingContent: " + pendingContent + ", adjustedPos: " + adjustedPos + ", offset: " + offset);
                mLinearLayoutManager.scrollToPositionWithOffset(adjustedPos, offset);
                // Cleared so that later pages do not scroll the list again.
                position = -1;
                offset = 0;
            }
        }
    }

    //****** Abstract methods

    protected abstract int getMaxResults();

    //****** Accessory classes

    public static final class StreamInfiniteRecyclerOnScrollListener extends InfiniteRecyclerOnScrollListener {

        /**
         * Held weakly so the RecyclerView's listener does not keep the fragment alive, and every
         * method copes with a cleared reference.
         */
        private WeakReference<BaseStreamFragment> fragmentWeakRef;
        /**
         * Passed to every cache fetch; it stays null until setId is called.
         */
        private String id;

        public StreamInfiniteRecyclerOnScrollListener(LinearLayoutManager layoutManager, int maxResults, BaseStreamFragment fragment) {
            super(layoutManager, maxResults);
            this.fragmentWeakRef = new WeakReference<BaseStreamFragment>(fragment);
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Changes the modulus that getAdjustedPosition uses.
         */
        public void setMaxResults(int maxResults) {
            this.maxResults = maxResults;
        }

        @Override
        public boolean hasNextToLoad() {
            // True only when the last real item's next value is a stream sequence; false with no
            // fragment or an empty adapter.
            boolean result = false;
            BaseStreamFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                ListItemWrapper lastListItemWrapper = fragment.mStreamAdapter.getAdjustedLastItem();
                if (lastListItemWrapper != null) {
                    if (!ModelUtils.isNotStreamSequence(lastListItemWrapper.getNext())) {
                        result = true;
                    }
                }
                L.i("App-Versy", "BaseStreamFragment.StreamInfiniteRecyclerOnScrollListener.hasNextToLoad - result: " + result);
            }
            return result;
        }

        @Override
        public void loadNext() {
            BaseStreamFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                // Resets isLoading so the listener does not wait on a load that never starts.
                isLoading = false;
                return;
            }

            ListItemWrapper lastListItemWrapper = fragment.mStreamAdapter.getAdjustedLastItem();
            if (lastListItemWrapper == null) {
                isLoading = false;
            } else {
                long start = lastListItemWrapper.getStart();
                long next = lastListItemWrapper.getNext();
                String nextState = lastListItemWrapper.getNextState();
                L.i("App-Versy", "BaseStreamFragment.StreamInfiniteRecyclerOnScrollListener.loadNext - start: " + start + ", next: " + next + ", nextState: " + nextState);
                // The item's next value becomes the fetch cursor, and its own start and nextState
                // go along with it.
                fragment.fetchStreamDataFromCache(id, next, start, nextState, true);
            }
        }

        @Override
        public boolean hasPreviousToLoad() {
            boolean result = false;
            BaseStreamFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                ListItemWrapper firstListItemWrapper = fragment.mStreamAdapter.getAdjustedFirstItem();
                if (firstListItemWrapper != null) {
                    // True only when the first real item's previous value is a valid sequence
                    // start.
                    if (ModelUtils.isValidStreamSequenceStart(firstListItemWrapper.getPrevious())) {
                        result = true;
                    }
                }
                L.i("App-Versy", "BaseStreamFragment.StreamInfiniteRecyclerOnScrollListener.hasPreviousToLoad - result: " + result);
            }
            return result;
        }

        @Override
        public void loadPrevious() {
            BaseStreamFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                isLoading = false;
                return;
            }

            ListItemWrapper firstListItemWrapper = fragment.mStreamAdapter.getAdjustedFirstItem();
            if (firstListItemWrapper == null) {
                isLoading = false;
            } else {
                long previous = firstListItemWrapper.getPrevious();

                L.i("App-Versy", "BaseStreamFragment.StreamInfiniteRecyclerOnScrollListener.loadPrevious - previous: " + previous);
                // Backward loads pass no second cursor and no state.
                fragment.fetchStreamDataFromCache(id, previous, ModelUtils.STREAM_NO_SEQ, null, true);
            }
        }

        @Override
        public long getAdjustedStart() {
            // Finds the start of the first visible real item. An index that falls inside the
            // pending slots is moved past them, for example first visible 0 with 2 pending reads
            // index 2. It returns STREAM_SEQ_START when there is no fragment, no item, or the item
            // is still pending.
            long firstVisibleStart;
            BaseStreamFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                firstVisibleStart = ModelUtils.STREAM_SEQ_START;
            } else {
                int pendingContent = fragment.mStreamAdapter.getPendingContentCount();
                int firstVisiblePos = getFirstVisibleItemPosition();
                if (firstVisiblePos < pendingContent) {
                    L.i("App-Versy", "BaseStreamFragment.StreamInfiniteRecyclerOnScrollListener.getAdjustedStart - firstVisiblePos: " + firstVisiblePos + ", adjusting to take account of pending content: " + pendingContent);
                    firstVisiblePos = pendingContent;
                }
                ListItemWrapper firstVisibleItemWrapper = fragment.mStreamAdapter.getAbsoluteItem(firstVisiblePos);
                if (firstVisibleItemWrapper == null || firstVisibleItemWrapper instanceof PendingIFeedEntryWrapper) {
                    firstVisibleStart = ModelUtils.STREAM_SEQ_START;
                } else {
                    firstVisibleStart = firstVisibleItemWrapper.getStart();
                    L.i("App-Versy", "BaseStreamFragment.StreamInfiniteRecyclerOnScrollListener.getAdjustedStart - firstVisiblePos: " + firstVisiblePos + ", firstVisibleStart: " + firstVisibleStart);
                }
            }
            return firstVisibleStart;
        }

        @Override
        public int getAdjustedPosition() {
            int adjustedPos;
            BaseStreamFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                adjustedPos = 0;
            } else {
                // Index among real items reduced to a position within its page. For example, first
                // visible 47 with 2 pending and maxResults 20 gives 45 % 20 = 5.
                int firstVisiblePos = getFirstVisibleItemPosition() - fragment.mStreamAdapter.getPendingContentCount();
                adjustedPos = firstVisiblePos % maxResults;
                L.i("App-Versy", "BaseStreamFragment.StreamInfiniteRecyclerOnScrollListener.getAdjustedPosition - firstVisiblePos: " + firstVisiblePos + ", adjustedPos: " + adjustedPos);
            }
            return adjustedPos;
        }
    }
}

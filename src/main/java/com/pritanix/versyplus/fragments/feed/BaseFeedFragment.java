/*
 * Abstract base fragment for feed screens. It inflates a layout with a collapsing header (cover
 * image, profile fields, a two-page pager with dot indicators), a swipe-to-refresh wrapper and a
 * RecyclerView backed by mFeedAdapter. The nested FeedInfiniteRecyclerOnScrollListener turns
 * scrolling near either end into cache fetches, using the sequence values stored on the adapter's
 * first and last items. A saved scroll location (start, position, offset) is read in onCreate,
 * reported through getCurrentLocation and onSaveInstanceState, and consumed by updateAdapter,
 * which scrolls back to it once enough rows are loaded. onCreateView must run before any method
 * that touches scrollListener, mAppBarLayout or mSwipeRefresh.
 */
package com.pritanix.versyplus.fragments.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.PostContentActivity;
import com.pritanix.versyplus.adapters.ScrollableAdapter;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.custom.ControllableAppBarLayout;
import com.pritanix.versyplus.custom.HeightWrappingViewPager;
import com.pritanix.versyplus.custom.InfiniteRecyclerOnScrollListener;
import com.pritanix.versyplus.custom.TextViewRobotoRegular;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.net.FeedNetworkClient;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.MenuUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;

import de.hdodenhof.circleimageview.CircleImageView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserPrivate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public abstract class BaseFeedFragment extends BaseNavigationListFragment implements FeedNetworkClient, AppBarLayout.OnOffsetChangedListener {

    /**
     * Returned by getFragmentClassIdentifier as this fragment's identifier.
     */
    public static final String CLASS_TAG = "BaseFeedFragment";
    
    /**
     * Set to true by onActivityResult when the post-content screen returns RESULT_OK; this class
     * never clears it.
     */
    protected boolean hasPostedContent;
    protected boolean isFetching;
    /**
     * Passed as the first argument of fetchFeedDataFromCache whenever the scroll listener loads
     * the next or previous page.
     */
    protected String userId;

    protected FloatingActionButton mAddContent;
    protected FeedInfiniteRecyclerOnScrollListener scrollListener;

    protected TextView mNoFeedTitle, mNoFeedMessage;
    protected TextView mDownloadingText;
    protected RelativeLayout mDownloadingLayout;
    protected LinearLayout mUpdatesLayout;
    protected RelativeLayout mNoStreamLayout;

    protected ControllableAppBarLayout mAppBarLayout;
    protected CollapsingToolbarLayout mCollapsingToolBarLayout;
    protected CoordinatorLayout mCoordinatorLayout;

    /**
     * Shared singleton taken once per fragment instance at construction.
     */
    protected NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();

    /**
     * Sequence value of the item the restored location starts at; handleNoNetworkConnection only
     * reports a network error while this is still the feed's starting sequence.
     */
    protected long start = ModelUtils.FEED_SEQ_START;
    /**
     * position is the adapter index, not counting pending entries, to scroll back to once data
     * arrives, with -1 meaning no scroll is pending; offset is the pixel offset handed to
     * scrollToPositionWithOffset alongside it.
     */
    protected int position = -1, offset = 0;
    /**
     * Copy of position as restored in onCreate; unlike position it is not reset by updateAdapter,
     * so isScrolledToTop can still use it when the list has no visible rows.
     */
    protected long origPosition = -1l;

    /**
     * Read throughout but never assigned in this class, so a subclass has to set it before the
     * list scrolls or updateAdapter runs.
     */
    protected ScrollableAdapter mFeedAdapter;

    /**
     * Page size: it sets the scroll listener's window, the full-window test and load thresholds in
     * updateAdapter, and the modulus in getAdjustedPosition.
     */
    protected abstract int getMaxResults();

    /**
     * The header views declared below are bound in onCreateView; filling them from the user models
     * is left to this hook.
     */
    protected abstract void initUserCoverArea(IUserPrivate userPrivate, IFeedUser user);
    
    // Header section
    protected ImageView mCoverIcon;
    protected ImageView mCoverImage;
    protected CircleImageView mProfileImage;
    protected LinearLayout mProfileActionButton;
    protected TextViewRobotoRegular mProfileActionButtonTextView;
    protected TextView mUserName, mUserDesc, mWebsite, mLocation;

    /**
     * Pager pages are not inflated: each one is a view that already exists in the activity's
     * layout and is looked up by id, and the activity is held weakly so the adapter does not keep
     * it alive.
     */
    private class BaseFeedViewPagerAdapter extends PagerAdapter {

        private WeakReference<Activity> mActivityWeakRef;

        BaseFeedViewPagerAdapter(Activity activity) {
            mActivityWeakRef = new WeakReference<Activity>(activity);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only positions 0 and 1 occur because getCount returns 2; any other index would leave
            // the id at 0.
            int id = 0;

            switch(position) {
                case 0: id = R.id.profile_view_base_feed; break;
                case 1: id = R.id.location_view_base_feed; break;
            }

            return mActivityWeakRef.get().findViewById(id);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a page matches its key object by
            // identity.
            return view == (View) object;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    protected ImageView mIndicatorOne;
    protected ImageView mIndicatorTwo;
    protected HeightWrappingViewPager mViewPager;
    protected LinearLayout mIndicatorLayout;

    /**
     * Final so every subclass hands the base list class the same adapter that the scroll listener
     * and updateAdapter use.
     */
    @Override
    public final RecyclerView.Adapter getListAdapter() {
        return (RecyclerView.Adapter) mFeedAdapter;
    }

    /**
     * Decides whether the feed is at its first row, falling back to the restored location when the
     * layout manager cannot tell.
     */
    protected boolean isScrolledToTop() {
        int firstItemPos = mLinearLayoutManager.findFirstVisibleItemPosition();
        L.d("App-Versy", "BaseFeedFragment.isScrolledToTop - first visible item pos: " + firstItemPos);
        boolean scrolledToTop;
        // LinearLayoutManager reports -1 when no row is visible, for example before the first
        // layout pass; a restored origPosition of 0 or -1 then counts as the top and anything
        // larger does not.
        if (firstItemPos == -1) {
            if (origPosition <= 0) {
                L.d("App-Versy", "BaseFeedFragment.isScrolledToTop - origPosition <= 0, consider as scrolled to top");
                scrolledToTop = true;
            } else {
                L.d("App-Versy", "BaseFeedFragment.isScrolledToTop - origPosition == " + origPosition + ", not scrolled to top");
                scrolledToTop = false;
            }
        } else if (firstItemPos == 0) {
            scrolledToTop = true;
        } else {
            scrolledToTop = false;
        }
        return scrolledToTop;
    }

    /**
     * Saved state wins over fragment arguments, and each of the three keys falls back to its own
     * default on its own; for example a bundle with only "position" = 7 gives start
     * FEED_SEQ_START, position 7 and offset 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            start = savedInstanceState.containsKey("start") ? savedInstanceState.getLong("start") : ModelUtils.FEED_SEQ_START;
            position = savedInstanceState.containsKey("position") ? savedInstanceState.getInt("position") : -1;
            offset = savedInstanceState.containsKey("offset") ? savedInstanceState.getInt("offset") : 0;
        } else {
            Bundle args = getArguments();
            if (args != null) {
                start = args.containsKey("start") ? args.getLong("start") : ModelUtils.FEED_SEQ_START;
                position = args.containsKey("position") ? args.getInt("position") : -1;
                offset = args.containsKey("offset") ? args.getInt("offset") : 0;
            }
        }
        // Taken after both branches, so with no saved state and no arguments origPosition stays at
        // -1.
        origPosition = position;
        L.i("App-Versy", "BaseFeedFragment.onCreate - position: " + position + ", origPosition: " + origPosition);
    }

    /**
     * Builds a navigation Location for this class from the scroll listener's view of the first
     * visible real item; this needs onCreateView to have created scrollListener.
     */
    @Override
    public NavigationHelper.Location getCurrentLocation() {
        long start;
        NavigationHelper.Location location = new NavigationHelper.Location(getClass());

        // A start of 0 is stored as FEED_SEQ_START, so a location never carries a zero start.
        start = scrollListener.getAdjustedStart();
        if (start == 0)
            start = ModelUtils.FEED_SEQ_START;

        location.setStart(start);
        location.setPosition(scrollListener.getAdjustedPosition());
        location.setOffset(scrollListener.getAdjustedOffset());
        L.i("App-Versy", "BaseFeedFragment.getCurrentLocation - location: " + location);
        return location;
    }

    /**
     * The argument is ignored: it always clears the stored location for this fragment's own class
     * back to the same defaults the fields start with.
     */
    @Override
    public void resetForFragmentClass(String fragClass) {
        NavigationHelper.getInstance().resetForFragmentClass(getClass(), ModelUtils.FEED_SEQ_START, -1, 0);
    }

    /**
     * Clears the in-memory restore target and the stored navigation location before fetching, so
     * the arriving head data is not scrolled to an old position.
     */
    @Override
    public void resetFetchHeadFromServer(boolean isSwipeRefresh) {
        // Reset start position
        start = ModelUtils.FEED_SEQ_START;
        position = -1;
        offset = 0;
        resetForFragmentClass(null);
        // Fetches from the network with no user id, the starting sequence and FEED_NO_SEQ; the
        // swipe flag is passed through so handleNoNetworkConnection can stop the spinner.
        fetchFeedDataFromNetwork(null, ModelUtils.FEED_SEQ_START, ModelUtils.FEED_NO_SEQ, isSwipeRefresh);
    }

    /**
     * Writes the same three keys onCreate reads; if the view was never created nothing is written
     * and onCreate falls back to its defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (scrollListener != null) {
            outState.putLong("start", scrollListener.getAdjustedStart());
            outState.putInt("position", scrollListener.getAdjustedPosition());
            outState.putInt("offset", scrollListener.getAdjustedOffset());
        }
    }

    /**
     * Order matters here: the layout manager has to exist before the scroll listener is built
     * around it, and getMaxResults is called during view creation, so a subclass must already be
     * able to answer it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_feed, container, false);

        mCollapsingToolBarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title means the collapsing toolbar's title only shows once the
        // header is collapsed.
        mCollapsingToolBarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        mCoordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);

        mUpdatesLayout = (LinearLayout) view.findViewById(R.id.news_updates);
        mUpdatesLayout.setVisibility(View.GONE);
        mNoFeedTitle = (TextView) view.findViewById(R.id.no_stream_title);
        mNoFeedMessage = (TextView) view.findViewById(R.id.no_stream_message);
        mProfileImage = (CircleImageView) view.findViewById(R.id.circleView);
        mCoverImage = (ImageView) view.findViewById(R.id.coverImage);

        mUserName = (TextView) view.findViewById(R.id.user_name);
        mUserDesc= (TextView) view.findViewById(R.id.user_blurb);
        mWebsite = (TextView) view.findViewById(R.id.web_site);
        mLocation = (TextView) view.findViewById(R.id.location);

        mUserName.setTypeface(Utils.RobotoRegular(getActivity()));
        mUserDesc.setTypeface(Utils.RobotoRegular(getActivity()));
        mWebsite.setTypeface(Utils.RobotoRegular(getActivity()));
        mLocation.setTypeface(Utils.RobotoRegular(getActivity()));

        // Opens the website field's text as a link only when MenuUtils.isWebsite accepts it.
        mWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebsite.getText().toString() != null){
                String url = mWebsite.getText().toString();
                if (MenuUtils.isWebsite(url)){
                    MenuUtils.launchURLIntent(getActivity(), mWebsite.getText().toString());
                    }
                }
            }
        });

        mCoverIcon = (ImageView) view.findViewById(R.id.edit_profile);

        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mMainActivity = (MainActivity) getActivity();

        // Hides the keyboard
        View v = getActivity().getCurrentFocus();
        // There may be no focused view, for example when no text field has focus, so the keyboard
        // is hidden only when one exists.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // The listener set on this layout resets autoplay and re-fetches the feed head from the
        // network.
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.base_feed_swipe_to_refresh);
        // Specify the progress circle colors
        mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
        // When swipe begins
        mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());

        mAppBarLayout = (ControllableAppBarLayout) view.findViewById(R.id.app_bar_layout);
        mDownloadingLayout = (RelativeLayout) view.findViewById(R.id.download_layout_root);
        mDownloadingText = (TextView) view.findViewById(R.id.download_progress_text);
        // mList and mLinearLayoutManager are inherited fields; isScrolledToTop and updateAdapter
        // work through the layout manager created here.
        mList = (RecyclerView) view.findViewById(R.id.feed_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);

        mAddContent = (FloatingActionButton) view.findViewById(R.id.upload_content);
        mAddContent.setSize(FloatingActionButton.SIZE_NORMAL);
        mAddContent.setStrokeVisible(true);
        // The listener holds the fragment weakly, so a click after the fragment is gone does
        // nothing.
        AddContentListenerImpl addContentListener = new AddContentListenerImpl(this);
        mAddContent.setOnClickListener(addContentListener);

        // Built with the same layout manager as the list; it drives paging and also supplies the
        // values saved for the current location.
        scrollListener = new FeedInfiniteRecyclerOnScrollListener(mLinearLayoutManager, getMaxResults(), this);
        mList.setOnScrollListener(scrollListener);

        mNoStreamLayout = (RelativeLayout) view.findViewById(R.id.no_stream_layout);

        Utils.hideKeyboard(view, getActivity().getApplicationContext());

        // Done last because the pager adapter looks its pages up in the activity's view tree.
        initViewPager(view);

        return view;
    }

    /**
     * Sets up the two-page header pager, its dot indicators and the profile action button; page 0
     * starts as the selected dot.
     */
    private void initViewPager(View view) {
        mViewPager = (HeightWrappingViewPager) view.findViewById(R.id.viewPager_base_feed);
        mViewPager.setAdapter(new BaseFeedViewPagerAdapter(getActivity()));
        mIndicatorOne = (ImageView) view.findViewById(R.id.imageView_indicator_one_base_feed);
        mIndicatorTwo = (ImageView) view.findViewById(R.id.imageView_indicator_two_base_feed);

        mIndicatorOne.setBackgroundResource(R.drawable.solid_circle_shape);
        mIndicatorTwo.setBackgroundResource(R.drawable.outline_circle_shape);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The solid dot follows the selected page and the other dot is outlined.
                switch (position) {
                    case 0:
                        mIndicatorOne.setBackgroundResource(R.drawable.solid_circle_shape);
                        mIndicatorTwo.setBackgroundResource(R.drawable.outline_circle_shape);
                        break;

                    case 1:
                        mIndicatorOne.setBackgroundResource(R.drawable.outline_circle_shape);
                        mIndicatorTwo.setBackgroundResource(R.drawable.solid_circle_shape);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Swap between viewpager pages when clicking the indicator rings
        mIndicatorLayout = (LinearLayout) view.findViewById(R.id.base_feed_indicator_wrapper);
        mIndicatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two pages only, so a tap on the indicator row always flips to the other page
                // with animation.
                if (mViewPager.getCurrentItem() == 0)
                    mViewPager.setCurrentItem(1, true);
                else
                    mViewPager.setCurrentItem(0, true);
            }
        });

        mProfileActionButton = (LinearLayout) view.findViewById(R.id.linearLayout_direct_message_or_communities);
        // The label is searched for inside the action button rather than in the whole view.
        mProfileActionButtonTextView = (TextViewRobotoRegular) mProfileActionButton.findViewById(R.id.textView_direct_message_or_communities);
    }

    /**
     * Static with a weak reference, so the click listener never keeps a destroyed fragment alive;
     * it does nothing if the fragment or its activity is gone or finishing.
     */
    private static final class AddContentListenerImpl implements View.OnClickListener {
        private final WeakReference<BaseFeedFragment> fragmentWeakRef;

        private AddContentListenerImpl(BaseFeedFragment baseFeedFragment) {
            this.fragmentWeakRef = new WeakReference<BaseFeedFragment>(baseFeedFragment);
        }

        @Override
        public void onClick(View v) {
            BaseFeedFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                MainActivity activity = (MainActivity) fragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity, PostContentActivity.class);
                    // Started from the fragment rather than the activity so the result comes back
                    // to this fragment's onActivityResult.
                    fragment.startActivityForResult(intent, VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        }
    }

    /**
     * Connects the generic infinite-scroll listener to this fragment; each method re-reads the
     * weak reference and returns a neutral value when the fragment has been collected.
     */
    protected static final class FeedInfiniteRecyclerOnScrollListener extends InfiniteRecyclerOnScrollListener {

        private WeakReference<BaseFeedFragment> fragmentWeakRef;

        public FeedInfiniteRecyclerOnScrollListener(LinearLayoutManager layoutManager, int maxResults, BaseFeedFragment fragment) {
            super(layoutManager, maxResults);
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        /**
         * More rows exist below when the last real item's next value is a feed sequence.
         */
        @Override
        public boolean hasNextToLoad() {
            boolean result = false;
            BaseFeedFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                ListItemWrapper lastListItemWrapper = fragment.mFeedAdapter.getAdjustedLastItem();
                if (lastListItemWrapper != null && !ModelUtils.isNotFeedSequence(lastListItemWrapper.getNext())) {
                    result = true;
                }
                L.i("App-Versy", "BaseFeedFragment.FeedInfiniteRecyclerOnScrollListener.hasNextToLoad - result: " + result);
            }
            return result;
        }

        /**
         * Where nothing can be fetched, isLoading is cleared here so the base listener can try
         * again later instead of staying stuck in its loading state.
         */
        @Override
        public void loadNext() {
            BaseFeedFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                isLoading = false;
            } else {
                ListItemWrapper lastListItemWrapper = fragment.mFeedAdapter.getAdjustedLastItem();
                if (lastListItemWrapper == null) {
                    isLoading = false;
                } else {
                    long start = lastListItemWrapper.getStart();
                    long next = lastListItemWrapper.getNext();
                    L.i("App-Versy", "BaseFeedFragment.FeedInfiniteRecyclerOnScrollListener.loadNext - start: " + start + ", next: " + next);
                    // Asks the cache for the page after the last item, passing that item's next
                    // and start values.
                    fragment.fetchFeedDataFromCache(fragment.userId, next, start, true);
                }
            }
        }

        /**
         * Earlier rows exist when the first real item's previous value falls in the valid feed
         * sequence range.
         */
        @Override
        public boolean hasPreviousToLoad() {
            boolean result = false;
            BaseFeedFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                ListItemWrapper firstListItemWrapper = fragment.mFeedAdapter.getAdjustedFirstItem();
                if (firstListItemWrapper != null && ModelUtils.isValidFeedSequenceRange(firstListItemWrapper.getPrevious())) {
                    result = true;
                }
                L.i("App-Versy", "BaseFeedFragment.FeedInfiniteRecyclerOnScrollListener.hasPreviousToLoad - result: " + result);
            }
            return result;
        }

        @Override
        public void loadPrevious() {
            BaseFeedFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                isLoading = false;
            } else {
                ListItemWrapper firstListItemWrapper = fragment.mFeedAdapter.getAdjustedFirstItem();
                if (firstListItemWrapper == null) {
                    isLoading = false;
                } else {
                    long previous = firstListItemWrapper.getPrevious();
                    L.i("App-Versy", "BaseFeedFragment.FeedInfiniteRecyclerOnScrollListener.loadPrevious - previous: " + previous);
                    // Fetches from the first item's previous value with FEED_NO_SEQ as the second
                    // sequence argument.
                    fragment.fetchFeedDataFromCache(fragment.userId, previous, ModelUtils.FEED_NO_SEQ, true);
                }
            }
        }

        /**
         * Returns the start sequence of the first visible real feed item, used for saved state and
         * navigation.
         */
        @Override
        public long getAdjustedStart() {
            long firstVisibleStart;
            BaseFeedFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                firstVisibleStart = ModelUtils.FEED_SEQ_START;
            } else {
                int pendingContent = fragment.mFeedAdapter.getPendingContentCount();
                int firstVisiblePos = getFirstVisibleItemPosition();
                // Pending entries sit at the top of the adapter, so a first visible index inside
                // them is moved to the first real item; with 2 pending and row 0 visible, item 2
                // is used.
                if (firstVisiblePos < pendingContent) {
                    L.i("App-Versy", "BaseFeedFragment.FeedInfiniteRecyclerOnScrollListener.getAdjustedStart - " +
                            "firstVisiblePos: " + firstVisiblePos + ", adjusting to take account of pending content: " + pendingContent);
                    firstVisiblePos = pendingContent;
                }
                ListItemWrapper firstVisibleItemWrapper = fragment.mFeedAdapter.getAbsoluteItem(firstVisiblePos);
                // Falls back to FEED_SEQ_START when the item is missing or still a pending entry.
                if (firstVisibleItemWrapper != null && !(firstVisibleItemWrapper instanceof PendingIFeedEntryWrapper)) {
                    firstVisibleStart = firstVisibleItemWrapper.getStart();
                    L.i("App-Versy", "BaseFeedFragment.FeedInfiniteRecyclerOnScrollListener.getAdjustedStart - " +
                            "firstVisiblePos: " + firstVisiblePos + ", firstVisibleStart: " + firstVisibleStart);
                } else {
                    firstVisibleStart = ModelUtils.FEED_SEQ_START;
                }
            }
            return firstVisibleStart;
        }

        /**
         * Returns the first visible position without pending entries, reduced modulo the page
         * size.
         */
        @Override
        public int getAdjustedPosition() {
            int adjustedPos;
            BaseFeedFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                adjustedPos = 0;
            } else {
                int firstVisiblePos = getFirstVisibleItemPosition();
                firstVisiblePos -= fragment.mFeedAdapter.getPendingContentCount();
                // For example with row 27 first visible, 2 pending entries and maxResults 20, this
                // gives 25 % 20 = 5.
                adjustedPos = firstVisiblePos % maxResults;
                L.i("App-Versy", "BaseFeedFragment.FeedInfiniteRecyclerOnScrollListener.getAdjustedPosition - " +
                        "firstVisiblePos: " + firstVisiblePos + ", adjustedPos: " + adjustedPos);
            }
            return adjustedPos;
        }
    }

    /**
     * Final so the post-content result is always handled here; only a RESULT_OK reply to this
     * fragment's request id marks content as posted.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            L.i("App-Versy", "BaseFeedFragment.onActivityResult - returned from post content activity");
            hasPostedContent = true;
            if (data != null) {
                handleNewCommunityFromPostContent(data.getExtras());
            }
        }
    }

    /**
     * Adds a batch of entries to the adapter and, if a restore position is pending, either forces
     * more loads until a full window exists or scrolls to it.
     */
    protected final void updateAdapter(List<IFeedEntryWrapper> iFeedEntryWrappers, boolean isAddToHead, Map<String, ICategory> categoryMap) {
        int pendingContent = mFeedAdapter.getPendingContentCount();
        L.i("App-Versy", "BaseFeedFragment.updateAdapter - " +
                "insertBefore: " + isAddToHead +
                ", in position: " + position + ", in offset: " + offset +
                ", pendingContent: " + pendingContent);
        // Inserting at the head shifts every existing row down, so the pending target has to shift
        // by the batch size.
        if (isAddToHead) {
            // need to adjust position and offset as inserting before
            if (position > -1) {
                // For example a target of 3 with 10 new head entries becomes 13; with no pending
                // target, the current adjusted position plus the batch size and the current scroll
                // offset are used instead.
                position += iFeedEntryWrappers.size();
            } else {
                // fallback - if this was a swipe to refresh when scrolled within the feed,
                // then get the first (absolute) visible item position and adjust accordingly
                position = scrollListener.getAdjustedPosition() + iFeedEntryWrappers.size();
                offset = scrollListener.getOffsetY();
            }
            L.i("App-Versy", "BaseFeedFragment.updateAdapter - adjusted as insert before, position: " + position + ", in offset: " + offset);
        }

        // Position is adjusted before the insert because scrollListener reads the rows as they
        // were before the new batch arrived.
        mFeedAdapter.addToDataSet(iFeedEntryWrappers, isAddToHead, categoryMap);

        boolean doScrollNow = false;

        // A target below the first row, or with any pixel offset, collapses the header so the
        // restored rows are not pushed down by it.
        if (position > 0 || offset != 0) {
            mAppBarLayout.collapseToolbar();
        }

        if (position > -1) {
            // Counts only real entries; a window of at most maxResults is not yet big enough to
            // scroll safely within.
            if (mFeedAdapter.size() - pendingContent <= getMaxResults()) {
                // not a proper window of data yet - keeping forcing loads of next/previous till it is
                int visibleThreshold = getMaxResults() / 4;
                // The threshold is a quarter of the page with integer division; with maxResults 20
                // it is 5, so in a 20-row adapter a target of 15 or more loads the next page and 5
                // or less loads the previous one.
                if (position >= mFeedAdapter.size() - visibleThreshold) {
                    L.i("App-Versy", "BaseFeedFragment.updateAdapter - try to force load next...");
                    if (scrollListener.hasNextToLoad()) {
                        // will try recursively until (in theory) we have a proper window to do scroll
                        scrollListener.loadNext();
                    } else {
                        doScrollNow = true;
                    }
                } else if (position <= visibleThreshold) {
                    L.i("App-Versy", "BaseFeedFragment.updateAdapter - try to force load previous...");
                    if (scrollListener.hasPreviousToLoad()) {
                        // will try recursively until (in theory) we have a proper window to do scroll
                        scrollListener.loadPrevious();
                    } else {
                        doScrollNow = true;
                    }
                } else {
                    // fallback
                    doScrollNow = true;
                }
            } else {
                // we have a proper window so go ahead and do the scroll
                doScrollNow = true;
            }
            // Only here is the pending target consumed; a forced load leaves it set so the next
            // updateAdapter call checks it again.
            if (doScrollNow) {
                // add pendingContent onto position to take account of any scroll position offset
                // from the top introduced by the pending content...
                int adjustedPos = position + pendingContent;
                L.i("App-Versy", "BaseFeedFragment.updateAdapter - do scroll to position: " +
                        position + ", pendingContent: " + pendingContent + ", adjustedPos: " + adjustedPos + ", offset: " + offset);
                // With position 4 and 2 pending entries this scrolls to adapter row 6.
                mLinearLayoutManager.scrollToPositionWithOffset(adjustedPos, offset);
                // reset
                position = -1;
                // Cleared so later batches do not jump back to the same spot.
                offset = 0;
            }
        }
    }

    /**
     * The offset listener is added here and removed in onPause, so it is registered only while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        addAutoPlayMediaScrollListener();
        mAppBarLayout.addOnOffsetChangedListener(BaseFeedFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAppBarLayout.removeOnOffsetChangedListener(BaseFeedFragment.this);
    }
    /**
     * Pull-to-refresh is allowed only while the app bar is fully expanded, that is at vertical
     * offset 0; any collapse turns it off.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0)
            mSwipeRefresh.setEnabled(true);
        else
            mSwipeRefresh.setEnabled(false);
    }

    /**
     * Releases the cover image's Glide request and bitmap once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCoverImage != null) {
            GlideUtils.clear(mCoverImage);
            GlideUtils.recycleBitmap(mCoverImage);
        }
    }

    /**
     * Reports a failed fetch: the user is told only when the feed is at its starting sequence, by
     * snackbar if the fragment is visible or a toast if it is merely added.
     */
    protected final void handleNoNetworkConnection(boolean isSwipeToRefresh) {
        if (ModelUtils.isFeedSequenceStart(start)) {
            // display network error
            if (isVisible()) {
                displayNoNetworkSnackBar(getView());
            } else if (isAdded()) {
                displayNoNetworkToast(getView());
            }
        }
        if (isSwipeToRefresh) {
            mSwipeRefresh.setRefreshing(false);
        }
        // Lets the scroll listener leave its loading state so paging can be tried again.
        scrollListener.onError();
    }

    /**
     * Each refresh clears the flag that records autoplay of the first item, then clears the
     * restore state and fetches the head from the network.
     */
    protected final SwipeRefreshLayout.OnRefreshListener getSwipeRefreshLayoutListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setHandledFirstItemAutoPlayMedia(false);
                resetFetchHeadFromServer(true);
            }
        };
    }

    /**
     * Returns the same tag for every subclass unless a subclass overrides it.
     */
    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }
}

/*
 * Shows the signed-in user's own broadcast feed with a profile cover area, and merges in posts
 * that are still waiting to publish. Pages are read from the local cache first and fetched from
 * the network only when the cache has nothing usable; both paths wrap each item with the page's
 * start, previous and next sequences and pass the list to the inherited updateAdapter. A network
 * result arrives on a static listener that holds the fragment weakly, so a late reply after the
 * fragment is gone is dropped. Content polling and the pending-content listener are attached in
 * onStart and detached in onStop. Polling reports new posts either by refreshing at once or by
 * showing a new-posts banner.
 */
package com.pritanix.versyplus.fragments.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.SettingsActivity;
import com.pritanix.versyplus.adapters.scrollable.PolyRootHolderAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.content.feed.CachedLocalIUserFeedPage;
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedListener;
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedManager;
import com.pritanix.versyplus.common.type.polling.ContentPollingListener;
import com.pritanix.versyplus.common.type.publish.PendingContentListener;
import com.pritanix.versyplus.common.type.publish.PendingContentManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.polling.MasterPollingManager;
import com.pritanix.versyplus.polling.content.ContentPollingManager;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.IUserPrivate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Feed fragment for the current user's own posts; it receives pending-post changes through
 * onPendingContentUpdated while registered in onStart.
 */
public final class MyFeedFragment extends BaseFeedFragment implements PendingContentListener {

    public static final String CLASS_TAG = "MyFeedFragment";

    /**
     * Read once, when the class is loaded, from the application's resources, so
     * VersyApplication.instance must already be set by then.
     */
    private static final int MY_BROADCAST_FEED_CACHE_TIMEOUT_MILLIS = VersyApplication.instance
            .getResources()
            .getInteger(R.integer.my_broadcast_feed_cache_timeout_millis);
    /**
     * Page size used for both head and paged requests through getMaxResults.
     */
    private static final int MY_BROADCAST_FEED_MAX_RESULTS = VersyApplication.instance
            .getResources()
            .getInteger(R.integer.my_broadcast_feed_max_results);

    /**
     * Each manager is looked up from its singleton when the fragment instance is created, not on
     * each call.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private MyBroadcastFeedManager myBroadcastFeedManager = serviceManager.getMyBroadcastFeedManager();
    private DeltaManager deltaManager = serviceManager.getDeltaManager();
    private PendingContentManager pendingContentManager = serviceManager.getPendingContentManager();
    private ContentPollingManager contentPollingManager = MasterPollingManager.getInstance().getContentPollingManager();
    /**
     * Built in onViewCreated and kept in this field; the polling manager gets it in onStart and
     * drops it in onStop.
     */
    private ContentPollingListener contentPollingListener;
    /**
     * Set in onViewCreated and used as the polling key by every polling call in this class.
     */
    private String myUserId;
    /**
     * Opens the user's category screen; it casts the host to MainActivity, so this fragment must
     * be hosted there.
     */
    private View.OnClickListener myCategoriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).replaceWithMyCategoriesFragment(true);
        }
    };

    /**
     * Default entry: feed start sequence, position -1 and offset 0, the same values
     * getDefaultLocation uses.
     */
    public static MyFeedFragment newInstance() {
        return newInstance(ModelUtils.FEED_SEQ_START, -1, 0);
    }
    /**
     * Stores the three values in the arguments bundle under the keys "start", "position" and
     * "offset".
     */
    public static MyFeedFragment newInstance(long start, int position, int offset) {
        MyFeedFragment fragment = new MyFeedFragment();
        Bundle args = new Bundle();
        args.putLong("start", start);
        args.putInt("position", position);
        args.putInt("offset", offset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Navigation entry that matches newInstance() with no arguments, so both ways of opening the
     * feed start at the head.
     */
    public static NavigationHelper.Location getDefaultLocation() {
        NavigationHelper.Location location = new NavigationHelper.Location(MyFeedFragment.class);
        location.setStart(ModelUtils.FEED_SEQ_START);
        location.setPosition(-1);
        location.setOffset(0);
        return location;
    }

    /**
     * Supplies this feed's page size from resources in place of the inherited value.
     */
    @Override
    protected int getMaxResults() {
        return MY_BROADCAST_FEED_MAX_RESULTS;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initialize the feedAdapter and the list
        mFeedAdapter = new PolyRootHolderAdapter(this, new ArrayList<>(), new HashMap<>());
        // The toolbar title is the user's display name, cut to
        // VersyConstants.ACTIONBAR_MAX_CHARACTERS by Utils.setWordCutOffPoint. It is set only when
        // a toolbar listener is present.
        IUserPrivate userPrivate = UserHelper.getInstance().getUser();
        IToolBarListener toolBarListener = getToolBarListener();
        if (toolBarListener != null) {
            toolBarListener.setToolBarTitle(Utils.setWordCutOffPoint(userPrivate.getDisplayName(), VersyConstants.ACTIONBAR_MAX_CHARACTERS));
        }
        // The field is declared with a wider type, so it is cast back to the concrete adapter that
        // the list needs.
        mList.setAdapter((PolyRootHolderAdapter) mFeedAdapter);

        // The loading overlay starts hidden; fetchFeedDataFromNetwork shows it only when a
        // non-refresh request goes out.
        mDownloadingLayout.setVisibility(View.GONE);
        mNoFeedTitle.setText(getActivity().getString(R.string.no_stream_title));

        // Tapping the cover icon opens settings through a listener that holds this fragment only
        // weakly.
        mCoverIcon.setOnClickListener(new SettingsListenerImpl(this));

        // Any failure here is only logged, so the rest of the view setup still runs.
        try {
            // purge expired pending posts and clear the cached My Broadcast feed
            if (start == ModelUtils.FEED_NO_SEQ) {
                // Runs only when start is FEED_NO_SEQ. When any expired pending post was purged,
                // the inherited reset runs and the whole cached broadcast feed is deleted, so the
                // cache read below misses and loads from the network.
                if (pendingContentManager.purgeExpiredPendingItemsMyFeed()) {
                    try {
                        resetForFragmentClass(null);
                        int count = myBroadcastFeedManager.deleteMyBroadcastFeed();
                        L.i("App-Versy", "MyFeedFragment.onViewCreated - purged my broadcast feed from cache, count: " + count);
                    } catch (DatabaseException de) {
                        L.e("App-Versy", "MyFeedFragment.onViewCreated - an error occurred purging my broadcast feed from cache", de);
                    }
                }
            }
        } catch (Exception e) {
            L.e("App-Versy", "MyFeedFragment.onViewCreated - an error occurred", e);
        }

        // Tapping the new-posts banner hides it and reloads the head as a refresh, so the swipe
        // spinner is used and not the full loading overlay.
        mUpdatesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("App-Versy", "UserFeedFragment.onViewCreated - pressed new posts");
                mUpdatesLayout.setVisibility(View.GONE);
                resetFetchHeadFromServer(true);
            }
        });

        // Draws any pending posts into the new adapter before the cached feed is loaded.
        replacePendingContent();

        // keep a hard reference so the listener is not garbage collected
        contentPollingListener = new ContentPollingListenerImpl(this);

        // Polling is keyed by this id from here on. The content-view event is sent only in
        // non-debug builds and is tagged with the id and display name.
        myUserId = UserHelper.getInstance().getId();
        if (!VersyApplicationUtils.isDebugBuild()) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentType("MyFeed")
                    .putContentId(myUserId)
                    .putContentName("[M] " + UserHelper.getInstance().getUser().getDisplayName()));
        }

        // load from the cache first, falling back to the network if nothing is cached
        fetchFeedDataFromCache(null, start, ModelUtils.FEED_NO_SEQ, true);

        // The profile action button is relabelled for this feed and opens the category screen.
        mProfileActionButtonTextView.setText(getString(R.string.profile_edit_communities));
        mProfileActionButton.setOnClickListener(myCategoriesClickListener);
    }

    /**
     * Puts the pending-post list into the adapter. When there are pending items, it scrolls to the
     * head if content was just posted or the list is already at the top, clears hasPostedContent
     * and restarts polling. Otherwise it removes every pending row. Exceptions are logged and
     * swallowed.
     */
    private void replacePendingContent() {
        try {
            if (pendingContentManager.hasPendingItemsMyFeed()) {
                List<PendingIFeedEntryWrapper> pendingItems = pendingContentManager.getPendingItemsMyFeed();
                mFeedAdapter.replacePendingContent(pendingItems);
                if (hasPostedContent || isScrolledToTop()) {
                    scrollToHead();
                    hasPostedContent = false;
                }
                contentPollingManager.restartPolling(myUserId);
            } else {
                mFeedAdapter.removeAllPendingContent();
            }
            // The empty-feed layout is shown only when the adapter is empty and no fetch is
            // running, so it does not flash while the first page is still loading.
            if (mFeedAdapter.size() == 0 && !isFetching) {
                mNoStreamLayout.setVisibility(View.VISIBLE);
            } else {
                mNoStreamLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            L.e("App-Versy", "MyFeedFragment.replacePendingContent - an error occurred", e);
        }
    }

    /**
     * Called by the pending-content manager while this fragment is registered; it redraws pending
     * rows from the manager and ignores the passed list apart from logging it.
     */
    @Override
    public void onPendingContentUpdated(String taskId, List<PendingIFeedEntryWrapper> pendingIFeedEntryWrapperList) {
        L.d("App-Versy", "MyFeedFragment.onPendingContentUpdated - taskId: " + taskId + ", pendingIFeedEntryWrapperList: " + pendingIFeedEntryWrapperList);
        replacePendingContent();
    }

    /**
     * Registers the polling listener before polling starts, so the first poll result has a
     * receiver.
     */
    @Override
    public void onStart() {
        super.onStart();

        contentPollingManager.registerListener(myUserId, contentPollingListener);
        contentPollingManager.startPolling(myUserId, false);

        pendingContentManager.addPendingContentListenerMyFeed(this);
        // Redraws pending content on each start, which picks up changes made while the fragment
        // was stopped and not listening.
        replacePendingContent();
    }

    /**
     * Refreshes the cover area from the cached user each time the fragment resumes, so profile
     * edits made elsewhere show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        initUserCoverArea(UserHelper.getInstance().getUser(), null);
        resetAutoPlayScrollTrigger();
    }

    /**
     * Undoes onStart in reverse: polling stops and its listener is removed, then the
     * pending-content listener is detached.
     */
    @Override
    public void onStop() {
        super.onStop();

        contentPollingManager.stopPolling(myUserId);
        contentPollingManager.unregisterListener(myUserId);

        pendingContentManager.removePendingContentListenerMyFeed();
    }
    
    /**
     * Fills the cover area only from the private user; the feed user argument is not read. Callers
     * that pass a null user, as the feed-page paths do, change nothing, and nothing happens when
     * the fragment is not added.
     */
    @Override
    protected void initUserCoverArea(IUserPrivate user, IFeedUser iFeedUser) {
        if (isAdded() && user != null) {
            mUserName.setText(user.getDisplayName());
            mUserDesc.setText(user.getDescription());
            
            // A missing website or location is shown as fixed placeholder text rather than left
            // blank.
            if (user.getWebSite() != null) {
                mWebsite.setText(user.getWebSite());
            } else {
                mWebsite.setText("No Website Added");
            }
            
            if (user.getLocation() != null) {
                mLocation.setText(user.getLocation());
            } else {
                mLocation.setText("No Location Added");
            }

            IMedia profileIMedia = ModelUtils.getAvatar(user);
            // Images load only when media exists with a non-empty URL; otherwise the view keeps
            // whatever it already shows.
            if (profileIMedia != null) {
                if (!TextUtils.isEmpty(profileIMedia.getMediaUrl())) {
                    GlideUtils.loadIconImage(this, mProfileImage, profileIMedia, R.drawable.avatar_generic_lrg);
                }
            }
            IMedia backgroundIMedia = ModelUtils.getBackground(user);
            if (backgroundIMedia != null) {
                if (!TextUtils.isEmpty(backgroundIMedia.getMediaUrl())) {
                    GlideUtils.loadCoverImage(this, mCoverImage, backgroundIMedia, R.drawable.profile_bg);
                }
            }
            mCollapsingToolBarLayout.setTitle(user.getDisplayName());
        }

    }

    /**
     * Loads one page from the local cache. The start sequence decides between the cached head page
     * and the page stored for that start. The network fallback runs only when useNetworkFallback
     * is true and no usable cached page was applied. parentId is not used.
     */
    @Override
    public void fetchFeedDataFromCache(String parentId, long start, long previous, boolean useNetworkFallback) {
        L.i("App-Versy", "MyFeedFragment.fetchFeedDataFromCache - start: req.start: " + start + ", req.previous: " + previous);

        boolean fetchFromNetwork = useNetworkFallback;

        try {
            CachedLocalIUserFeedPage cachedLocalIUserFeedPage = null;
            if (ModelUtils.isFeedSequenceStart(start)) {
                cachedLocalIUserFeedPage = myBroadcastFeedManager.getCachedHeadMyBroadcastFeed();
            } else {
                cachedLocalIUserFeedPage = myBroadcastFeedManager.getCachedMyBroadcastFeed(start);
            }
            // A page counts as usable only when both the cached wrapper and its inner feed page
            // are present. Otherwise, or after a DatabaseException, fetchFromNetwork keeps the
            // caller's value.
            if (cachedLocalIUserFeedPage != null) {
                LocalIUserFeedPage localIUserFeedPage = cachedLocalIUserFeedPage.getLocalIUserFeedPage();
                IUserFeedPage iUserFeedPage = localIUserFeedPage != null ? localIUserFeedPage.getIUserFeedPage() : null;
                if (localIUserFeedPage != null && iUserFeedPage != null) {
                    L.i("App-Versy", "MyFeedFragment.fetchFeedDataFromCache - result: localIUserFeedPage.getStart(): " + localIUserFeedPage.getStart() + ", localIUserFeedPage.getNext(): " + localIUserFeedPage.getNext() + ", localIUserFeedPage.getPrevious(): " + localIUserFeedPage.getPrevious());

                    initUserCoverArea(null, iUserFeedPage.getUltimateParent());

                    // The adapter size is checked before this page is added, so an empty page
                    // still shows the empty layout when nothing else, pending rows included, is
                    // listed.
                    if (mFeedAdapter.size() == 0 && iUserFeedPage.getContent().isEmpty()) {
                        mNoStreamLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoStreamLayout.setVisibility(View.GONE);
                    }

                    // This runs before the page's items are added, so the last adapter item is the
                    // one from the earlier page. Its next pointer becomes FEED_NO_SEQ and the
                    // scroll listener is reset.
                    if (iUserFeedPage.getContent().isEmpty()) {
                        // if we receive a page back that is empty we want to reset "next"
                        IFeedEntryWrapper iFeedEntryWrapper = (IFeedEntryWrapper) mFeedAdapter.getAdjustedLastItem();
                        if (iFeedEntryWrapper != null) {
                            iFeedEntryWrapper.resetNextToNoSeq(ModelUtils.FEED_NO_SEQ);
                        }
                        scrollListener.reset();
                    }

                    // Every item carries its page's start, previous and next sequences, plus
                    // whether the delta manager has it marked hidden.
                    List<IFeedEntryWrapper> wrapperList = new ArrayList<>();
                    for (IUserFeedContent content : iUserFeedPage.getContent()) {
                        wrapperList.add(new IFeedEntryWrapper(
                                localIUserFeedPage.getStart(),
                                localIUserFeedPage.getPrevious(),
                                localIUserFeedPage.getNext(),
                                content,
                                deltaManager.isContentHidden(content.getId())));
                    }
                    // The second argument compares the loaded page's start with the current start
                    // before the next line overwrites it. Swapping those two steps would always
                    // compare the page with itself.
                    updateAdapter(
                            wrapperList,
                            ModelUtils.isFeedFirstBeforeSecond(localIUserFeedPage.getStart(), this.start),
                            ModelUtils.generateCategoryLookupMap(iUserFeedPage.getCategories())
                    );
                    this.start = localIUserFeedPage.getStart();

                    L.i("App-Versy", "MyFeedFragment.fetchFeedDataFromCache - end: this.start: " + this.start);

                    fetchFromNetwork = false;
                }
            }
        } catch (DatabaseException de) {
            L.e("App-Versy", "MyFeedFragment.fetchFeedDataFromCache - an error occurred fetching from cache", de);
        }

        // fetch from network if there is nothing in the cache
        if (fetchFromNetwork) {
            // The network path is always called as a non-refresh, so the loading overlay is used
            // rather than the swipe spinner.
            fetchFeedDataFromNetwork(null, start, previous, false);
        }
    }

    /**
     * Requests one page from the server. The result or error comes back on
     * MyBroadcastFeedListenerImpl, which undoes the loading state set here. Without a network
     * connection it only calls handleNoNetworkConnection.
     */
    @Override
    public void fetchFeedDataFromNetwork(String parentId, long start, long previous, final boolean isRefreshing) {
        L.i("App-Versy", "MyFeedFragment.fetchFeedDataFromNetwork - start: req.start: " + start);

        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", "MyFeedFragment.fetchFeedDataFromNetwork - no network connection");
            handleNoNetworkConnection(isRefreshing);
        } else {

            try {
                // A refresh shows only the swipe spinner. Otherwise the overlay is full-screen
                // when the list is empty and small and centred over existing content. The swipe
                // gesture is disabled and isFetching is set, which also blocks polling-driven
                // refreshes.
                if (isRefreshing) {
                    mSwipeRefresh.setRefreshing(true);
                } else {
                    CoordinatorLayout.LayoutParams layoutParams;
                    if (mFeedAdapter.size() == 0) {
                        layoutParams = new CoordinatorLayout.LayoutParams(
                                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                                CoordinatorLayout.LayoutParams.MATCH_PARENT);
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));
                    } else {
                        layoutParams = new CoordinatorLayout.LayoutParams(
                                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                                CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
                    }
                    mDownloadingLayout.setLayoutParams(layoutParams);
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    mSwipeRefresh.setEnabled(false);
                    isFetching = true;
                }

                MyBroadcastFeedListener myBroadcastFeedListener = new MyBroadcastFeedListenerImpl(this, isRefreshing);

                AsyncTaskId asyncTaskId = null;
                // A head request clears this user's polling state, stops polling and hides the
                // banner. Polling is started again by the listener when the page arrives, or on
                // error for a refresh.
                if (ModelUtils.isFeedSequenceStart(start)) {
                    contentPollingManager.clear(myUserId);
                    contentPollingManager.stopPolling(myUserId);
                    mUpdatesLayout.setVisibility(View.GONE);
                    asyncTaskId = myBroadcastFeedManager.getHeadMyBroadcastFeed(
                            myBroadcastFeedListener,
                            getMaxResults());
                } else {
                    asyncTaskId = myBroadcastFeedManager.getMyBroadcastFeed(
                            myBroadcastFeedListener,
                            start,
                            previous,
                            getMaxResults());
                }
                L.d("App-Versy", "MyFeedFragment.fetchFeedDataFromNetwork - asyncTaskId: " + asyncTaskId);
            } catch (Exception e) {
                L.e("App-Versy", "MyFeedFragment.fetchFeedDataFromNetwork - an error occurred fetching from network", e);
                if (isRefreshing) {
                    contentPollingManager.startPolling(myUserId, false);
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    mDownloadingLayout.setVisibility(View.GONE);
                    mSwipeRefresh.setEnabled(true);
                    isFetching = false;
                }
                scrollListener.onError();

                // show an error message
                if (isVisible()) {
                    Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }

    /**
     * Receives the result of one network request. The fragment is held weakly, so the request does
     * not keep it alive, and a reply after it is gone is ignored. isRefreshing is captured per
     * request to choose which loading indicator to undo.
     */
    private static class MyBroadcastFeedListenerImpl implements MyBroadcastFeedListener {

        private final WeakReference<MyFeedFragment> fragmentWeakRef;
        private final boolean isRefreshing;

        private MyBroadcastFeedListenerImpl(MyFeedFragment fragment, boolean isRefreshing) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.isRefreshing = isRefreshing;
        }

        /**
         * Undoes the loading state first, so it clears even when the page is null. A null page or
         * inner page ends the call there, and then polling is not restarted.
         */
        @Override
        public void onMyBroadcastFeedUpdated(AsyncTaskId asyncTaskId, LocalIUserFeedPage localIUserFeedPage) {
            L.d("App-Versy", "MyFeedFragment.MyBroadcastFeedListenerImpl.onMyBroadcastFeedUpdated - asyncTaskId: " + asyncTaskId);

            MyFeedFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {

                if (isRefreshing) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                    fragment.isFetching = false;
                }

                if (localIUserFeedPage != null) {

                    boolean isFetchHead = ModelUtils.isFeedSequenceStart(localIUserFeedPage.getStart());
                    // For a head page, all rows are cleared and the scroll listener is reset
                    // before the new items are added, which drops any earlier pages.
                    if (isFetchHead) {
                        // this is a head refresh so we want to remove the old content (ie. wipes any infinite scrolling)
                        fragment.mFeedAdapter.clearDataSet();
                        fragment.scrollListener.reset();
                    }

                    IUserFeedPage iUserFeedPage = localIUserFeedPage.getIUserFeedPage();
                    if (iUserFeedPage != null) {
                        L.i("App-Versy", "MyFeedFragment.MyBroadcastFeedListenerImpl.onMyBroadcastFeedUpdated - result: localIUserFeedPage.getStart(): " + localIUserFeedPage.getStart() + ", localIUserFeedPage.getNext(): " + localIUserFeedPage.getNext() + ", localIUserFeedPage.getPrevious(): " + localIUserFeedPage.getPrevious());

                        fragment.initUserCoverArea(null, iUserFeedPage.getUltimateParent());

                        try {
                            // Asks the pending manager to drop pending items against the fetched
                            // page, and logs how many it removed. A failure is logged, and the
                            // pending rows are redrawn anyway on the next line.
                            int removedPendingCount = fragment.pendingContentManager.removePendingItemAfterFeedFetch(iUserFeedPage).size();
                            L.d("App-Versy", "MyFeedFragment.MyBroadcastFeedListenerImpl.onMyBroadcastFeedUpdated - removed pending, removedPendingCount: " + removedPendingCount);
                        } catch (Exception e) {
                            L.e("App-Versy", "MyFeedFragment.MyBroadcastFeedListenerImpl.onMyBroadcastFeedUpdated - an error occurred", e);
                        }
                        fragment.replacePendingContent();

                        // This check runs after pending rows are redrawn, so pending posts alone
                        // keep the empty layout hidden.
                        if (fragment.mFeedAdapter.size() == 0 && iUserFeedPage.getContent().isEmpty()) {
                            fragment.mNoStreamLayout.setVisibility(View.VISIBLE);
                        } else {
                            fragment.mNoStreamLayout.setVisibility(View.GONE);
                        }

                        if (iUserFeedPage.getContent().isEmpty()) {
                            // if we receive a page back that is empty we want to reset "next"
                            IFeedEntryWrapper iFeedEntryWrapper = (IFeedEntryWrapper) fragment.mFeedAdapter.getAdjustedLastItem();
                            if (iFeedEntryWrapper != null) {
                                iFeedEntryWrapper.resetNextToNoSeq(ModelUtils.FEED_NO_SEQ);
                            }
                            fragment.scrollListener.reset();
                        }

                        List<IFeedEntryWrapper> wrapperList = new ArrayList<>();
                        for (IUserFeedContent content : iUserFeedPage.getContent()) {
                            wrapperList.add(new IFeedEntryWrapper(
                                    localIUserFeedPage.getStart(),
                                    localIUserFeedPage.getPrevious(),
                                    localIUserFeedPage.getNext(),
                                    content,
                                    fragment.deltaManager.isContentHidden(content.getId())));
                        }
                        // As in the cache path, the start comparison is taken before
                        // fragment.start is replaced with the new page's start.
                        fragment.updateAdapter(
                                wrapperList,
                                ModelUtils.isFeedFirstBeforeSecond(localIUserFeedPage.getStart(), fragment.start),
                                ModelUtils.generateCategoryLookupMap(iUserFeedPage.getCategories())
                        );
                        fragment.start = localIUserFeedPage.getStart();

                        // Polling resumes only after a page has been applied successfully.
                        fragment.contentPollingManager.startPolling(fragment.myUserId, true);

                        L.i("App-Versy", "MyFeedFragment.MyBroadcastFeedListenerImpl.onMyBroadcastFeedUpdated - end: fragment.start: " + fragment.start);
                    }
                }
            }
        }

        /**
         * Polling is restarted only for a refresh; a non-refresh error undoes only the overlay,
         * swipe and fetching state.
         */
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "MyFeedFragment.MyBroadcastFeedListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);

            MyFeedFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                if (isRefreshing) {
                    fragment.contentPollingManager.startPolling(fragment.myUserId, false);
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                    fragment.isFetching = false;
                }

                // let the server error handler deal with the error first
                boolean finish = AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity());
                if (!finish) {
                    fragment.scrollListener.onError();

                    // show an error message
                    if (fragment.isVisible()) {
                        Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Listener that refreshes the feed or shows the new posts indicator when polling
     * reports new content.
     */
    private static class ContentPollingListenerImpl implements ContentPollingListener {

        /**
         * Held weakly; the fragment's own field keeps this listener reachable while the fragment
         * lives.
         */
        private final WeakReference<MyFeedFragment> fragmentWeakRef;

        private ContentPollingListenerImpl(MyFeedFragment fragment) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onContentFeedPolling(boolean hasNewPosts) {
            L.i("App-Versy", "MyFeedFragment.ContentPollingListenerImpl.onContentFeedPolling - hasNewPosts: " + hasNewPosts);

            MyFeedFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {

                // New posts are ignored while a refresh spinner or a fetch is running, because a
                // head load is already in progress. At the top, the head is reloaded at once as a
                // non-refresh; further down, the banner is shown instead.
                if (hasNewPosts && !fragment.mSwipeRefresh.isRefreshing() && !fragment.isFetching) {

                    if (fragment.isScrolledToTop()) {
                        // if user is already at the top, refresh
                        fragment.resetFetchHeadFromServer(false);
                        fragment.mUpdatesLayout.setVisibility(View.GONE);
                    } else {
                        fragment.mUpdatesLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hides the banner when there are no new posts or a load is already running.
                    fragment.mUpdatesLayout.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Opens settings from the cover icon. It does nothing when the fragment is gone or the
     * activity is null or finishing, and it casts the host to MainActivity.
     */
    private static class SettingsListenerImpl implements View.OnClickListener {

        private final WeakReference<MyFeedFragment> fragmentWeakRef;

        private SettingsListenerImpl(MyFeedFragment myFeedFragment) {
            this.fragmentWeakRef = new WeakReference<>(myFeedFragment);
        }

        @Override
        public void onClick(View v) {

            MyFeedFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                MainActivity activity = (MainActivity) fragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Intent i = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(i);
                    // Uses a slide-in-from-right transition for the settings screen.
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }

        }
    }

}

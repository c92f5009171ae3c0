/*
 * Shows one category's content stream as a page inside a swipeable category pager. The page saves
 * and restores its user category, start and query, and fills its list from cache as soon as its
 * view exists. When the pager selects the page, it either starts polling at once or, after a
 * configured delay on a background thread, resets to the head of the stream and fetches from the
 * network. isSelectedFragment is shared by the delayed task, the network fetch and the tutorial
 * popup, so deselecting during the delay cancels the fetch. isFetching and isToolbarFullyOpened
 * together decide whether swipe-to-refresh is enabled. init must supply the pager and user
 * category before the view is created, because the lifecycle and selection callbacks dereference
 * both.
 */
package com.pritanix.versyplus.fragments.category;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.CategoryContentListener;
import com.pritanix.versyplus.common.type.search.content.CachedLocalSearchContentResults;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.tutorial.TutorialPopup;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.SearchContentResults;

import java.util.HashMap;

public final class SwipeCategoryFragment extends BaseCategoryFragment {

    /**
     * Used as the prefix of every log line here and returned as the fragment class identifier.
     */
    public static final String CLASS_TAG = "SwipeCategoryFragment";
    /**
     * Set only by init. It is told setValid(false) whenever this page's followed categories or
     * posted content change.
     */
    private CategoryViewPagerFragment categoryViewPagerFragment;
    /**
     * Single source for the inherited category, which onViewCreated derives from it. Persisted as
     * JSON in onSaveInstanceState.
     */
    private IUserCategory userCategory;
    protected TextView mDownloadingText;
    /**
     * True from onFragmentSelected until onFragmentDeselected. The delayed background task and
     * initFetchStreamDataFromNetwork read it to abandon work for a page the user has swiped away
     * from.
     */
    private boolean isSelectedFragment;
    private VersyClientConfigHelper versyClientConfigHelper = VersyClientConfigHelper.getInstance();
    /**
     * True only while the app bar's vertical offset is exactly 0, meaning fully expanded.
     */
    private boolean isToolbarFullyOpened;


    /**
     * The framework recreates fragments through this no-argument constructor, so every setup value
     * must travel in the arguments bundle or through init.
     */
    public SwipeCategoryFragment() {
        // this is required, don't remove this
    }


    /**
     * Opens the category at the head of its stream: sequence start, position -1, offset 0 and no
     * properties. These are the same values initResetFetchHeadFromServer and resetForFragmentClass
     * use.
     */
    public static SwipeCategoryFragment newInstance(String categoryId) {
        return newInstance(categoryId, ModelUtils.STREAM_SEQ_START, -1, 0, null);
    }


    /**
     * Packs the category id under "arg" together with the paging values into the arguments bundle,
     * so they survive recreation. properties may be null.
     */
    public static SwipeCategoryFragment newInstance(String categoryId, long start, int position, int offset, HashMap<String, Object> properties) {
        SwipeCategoryFragment fragment = new SwipeCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg", categoryId);
        bundle.putLong("start", start);
        bundle.putInt("position", position);
        bundle.putInt("offset", offset);
        bundle.putSerializable("properties", properties);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Must run after construction and before the view is created. Only userCategory is written to
     * saved state; the pager reference is not.
     */
    public void init(CategoryViewPagerFragment categoryViewPagerFragment, IUserCategory userCategory) {
        this.categoryViewPagerFragment = categoryViewPagerFragment;
        this.userCategory = userCategory;
    }


    /**
     * Does not update this page directly; it only marks the owning pager invalid.
     */
    @Override
    protected void onFollowingCategoryChanged(String categoryId, boolean isAdded) {
        L.d("App-Versy", CLASS_TAG + ".onFollowingCategoryChanged[" + query + "] - categoryId: " + categoryId + ", isAdded: " + isAdded);
        categoryViewPagerFragment.setValid(false);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All three puts share one try block, so a JSON failure on the category also skips saving
        // start and query. The super call still runs either way.
        try {
            outState.putString("iUserCategory", JSONUtils.objectToJSON(userCategory));
            outState.putLong("start", start);
            outState.putString("query", query);
        } catch (JsonProcessingException e) {
            L.e("App-Versy", CLASS_TAG + ".onSaveInstanceState - JsonProcessingException.", e);
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState); // this must be first

        // first check if restoring from previous state
        if(savedInstanceState  != null) {
            // Restore value of members from saved state
            try {
                // A parse failure here leaves start and query unrestored as well, because they
                // follow in the same try block.
                userCategory = JSONUtils.jsonToObject(savedInstanceState.getString("iUserCategory"), IUserCategory.class);
                start = savedInstanceState.getLong("start");
                query = savedInstanceState.getString("query");
            } catch(Exception e) {
                L.e("App-Versy", CLASS_TAG + ".onViewCreated Exception restoring instance state!", e);
            }
        }

        try {
            // The category is rebuilt from userCategory on every view creation, so a restored
            // userCategory also yields a matching category.
            category = ModelUtils.convertToICategory(userCategory);

            L.d("App-Versy", CLASS_TAG + ".onViewCreated[" + query + "] - userCategory: " + userCategory.getId()
                    + ", category: " + category.getId());

            mDownloadingText = (TextView) view.findViewById(R.id.download_progress_text);
            mDownloadingText.setTextColor(getResources().getColor(R.color.black_colour));
            mDownloadingText.setVisibility(View.VISIBLE);

            // Loading from cache at view creation lets a neighbouring page show items before it is
            // selected. onFragmentSelected repeats the load only if the adapter is still empty.
            initCategoryCoverArea(category);
            initFetchStreamDataFromCache();

        } catch(Exception e) {
            // above code should never throw exception, but in case it does handle it!
            L.e("App-Versy", CLASS_TAG + ".onViewCreated - error: " + e.getMessage());
        }
    }


    @Override
    protected void initCategoryCoverArea(ICategory category) {
        super.initCategoryCoverArea(category);
    }


    /**
     * Shows the invite tutorial only on the selected page, and only once the post-button popup has
     * been seen. Posting to mShareLayout defers the check until the view's message queue runs. The
     * check is repeated inside the runnable, so a popup opened meanwhile blocks this one. The
     * preference is cleared before showing, so the tutorial appears at most once.
     */
    private void showInviteTutorialPopup() {
        if(isSelectedFragment && PreferenceUtils.showInviteTutorial() && PreferenceUtils.hasSeenPostButtonPopup()) {
            mShareLayout.post(new Runnable() {
                @Override
                public void run() {
                    if(!TutorialPopup.isShowingPopup && !hasDisplayedInvitePopup) {
                        PreferenceUtils.setShowInviteTutorial(false);
                        TutorialPopup invitePopup = new TutorialPopup(getActivity(), 5, null);
                        invitePopup.showPopup(mShareLayout);
                    }
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        resetAutoPlayScrollTrigger();
    }


    /**
     * Entry point when the pager brings this page on screen.
     */
    public void onFragmentSelected() {
        L.d("App-Versy", CLASS_TAG + ".onFragmentSelected[" + query + "]");

        isSelectedFragment = true;

        showInviteTutorialPopup();

        mNoStreamLayout.setVisibility(View.GONE);

        if(!VersyApplicationUtils.isDebugBuild()) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentType("Category")
                .putContentName("[C] " + userCategory.getDisplayName())
                .putContentId(query));
        }

        // fetch from cache if list is empty
        if(mStreamAdapter.size() == 0) {
            // A page whose view was created before its cache held data gets a second cache attempt
            // here.
            initFetchStreamDataFromCache();
        }

        boolean hasNewContent = userCategoryManager.hasNewContent(userCategory.getId());

        // Two paths. If the list already has items and there is no new content, listeners register
        // and polling starts immediately. Otherwise the page waits and then reloads the head from
        // the server.
        if(!hasNewContent && mStreamAdapter.size() != 0) {
            // no header content to fetch, ready to load now
            categoryPollingManager.registerListener(query, categoryPollingListener);
            pendingContentManager.addPendingContentListenerMyFeed(this);
            categoryPollingManager.startPolling(query, false);
            // Polling is started with false for its second argument; the first listed path ends by
            // replacing pending content instead of fetching.
            replacePendingContent();
        } else {
            // Set before the delay so onOffsetChanged and hideProgress keep swipe-to-refresh
            // disabled while the head reload is pending.
            isFetching = true;

            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    L.d("App-Versy", CLASS_TAG + ".onFragmentSelected[" + query + "] - need to fetch head from " +
                            "server, pause...");
                    showProgress();
                    try {
                        // The delay debounces fast swipes. If the user moves on before it ends,
                        // onFragmentDeselected clears isSelectedFragment and the check below skips
                        // the fetch. An interrupt simply ends the sleep early.
                        Thread.sleep(versyClientConfigHelper.getCategorySwipeDelayMillis());
                    } catch (InterruptedException ignore) { }
                    L.d("App-Versy", CLASS_TAG + ".onFragmentSelected[" + query + "] - need to fetch head from " +
                            "server, pause...done");

                    // Progress was shown before sleeping, so it must be hidden on this early exit
                    // too.
                    if(!isSelectedFragment) {
                        L.d("App-Versy", CLASS_TAG + ".onFragmentSelected[" + query + "] - fragment no longer " +
                                "selected, return");
                        hideProgress();
                    } else {
                        // doInBackground runs off the main thread, so listener registration and
                        // the fetch are handed to the activity's UI thread.
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    categoryPollingManager.registerListener(query, categoryPollingListener);
                                    pendingContentManager.addPendingContentListenerMyFeed(SwipeCategoryFragment.this);
                                    L.d("App-Versy", CLASS_TAG + ".onFragmentSelected[" + query + "] - fetch head from " +
                                            "server...");
                                    initResetFetchHeadFromServer();
                                } catch(Exception e) {
                                    L.e("App-Versy", CLASS_TAG + "onFragmentSelected[" + query + "] - an error occurred: " +
                                            e.getMessage());
                                }
                            }
                        });
                    }

                    return null;
                }
            };

            // Runs on the thread pool rather than AsyncTask's default serial executor, so the
            // sleep does not hold up other serially queued tasks.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        }
    }


    /**
     * Reverses onFragmentSelected. Clearing the flag first makes any pending delayed task or
     * network start give up. The page then stops polling, unregisters its listeners and stops
     * autoplaying media.
     */
    public void onFragmentDeselected() {
        L.d("App-Versy", CLASS_TAG + ".onFragmentDeselected[" + query + "]");

        isSelectedFragment = false;

        if(mBeFirstPopup != null) {
            mBeFirstPopup.cancelToolTip();
        }

        categoryPollingManager.stopPolling(query);
        categoryPollingManager.unregisterListener(query);
        pendingContentManager.removePendingContentListenerMyFeed();
        isFetching = false;
        stopAllAutoPlayMedia();
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is 0 when the bar is fully expanded and negative as it collapses. For
        // example, -120 counts as not fully opened, so refresh is disabled.
        if(i == 0) {
            isToolbarFullyOpened = true;
        } else {
            isToolbarFullyOpened = false;
        }

        // do extra check to make sure not refresh while fetching
        if(isToolbarFullyOpened && !isFetching) {
            mSwipeRefresh.setEnabled(true);
        } else {
            mSwipeRefresh.setEnabled(false);
        }
    }


    /**
     * Looks up the head cache when start is the sequence start, otherwise the cache at start. A
     * lookup exception is logged and treated as no cache.
     */
    private void initFetchStreamDataFromCache() {
        CachedLocalSearchContentResults cachedResults = null;

        try {
            if(ModelUtils.isStreamSequenceStart(start)) {
                cachedResults = categoryContentManager.getCachedHeadCategoryContent(query);
            } else {
                cachedResults = categoryContentManager.getCachedCategoryContent(query, start);
            }
        } catch(Exception e) {
            L.e("App-Versy", CLASS_TAG + ".initFetchStreamDataFromCache[" + query + "] - an error occurred " +
                    "attempting to fetch from cache", e);
        }

        boolean hasCachedData = false;

        if(cachedResults != null) {
            LocalSearchContentResults searchContentResults = cachedResults.getLocalSearchContentResults();
            SearchContentResults contentResults = searchContentResults != null ? searchContentResults.getSearchContentResults() : null;

            if(searchContentResults != null && contentResults != null) {
                String resultOrder = contentResults.getOrder();

                // The cache is used only if it was stored under the current sortOrder and holds at
                // least one result. Cache stored under a different order is ignored rather than
                // shown in the wrong sort.
                if(!TextUtils.isEmpty(resultOrder) && resultOrder.equals(sortOrder) && !contentResults.getResults().isEmpty()) {
                    L.d("App-Versy", CLASS_TAG + ".initFetchStreamDataFromCache[" + query + "] - fetching cached " +
                            "content...");

                    fetchStreamDataFromCache(query, start, ModelUtils.STREAM_NO_SEQ, null, true);
                    hasCachedData = true;
                }
            }

        }

        if(!hasCachedData) {
            // no cached data, only log it
            L.d("App-Versy", CLASS_TAG + ".initFetchStreamDataFromCache[" + query + "] - has no cached content");
        }
    }


    /**
     * Rewinds the paging fields and the navigation record to the head, so a later restore also
     * starts at the head. The network fetch then begins at sequence start.
     */
    private void initResetFetchHeadFromServer() {
        start = ModelUtils.STREAM_SEQ_START;
        position = -1; offset = 0;
        resetForFragmentClass(query);

        initFetchStreamDataFromNetwork(query, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ, null);
    }


    @Override
    public void resetForFragmentClass(String tag) {
        // Records the head position for the CategoryViewPagerFragment entry under tag, using the
        // same start, -1 and 0 as newInstance's short form.
        NavigationHelper.getInstance().resetForFragmentClass(
                CategoryViewPagerFragment.class, tag, ModelUtils.STREAM_SEQ_START, -1, 0);
    }


    /**
     * Ends in one of three outcomes: skip when no longer selected, report no network, or request
     * content. end and next matter only when start is not the sequence start.
     */
    private void initFetchStreamDataFromNetwork(final String query, long start, long end, String next) {
        // Checked again because this runs after the swipe delay, when the user may already have
        // left the page.
        if(!isSelectedFragment) {
            L.d("App-Versy", CLASS_TAG + ".initFetchStreamDataFromNetwork[" + query + "] - fragment no longer " +
                    "selected, return");
        } else if(!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", CLASS_TAG + ".initFetchStreamDataFromNetwork[" + query + "] - no " +
                    "network connection");

            // The no-network path clears isFetching before hiding progress, so hideProgress can
            // re-enable swipe-to-refresh if the bar is open.
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        isFetching = false;
                        hideProgress();
                        handleNoNetworkConnection(false);
                    } catch(Exception e) {
                        L.e("App-Versy", CLASS_TAG + ".initFetchStreamDataFromNetwork - an error occurred: " +
                                e.getMessage());
                    }
                }
            });

        } else {
            try {
                showProgress();

                // Results arrive through this listener. The returned task id is only logged.
                CategoryContentListener listener = new CategoryContentListenerImpl(this, false);
                AsyncTaskId asyncTaskId;

                if(ModelUtils.isStreamSequenceStart(start)) {
                    // initializing all the data (from the beginning)
                    asyncTaskId = categoryContentManager.getHeadCategoryContent(listener, query, maxResults, sortOrder);
                } else {
                    // load more data (from somewhere in the middle or end)
                    asyncTaskId = categoryContentManager.getCategoryContent(listener, query, next, start, end, maxResults, sortOrder);
                }

                L.d("App-Versy", CLASS_TAG + ".initFetchStreamDataFromNetwork[" + query + "] - asyncTaskId: " + asyncTaskId);
            } catch(Exception e) {
                L.e("App-Versy", CLASS_TAG + ".initFetchStreamDataFromNetwork[" + query + "] - an error occurred fetching " +
                        "from network", e);

                // On failure the page hides progress and notifies the scroll listener. A snackbar
                // appears only if the fragment is still visible.
                hideProgress();
                scrollListener.onError();

                mMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checking visibility avoids passing a null view to Snackbar after the
                            // fragment has left the screen.
                            if(isVisible()) {
                                Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                            }
                        } catch(Exception e) {
                            L.e("App-Versy", CLASS_TAG + ".hideProgress - an error occurred: " + e.getMessage());
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result from edit category flow
        if(requestCode == VersyConstants.CATEGORY_EDIT_ACTIVITY_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            L.i("App-Versy", CLASS_TAG + ".onActivityResult - returned from edit category");

            // update user category display name etc
            userCategory = ModelUtils.updateUserCategoryFromCategory(userCategory, category);
            userCategoryManager.refreshCurrentUserCategories();
        }
    }


    @Override
    protected void handlePostedContent() {
        // Posting content marks the owning pager invalid instead of reloading this page.
        categoryViewPagerFragment.setValid(false);
    }


    /**
     * Safe to call from a background thread because the work is posted to the UI thread. It
     * anchors the downloading layout to the bottom centre of the app bar and disables
     * swipe-to-refresh while the layout shows.
     */
    private void showProgress() {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setAnchorId(R.id.app_bar_layout);
                    layoutParams.anchorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                    mDownloadingLayout.setLayoutParams(layoutParams);

                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    mSwipeRefresh.setEnabled(false);
                } catch(Exception e) {
                    L.e("App-Versy", CLASS_TAG + ".showProgress - an error occurred: " + e.getMessage());
                }
            }
        });
    }


    /**
     * Re-enables swipe-to-refresh only under the same condition as onOffsetChanged; otherwise it
     * leaves the control disabled.
     */
    private void hideProgress() {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDownloadingLayout.setVisibility(View.GONE);
                    if(isToolbarFullyOpened && !isFetching) {
                        mSwipeRefresh.setEnabled(true);
                    }
                } catch(Exception e) {
                    L.e("App-Versy", CLASS_TAG + ".hideProgress - an error occurred: " + e.getMessage());
                }
            }
        });
    }


    @Override
    public String toString() {
        return "SwipeCategoryFragment{" +
                "categoryId=" + query +
                '}';
    }


    /**
     * Returns the replies layout of the first fully visible item, but only while the list is idle.
     * Returns null while the list scrolls, when no item is fully visible, or when the item has no
     * replies layout.
     */
    @Nullable
    public ViewGroup getAvailableLayoutForRepliesTutorial() {
        ViewGroup yourLayout = null;

        if(mList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            int topLayoutPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();

            View view = null;
            if(!(topLayoutPosition == RecyclerView.NO_POSITION)) {
                // the adapter position has to be resolved through the layout manager, not as a child index
                view = mLinearLayoutManager.findViewByPosition(topLayoutPosition);
                if(view != null) {
                    RelativeLayout feedRepliesLayout = (RelativeLayout) view.findViewById(R.id.replies_layout);
                    if(feedRepliesLayout != null) {
                        yourLayout = feedRepliesLayout;
                    }
                }
            }
        }

        return yourLayout;
    }


    public ICategory getCategory() {
        return category;
    }


    /**
     * Dismisses at most one tooltip per back press, checking the be-first popup before the invite
     * popup. Returns true only when a tooltip consumed the press.
     */
    @Override
    public boolean handledBackPress() {
        boolean bResult = true;

        if(mBeFirstPopup != null && mBeFirstPopup.isTooltipShown()) {
            mBeFirstPopup.dismissTooltip();
        } else if(mInvitePopup != null && mInvitePopup.isTooltipShown()) {
            mInvitePopup.dismissTooltip();
        } else {
            bResult = false;
        }

        return bResult;
    }


    /**
     * Delegates to the pager, so it requires init to have run.
     */
    protected int getViewPagerState() {
        return categoryViewPagerFragment.getViewPagerState();
    }


    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }
}

/*
 * Drives one category's stream from creation to display. onCreate resolves the category id, then
 * onCreateView and onViewCreated wire the views and an empty adapter, and fetchStreamDataFromCache
 * or fetchStreamDataFromNetwork load pages. onCategoryContentUpdated and onCategoryContentError
 * take a network page or error and undo the loading state through stopProgress. Pages are added
 * through addCategoryContent, and the pending posts are then laid over them. The inherited start,
 * position and offset follow the last page added. Click and polling listeners are static classes
 * holding weak references and act only while the fragment object still exists.
 */
package com.pritanix.versyplus.fragments.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.PostContentActivity;
import com.pritanix.versyplus.adapters.scrollable.PolyRootHolderAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.common.type.category.CategoryContentListener;
import com.pritanix.versyplus.common.type.category.CategoryContentManager;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.polling.CategoryPollingListener;
import com.pritanix.versyplus.common.type.publish.PendingContentListener;
import com.pritanix.versyplus.common.type.publish.PendingContentManager;
import com.pritanix.versyplus.common.type.search.content.CachedLocalSearchContentResults;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.custom.ControllableAppBarLayout;
import com.pritanix.versyplus.fragments.BaseStreamFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.ExternalShareHelper;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.polling.MasterPollingManager;
import com.pritanix.versyplus.polling.category.CategoryPollingManager;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.tutorial.TutorialPopup;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.SearchContentResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for the content stream of one category (community), keyed by the category id stored under
 * the "arg" key. It shows the category's cover area (cover image, name, members, join and share),
 * pages the category's posts through the category content manager, keeps the user's pending posts
 * to this category at the top and shows a new-posts banner when polling finds some. Subclasses
 * decide when polling and the pending-content listener run.
 */
public abstract class BaseCategoryFragment extends BaseStreamFragment implements PendingContentListener {

    /**
     * Tag returned by getFragmentClassIdentifier and used in every log line of this class and its
     * nested listeners.
     */
    public static final String CLASS_TAG = "BaseCategoryFragment";

    /**
     * Managers come from the ServiceManager singleton when the fragment object is built, in field
     * order, so serviceManager must stay declared before the fields that read it.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    protected CategoryContentManager categoryContentManager = serviceManager.getCategoryContentManager();
    protected UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();
    protected PendingContentManager pendingContentManager = serviceManager.getPendingContentManager();
    protected BookmarkManager bookmarkManager = serviceManager.getBookmarkManager();
    protected DeltaManager deltaManager = serviceManager.getDeltaManager();
    /**
     * Taken from MasterPollingManager's singleton; startPolling is called on it with this
     * category's id after each head page shown to the user.
     */
    protected CategoryPollingManager categoryPollingManager = MasterPollingManager.getInstance().getCategoryPollingManager();
    /**
     * A hard reference, because the polling manager keys its listeners weakly by category id.
     */
    protected CategoryPollingListener categoryPollingListener = new CategoryPollingListenerImpl(this);

    /**
     * The category id; it is the query of the category content search.
     */
    protected String query;
    /**
     * Null until a head page carrying a category arrives; the cover area, share, join and post
     * button all read it.
     */
    protected ICategory category;
    /**
     * Sort order and page size are read from the client config once per fragment instance;
     * maxResults is also what getMaxResults hands to the base class.
     */
    protected String sortOrder = VersyClientConfigHelper.getInstance().getInterestStreamDefaultOrderKey();
    protected int maxResults = VersyClientConfigHelper.getInstance().getNumberOfItemsPerPage();

    /**
     * True only between a non-refresh network request and its stopProgress; while it is set the
     * new-posts banner stays hidden and an empty list shows no empty layout.
     */
    protected boolean isFetching;
    /**
     * Set when the post screen returns OK, and cleared once replacePendingContent has scrolled to
     * the head for it.
     */
    protected boolean hasPostedContent;
    /**
     * Limits the invite popup to once per fragment instance, on top of the stored preference.
     */
    protected boolean hasDisplayedInvitePopup;

    protected TutorialPopup mBeFirstPopup;
    protected TutorialPopup mInvitePopup;

    protected RelativeLayout mDownloadingLayout;
    protected TextView mDownloadingText;
    protected RelativeLayout mNoStreamLayout;
    protected LinearLayout mUpdatesLayout;
    protected FloatingActionButton mAddContent;
    protected RelativeLayout mShareLayout;
    protected ImageView mCoverImage;
    protected TextView mCategoryName;
    protected TextView mCategoryMembers;
    protected TextView mJoinButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state wins over the arguments, the same as the stream position read by the
        // base class.
        if (savedInstanceState != null) {
            query = savedInstanceState.containsKey("arg") ? savedInstanceState.getString("arg") : null;
        } else {
            Bundle args = getArguments();
            if (args != null) {
                // With neither saved state nor an "arg" argument, query stays null and null is
                // what gets converted below.
                query = args.containsKey("arg") ? args.getString("arg") : null;
            }
        }
        // A post's tags hand over the category's name, other callers its id.
        query = ModelUtils.convertToCategoryId(query);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "arg" key that onCreate reads, so the converted id, not the
        // original argument, survives a restore.
        outState.putString("arg", query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        // mAppBarLayout, mSwipeRefresh, mList and mLinearLayoutManager are inherited fields that
        // this layout fills.
        mAppBarLayout = (ControllableAppBarLayout) view.findViewById(R.id.app_bar_layout);
        mCoverImage = (ImageView) view.findViewById(R.id.category_cover_image);
        mCategoryName = (TextView) view.findViewById(R.id.category_name);
        mCategoryMembers = (TextView) view.findViewById(R.id.category_members);
        mJoinButton = (TextView) view.findViewById(R.id.category_join);
        mShareLayout = (RelativeLayout) view.findViewById(R.id.category_share_layout);

        mCategoryName.setTypeface(Utils.RobotoRegular(getActivity()));
        mCategoryMembers.setTypeface(Utils.RobotoRegular(getActivity()));

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.stream_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
        mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());

        mList = (RecyclerView) view.findViewById(R.id.stream_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);

        mUpdatesLayout = (LinearLayout) view.findViewById(R.id.news_updates);
        // Hidden at start; within this class only CategoryPollingListenerImpl makes it visible.
        mUpdatesLayout.setVisibility(View.GONE);
        mUpdatesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner hides it and reloads the category from its head.
                mUpdatesLayout.setVisibility(View.GONE);
                resetFetchHeadFromServer(true);
            }
        });
        mDownloadingLayout = (RelativeLayout) view.findViewById(R.id.download_layout_root);
        mDownloadingText = (TextView) view.findViewById(R.id.download_progress_text);
        mNoStreamLayout = (RelativeLayout) view.findViewById(R.id.no_stream_layout);

        mAddContent = (FloatingActionButton) view.findViewById(R.id.upload_content);
        mAddContent.setSize(FloatingActionButton.SIZE_NORMAL);
        mAddContent.setStrokeVisible(true);
        mAddContent.setOnClickListener(new AddContentListenerImpl(this));

        // The cast assumes MainActivity hosts every category fragment.
        mMainActivity = (MainActivity) getActivity();

        // Needs mList and mLinearLayoutManager, so it runs after they are set.
        setupScrollListener();
        scrollListener.setId(query);
        Utils.hideKeyboard(view, getActivity().getApplicationContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fresh, empty adapter for every view, as in the other stream fragments.
        mStreamAdapter = new PolyRootHolderAdapter(this, new ArrayList<IFeedEntryWrapper>(), new HashMap<String, ICategory>());
        mList.setAdapter((PolyRootHolderAdapter) mStreamAdapter);
        // Both status layouts start hidden; addCategoryContent, replacePendingContent and
        // fetchStreamDataFromNetwork turn them on as data or loading requires.
        mDownloadingLayout.setVisibility(View.GONE);
        mNoStreamLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the cover area from the category. The join button shows whether the category is among
     * the user's bookmarks, and the share button shares the category's short url.
     */
    protected void initCategoryCoverArea(ICategory category) {
        // The isAdded check guards getString below, which needs the fragment attached to an
        // activity.
        if (category == null || !isAdded()) {
            return;
        }
        mCategoryName.setText(category.getDisplayName());
        // A null follower count leaves the member text as it was, so it can still show an earlier
        // count.
        if (category.getFollowerCount() != null) {
            mCategoryMembers.setText(getString(R.string.category_number_of_followers, Utils.getHumanReadableFromLong(category.getFollowerCount())));
        }
        GlideUtils.loadCoverImage(this, mCoverImage, ModelUtils.getBackground(category), R.drawable.profile_bg);

        // The join state comes from the local bookmark list, not from the category; a category
        // whose id is bookmarked shows the joined string and a selected button.
        setJoinButtonState(bookmarkManager.containsId(category.getId()));
        // Listeners are set again on every cover refresh, replacing the earlier ones.
        mJoinButton.setOnClickListener(new JoinListenerImpl(this));
        mShareLayout.setOnClickListener(new ShareListenerImpl(this));
    }

    public boolean isPrivateCategory() {
        // False while category is null, which in this class lasts until the first head page has
        // supplied it.
        return category != null && category.getType() == ICategory.TypeEnum.PRIVATE;
    }

    /**
     * Called once joining or leaving this category has succeeded.
     */
    protected void onFollowingCategoryChanged(String categoryId, boolean isAdded) {
    }

    /**
     * Called when the user has just posted from this category's post button.
     */
    protected void handlePostedContent() {
    }

    @Override
    protected int getMaxResults() {
        return maxResults;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the post screen counts; a cancel or any other request code
        // is ignored.
        if (requestCode == VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            L.i("App-Versy", CLASS_TAG + ".onActivityResult - returned from post content activity");
            // Set before handlePostedContent and read later by replacePendingContent, which
            // scrolls to the head and clears it.
            hasPostedContent = true;
            handlePostedContent();
            if (data != null) {
                handleNewCommunityFromPostContent(data.getExtras());
            }
        }
    }

    @Override
    public void resetForFragmentClass(String categoryId) {
        // Uses the same head values, STREAM_SEQ_START, -1 and 0, that resetFetchHeadFromServer
        // puts in start, position and offset.
        NavigationHelper.getInstance().resetForFragmentClass(getClass(), categoryId, ModelUtils.STREAM_SEQ_START, -1, 0);
    }

    @Override
    public void resetFetchHeadFromServer(boolean isRefreshing) {
        // Cleared before the fetch, so the head page is not scrolled to an old position.
        start = ModelUtils.STREAM_SEQ_START;
        position = -1;
        offset = 0;
        resetForFragmentClass(query);
        // Passes STREAM_SEQ_START as reqStart, which fetchStreamDataFromNetwork checks with
        // isStreamSequenceStart to choose the head request.
        fetchStreamDataFromNetwork(query, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ, null, isRefreshing);
    }

    @Override
    public NavigationHelper.Location getCurrentLocation() {
        NavigationHelper.Location location = super.getCurrentLocation();
        location.setArg(query);
        return location;
    }

    /**
     * Serves the head page or the page at start from the cache; the network is asked only when
     * the cache has nothing usable and isInit is set.
     */
    @Override
    public void fetchStreamDataFromCache(String categoryId, long reqStart, long reqPrevious, String reqNextState, boolean isInit) {
        // Starts as isInit and is cleared once the cache yields a page with results. For example,
        // isInit false with an empty cache does nothing, while isInit true with the same cache
        // asks the network.
        boolean fetchNew = isInit;
        try {
            CachedLocalSearchContentResults cachedResults;
            if (ModelUtils.isStreamSequenceStart(reqStart)) {
                cachedResults = categoryContentManager.getCachedHeadCategoryContent(categoryId);
            } else {
                cachedResults = categoryContentManager.getCachedCategoryContent(categoryId, reqStart);
            }

            if (cachedResults != null) {
                LocalSearchContentResults localResults = cachedResults.getLocalSearchContentResults();
                // A cached entry without search results counts as a miss.
                if (localResults != null && localResults.getSearchContentResults() != null) {
                    addCategoryContent(localResults);
                    fetchNew = false;
                }
            }
        } catch (Exception e) {
            // A cache failure is only logged; with isInit the network is still asked, because
            // fetchNew is still set.
            L.e("App-Versy", CLASS_TAG + ".fetchStreamDataFromCache[" + categoryId + "] - an error occurred fetching from cache", e);
        }

        if (fetchNew) {
            // Passes isRefreshing as false, so the download layout shows rather than the swipe
            // spinner.
            fetchStreamDataFromNetwork(categoryId, reqStart, reqPrevious, reqNextState, false);
        }
    }

    @Override
    public void fetchStreamDataFromNetwork(String categoryId, long reqStart, long reqPrevious, String reqNextState, boolean isRefreshing) {
        // No request starts without network; the isRefreshing flag is passed on unchanged.
        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork[" + categoryId + "] - no network connection");
            handleNoNetworkConnection(isRefreshing);
        } else {
            try {
                // A refresh shows only the swipe spinner; any other fetch shows the download
                // layout, disables swiping and sets isFetching, all of which stopProgress undoes
                // for the same flag.
                if (isRefreshing) {
                    mSwipeRefresh.setRefreshing(true);
                } else {
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    // Swipe refresh stays off until the listener has the answer.
                    mSwipeRefresh.setEnabled(false);
                    isFetching = true;
                }

                // Built with isRefreshing, the value stopProgress needs to undo the matching
                // loading state.
                CategoryContentListener listener = new CategoryContentListenerImpl(this, isRefreshing);
                AsyncTaskId asyncTaskId;
                if (ModelUtils.isStreamSequenceStart(reqStart)) {
                    // A head request hides the new-posts banner before the head is loaded again.
                    mUpdatesLayout.setVisibility(View.GONE);
                    asyncTaskId = categoryContentManager.getHeadCategoryContent(listener, categoryId, maxResults, sortOrder);
                } else {
                    // A later page needs the next state and previous start of the page before it,
                    // as the caller hands them in.
                    asyncTaskId = categoryContentManager.getCategoryContent(listener, categoryId, reqNextState, reqStart, reqPrevious, maxResults, sortOrder);
                }
                L.d("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork[" + categoryId + "] - asyncTaskId: " + asyncTaskId);
            } catch (Exception e) {
                L.e("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork[" + categoryId + "] - an error occurred fetching from network", e);
                // A failure to start the request undoes the loading state at once and tells the
                // scroll listener.
                stopProgress(isRefreshing);
                scrollListener.onError();
                // isVisible also ensures getView is non-null for the snackbar.
                if (isVisible()) {
                    Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Undoes the loading state that fetchStreamDataFromNetwork set up for the same kind of fetch.
     */
    void stopProgress(boolean isRefreshing) {
        if (isRefreshing) {
            mSwipeRefresh.setRefreshing(false);
        } else {
            mDownloadingLayout.setVisibility(View.GONE);
            mSwipeRefresh.setEnabled(true);
            isFetching = false;
        }
    }

    /**
     * Takes one page of the category from the network; a head page replaces what is shown and
     * drops the pending posts the server now returns.
     */
    void onCategoryContentUpdated(LocalSearchContentResults localResults, boolean isRefreshing) {
        // Progress stops first, so even an empty answer leaves no spinner or download layout
        // behind.
        stopProgress(isRefreshing);
        if (localResults == null || localResults.getSearchContentResults() == null) {
            return;
        }
        if (ModelUtils.isStreamSequenceStart(localResults.getStart())) {
            mStreamAdapter.clearDataSet();
            scrollListener.reset();
            try {
                // Only the number of pending items removed against the server's results is logged;
                // a failure is logged and the page is still added.
                int removedPendingCount = pendingContentManager.removePendingItemAfterSearchContentFetch(localResults.getSearchContentResults()).size();
                L.d("App-Versy", CLASS_TAG + ".onCategoryContentUpdated[" + query + "] - removedPendingCount: " + removedPendingCount);
            } catch (Exception e) {
                L.e("App-Versy", CLASS_TAG + ".onCategoryContentUpdated[" + query + "] - an error occurred removing pending content", e);
            }
        }
        addCategoryContent(localResults);
        // Pending posts are laid on top after every page, so they stay at the head even of a
        // freshly cleared list.
        replacePendingContent();
        // Polling goes on from the fresh head, for the page on screen only (a pager's other pages
        // are not user-visible).
        if (ModelUtils.isStreamSequenceStart(localResults.getStart()) && getUserVisibleHint()) {
            categoryPollingManager.startPolling(query, true);
        }
    }

    void onCategoryContentError(AsyncTaskError error, boolean isRefreshing) {
        stopProgress(isRefreshing);
        // Errors the shared handler has dealt with need nothing more here.
        if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, getActivity())) {
            scrollListener.onError();
            if (isVisible()) {
                Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void addCategoryContent(LocalSearchContentResults localResults) {
        // Results are non-null here, because both callers check getSearchContentResults before
        // calling.
        SearchContentResults results = localResults.getSearchContentResults();
        L.i("App-Versy", CLASS_TAG + ".addCategoryContent[" + query + "] - start: " + localResults.getStart()
                + ", next: " + localResults.getNext() + ", previous: " + localResults.getPrevious());

        // The head page carries the category as the server has it now, so the cover area follows
        // any change of name, cover or member count.
        if (ModelUtils.isStreamSequenceStart(localResults.getStart()) && results.getCategory() != null) {
            category = results.getCategory();
            initCategoryCoverArea(category);
        }

        // Checked before this page is added: an empty adapter with an empty page means the
        // category has no posts. For example, a head page with zero results on a fresh list shows
        // the no-stream layout and the be-first popup.
        if (mStreamAdapter.size() == 0 && results.getResults().isEmpty()) {
            mNoStreamLayout.setVisibility(View.VISIBLE);
            showBeFirstPopup();
        } else {
            mNoStreamLayout.setVisibility(View.GONE);
        }

        // An empty page ends the stream, so scrolling stops asking for more.
        if (results.getResults().isEmpty()) {
            // The last item's next is set to STREAM_NO_SEQ so nothing follows it; an empty adapter
            // has no item to mark.
            ListItemWrapper lastItem = mStreamAdapter.getAdjustedLastItem();
            if (lastItem != null) {
                lastItem.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
            }
            scrollListener.reset();
        }

        List<IFeedEntryWrapper> items = new ArrayList<IFeedEntryWrapper>();
        // Every entry carries its page's start, previous, next and next state, which is how the
        // last item can be marked above; hidden content is flagged through the delta manager
        // rather than dropped.
        for (IUserFeedContent content : results.getResults()) {
            items.add(new IFeedEntryWrapper(localResults.getStart(), localResults.getPrevious(), localResults.getNext(),
                    localResults.getNextState(), content, deltaManager.isContentHidden(content.getId())));
        }
        // Compared with the old start before it is replaced.
        updateAdapter(items, ModelUtils.isStreamFirstBeforeSecond(localResults.getStart(), start), null);
        // start now follows the last page added, whether that page came from the cache or the
        // network.
        start = localResults.getStart();
    }

    /**
     * Puts the user's pending posts to this category at the top of the list.
     */
    protected void replacePendingContent() {
        try {
            // Pending posts are filtered to this category by the id held in query.
            if (pendingContentManager.hasPendingItemsMyFeedByCategoryId(query)) {
                List<PendingIFeedEntryWrapper> pendingItems = pendingContentManager.getPendingItemsMyFeedByCategoryId(query);
                mStreamAdapter.replacePendingContent(pendingItems);
                // Only a fresh post of the user moves the list to its head.
                if (hasPostedContent) {
                    scrollToHead();
                    hasPostedContent = false;
                }
            } else {
                // With none pending, all pending rows leave the list.
                mStreamAdapter.removeAllPendingContent();
            }
            // The no-stream layout shows only for an empty list with no non-refresh fetch running,
            // so a list waiting on its first page is not shown as empty.
            if (mStreamAdapter.size() == 0 && !isFetching) {
                mNoStreamLayout.setVisibility(View.VISIBLE);
            } else {
                mNoStreamLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            L.e("App-Versy", CLASS_TAG + ".replacePendingContent[" + query + "] - an error occurred", e);
        }
    }

    @Override
    public void onPendingContentUpdated(String taskId, List<PendingIFeedEntryWrapper> pendingIFeedEntryWrapperList) {
        L.d("App-Versy", CLASS_TAG + ".onPendingContentUpdated[" + query + "] - taskId: " + taskId);
        // Every pending update, for any task, reloads this category's pending rows; taskId is only
        // logged.
        replacePendingContent();
    }

    /**
     * Points the user at the post button of a category that has no posts yet.
     */
    private void showBeFirstPopup() {
        // A pager also holds the pages beside the shown one; only the shown page has the user
        // visible hint.
        if (isVisible() && getUserVisibleHint() && !TutorialPopup.isShowingPopup) {
            mBeFirstPopup = new TutorialPopup(getActivity(), 13, null);
            mBeFirstPopup.showPopup(mAddContent);
        }
    }

    /**
     * Shows the invite tutorial on the share button once, after the user has created a
     * community.
     */
    protected void showInvitePopup() {
        // Both stored flags must agree: the invite tutorial is still due and the post button popup
        // has already been seen.
        if (PreferenceUtils.showInviteTutorial() && PreferenceUtils.hasSeenPostButtonPopup()) {
            // Deferred with post, so the conditions inside are checked again when it runs; by then
            // the fragment may be hidden or another popup may be showing.
            mShareLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (isVisible() && !TutorialPopup.isShowingPopup && !hasDisplayedInvitePopup) {
                        // The preference is cleared before showing, so later calls find the
                        // tutorial no longer due.
                        PreferenceUtils.setShowInviteTutorial(false);
                        mInvitePopup = new TutorialPopup(getActivity(), 5, null);
                        mInvitePopup.showPopup(mShareLayout);
                        hasDisplayedInvitePopup = true;
                    }
                }
            });
        }
    }

    private void setJoinButtonState(boolean joined) {
        // Text and selection change together; JoinListenerImpl reads isSelected as the current
        // join state.
        mJoinButton.setText(joined ? R.string.joined : R.string.join);
        mJoinButton.setSelected(joined);
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }

    /**
     * Static with a weak reference, so a pending click does not keep the fragment alive. The post
     * screen gets the category, so the post goes to it.
     */
    private static final class AddContentListenerImpl implements View.OnClickListener {
        private final WeakReference<BaseCategoryFragment> fragmentWeakRef;

        private AddContentListenerImpl(BaseCategoryFragment fragment) {
            this.fragmentWeakRef = new WeakReference<BaseCategoryFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            // A collected fragment makes the click do nothing.
            BaseCategoryFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                // The cast assumes a MainActivity host, as onCreateView does.
                MainActivity activity = (MainActivity) fragment.getActivity();
                // A finishing activity gets no new screen.
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity, PostContentActivity.class);
                    if (fragment.category != null) {
                        try {
                            // The category goes to the post screen as JSON under "iCategory"; if
                            // the conversion fails, the post screen opens without it.
                            intent.putExtra("iCategory", JSONUtils.objectToJSON(fragment.category));
                        } catch (Exception e) {
                            L.e("App-Versy", CLASS_TAG + ".AddContentListenerImpl.onClick - an error occurred converting the category", e);
                        }
                    }
                    // Closes the be-first tooltip that pointed at this button.
                    if (fragment.mBeFirstPopup != null && fragment.mBeFirstPopup.isTooltipShown()) {
                        fragment.mBeFirstPopup.dismissTooltip();
                    }
                    // Request code 201 must match the check in onActivityResult.
                    fragment.startActivityForResult(intent, VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        }
    }

    private static final class ShareListenerImpl implements View.OnClickListener {
        private final WeakReference<BaseCategoryFragment> fragmentWeakRef;

        private ShareListenerImpl(BaseCategoryFragment fragment) {
            this.fragmentWeakRef = new WeakReference<BaseCategoryFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            BaseCategoryFragment fragment = fragmentWeakRef.get();
            // Nothing is shared until category is set.
            if (fragment != null && fragment.category != null) {
                Activity activity = fragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (fragment.mInvitePopup != null && fragment.mInvitePopup.isTooltipShown()) {
                        fragment.mInvitePopup.dismissTooltip();
                    }
                    // Passes the category url, the user's display name, and the category's name
                    // and id.
                    ExternalShareHelper.shareCategoryId(activity, fragment.category.getUrl(),
                            UserHelper.getInstance().getUser().getDisplayName(), fragment.category.getDisplayName(),
                            fragment.category.getId());
                }
            }
        }
    }

    /**
     * Joins or leaves the category. The button flips at once and flips back if the request fails.
     */
    private static final class JoinListenerImpl implements View.OnClickListener {
        private final WeakReference<BaseCategoryFragment> fragmentWeakRef;

        private JoinListenerImpl(BaseCategoryFragment fragment) {
            this.fragmentWeakRef = new WeakReference<BaseCategoryFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            BaseCategoryFragment fragment = fragmentWeakRef.get();
            // Without a category there is no id to bookmark, so the click is ignored.
            if (fragment == null || fragment.category == null) {
                return;
            }
            // Without network the button is left unchanged and only the toast shows.
            if (!fragment.isNetworkAvailable()) {
                fragment.displayNoNetworkToast(fragment.getView());
                return;
            }
            String categoryId = fragment.category.getId();
            // The button's selected state, not the bookmark list, decides whether this click
            // leaves or joins.
            boolean joined = fragment.mJoinButton.isSelected();
            try {
                // Flipped before the request; both the catch below and
                // JoinBookmarkListenerImpl.failed set it back to the old state.
                fragment.setJoinButtonState(!joined);
                AsyncTaskId asyncTaskId;
                if (joined) {
                    // Leaving passes isJoining false and joining passes true; failed later
                    // restores !isJoining, which is the state before the click.
                    asyncTaskId = fragment.bookmarkManager.deleteCategoryBookmark(new JoinBookmarkListenerImpl(fragment, categoryId, false), categoryId);
                } else {
                    asyncTaskId = fragment.bookmarkManager.addCategoryBookmark(new JoinBookmarkListenerImpl(fragment, categoryId, true), categoryId);
                }
                L.d("App-Versy", CLASS_TAG + ".JoinListenerImpl.onClick - categoryId: " + categoryId + ", asyncTaskId: " + asyncTaskId);
            } catch (Exception e) {
                L.e("App-Versy", CLASS_TAG + ".JoinListenerImpl.onClick - an error occurred", e);
                // If starting the request throws, the button goes back to its state before the
                // click.
                fragment.setJoinButtonState(joined);
                if (fragment.isVisible()) {
                    Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static final class JoinBookmarkListenerImpl implements BookmarkListener {
        private final WeakReference<BaseCategoryFragment> fragmentWeakRef;
        private final String categoryId;
        private final boolean isJoining;

        private JoinBookmarkListenerImpl(BaseCategoryFragment fragment, String categoryId, boolean isJoining) {
            this.fragmentWeakRef = new WeakReference<BaseCategoryFragment>(fragment);
            this.categoryId = categoryId;
            this.isJoining = isJoining;
        }

        /**
         * Only the add, delete and error callbacks matter for a join click, so the list callbacks
         * are empty.
         */
        @Override
        public void onCategoryBookmarksUpdated(AsyncTaskId asyncTaskId, List<IFeedBookmark> feedBookmarks) {
        }

        @Override
        public void onCategoryBookmarksSet(AsyncTaskId asyncTaskId) {
        }

        @Override
        public void onCategoryBookmarkAdded(AsyncTaskId asyncTaskId, IFeedBookmark feedBookmark) {
            L.i("App-Versy", CLASS_TAG + ".JoinBookmarkListenerImpl.onCategoryBookmarkAdded - categoryId: " + categoryId);
            // An add callback means success; only a delete reports a success flag.
            changed(true);
        }

        @Override
        public void onCategoryBookmarkDeleted(AsyncTaskId asyncTaskId, String categoryId, boolean success) {
            L.i("App-Versy", CLASS_TAG + ".JoinBookmarkListenerImpl.onCategoryBookmarkDeleted - categoryId: " + categoryId + ", success: " + success);
            // A reported failure reverts the button the same way as an error, but with no server
            // error to handle.
            if (success) {
                changed(false);
            } else {
                failed(null);
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", CLASS_TAG + ".JoinBookmarkListenerImpl.onError - categoryId: " + categoryId + ", error: " + error);
            // Any error, whether from an add or a delete, reverts through failed.
            failed(error);
        }

        private void changed(boolean isAdded) {
            BaseCategoryFragment fragment = fragmentWeakRef.get();
            // There is no isAdded check here: the category refresh and the callback run whenever
            // the fragment object still exists.
            if (fragment != null) {
                // The user's categories feed the drawer and the category pager.
                fragment.userCategoryManager.refreshCurrentUserCategories();
                // Subclasses hear of the change only after success; the default does nothing.
                fragment.onFollowingCategoryChanged(categoryId, isAdded);
            }
        }

        private void failed(AsyncTaskError error) {
            BaseCategoryFragment fragment = fragmentWeakRef.get();
            // isAdded guards the getString and getActivity calls below.
            if (fragment != null && fragment.isAdded()) {
                // !isJoining is the state before the click: a failed join shows join again, and a
                // failed leave shows joined.
                fragment.setJoinButtonState(!isJoining);
                // An error the shared handler deals with stops here, after the button is restored;
                // a null error, from a failed delete, always gets the snackbar when the fragment
                // is visible.
                if (error != null && AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
                    return;
                }
                if (fragment.isVisible()) {
                    Snackbar.make(fragment.getView(), fragment.getString(isJoining ? R.string.following_interest_failed : R.string.unfollowing_interest_failed),
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows the new-posts banner while the category has unseen posts and no fetch is running.
     */
    private static final class CategoryPollingListenerImpl implements CategoryPollingListener {
        private final WeakReference<BaseCategoryFragment> fragmentWeakRef;

        private CategoryPollingListenerImpl(BaseCategoryFragment fragment) {
            this.fragmentWeakRef = new WeakReference<BaseCategoryFragment>(fragment);
        }

        @Override
        public void onCategoryPolling(final boolean hasNewPosts) {
            // Final so the Runnable can use it; it holds a strong reference only until the posted
            // task has run.
            final BaseCategoryFragment fragment = fragmentWeakRef.get();
            // mMainActivity is set in onCreateView here; while it is null the poll result is
            // dropped.
            if (fragment != null && fragment.mMainActivity != null) {
                L.d("App-Versy", CLASS_TAG + ".CategoryPollingListenerImpl.onCategoryPolling[" + fragment.query + "] - hasNewPosts: " + hasNewPosts);
                // The view change is posted to the UI thread, since the poll callback may arrive
                // on another thread.
                fragment.mMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null before onCreateView has run.
                        if (fragment.mUpdatesLayout == null) {
                            return;
                        }
                        // For example, hasNewPosts true during a swipe refresh or a non-refresh
                        // fetch still hides the banner; a later poll can show it.
                        if (hasNewPosts && !fragment.isFetching && !fragment.mSwipeRefresh.isRefreshing()) {
                            fragment.mUpdatesLayout.setVisibility(View.VISIBLE);
                        } else {
                            fragment.mUpdatesLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }
}

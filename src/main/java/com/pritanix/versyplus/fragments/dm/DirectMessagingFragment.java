/*
 * Shows one direct-messaging conversation with a user as a reversed, paged list and lets the user
 * reply to it. Pages come first from the local cache through fetchFeedDataFromCache; a cache miss
 * or cache error falls back to fetchFeedDataFromNetwork. Its DirectMessagingFeedListenerImpl
 * callback turns the page into IFeedEntryWrapper items, and both paths hand those items to
 * updateAdapter, which inserts them and applies any pending scroll target. Pending items from
 * PendingContentManager are merged in by replacePendingContent, while a polling listener either
 * refetches the head or shows a new-replies banner. The fields start, position, offset and
 * isFetching and the two reply flags are shared across these steps; views and the scroll listener
 * are built in onCreateView, the adapter in onViewCreated, and listeners are registered in onStart
 * and removed in onStop.
 */
package com.pritanix.versyplus.fragments.dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.PostContentActivity;
import com.pritanix.versyplus.adapters.scrollable.DirectMessagingPolyRootHolderAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingListener;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingManager;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.type.content.feed.CachedLocalIUserFeedPage;
import com.pritanix.versyplus.common.type.content.feed.DirectMessagingFeedListener;
import com.pritanix.versyplus.common.type.content.feed.DirectMessagingFeedManager;
import com.pritanix.versyplus.common.type.polling.ContentPollingListener;
import com.pritanix.versyplus.common.type.publish.PendingContentListener;
import com.pritanix.versyplus.common.type.publish.PendingContentManager;
import com.pritanix.versyplus.common.type.publish.PublishContentManager;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.custom.InfiniteRecyclerOnScrollListener;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.fragments.net.FeedNetworkClient;
import com.pritanix.versyplus.fragments.usertagging.UserTaggingFragment;
import com.pritanix.versyplus.location.LocationHelper;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.ContentViewPopupFactory;
import com.pritanix.versyplus.misc.MenuCallback;
import com.pritanix.versyplus.misc.MenuDialog;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.notification.helper.GenericNotificationHelper;
import com.pritanix.versyplus.polling.MasterPollingManager;
import com.pritanix.versyplus.polling.dm.DirectMessagingFeedPollingManager;
import com.pritanix.versyplus.polling.notification.NotificationPollingManager;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.usertagging.ConversationUserTaggingEditText;
import com.pritanix.versyplus.usertagging.IMentionSpan;
import com.pritanix.versyplus.usertagging.UserTaggingTextWatcher;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides being a navigable list fragment, this class is the feed network client that the scroll
 * listener and callbacks call back into, receives pending-content updates for its user id, and
 * handles both the text watcher's tagging events and the UserTaggingFragment's callbacks.
 */
public final class DirectMessagingFragment extends BaseNavigationListFragment implements FeedNetworkClient,
    PendingContentListener, UserTaggingTextWatcher.IUserTaggingListener, UserTaggingFragment.UserTaggingCallback {
    public static final String CLASS_TAG = "DirectMessagingFragment";

    /**
     * These tuning values are read once from integer resources when the class is initialised,
     * through the static application instance, so that instance must already be set before this
     * class is first loaded.
     */
    private static final int DM_FEED_CACHE_TIMEOUT_MILLIS = VersyApplication.instance.getResources()
        .getInteger(R.integer.dm_feed_cache_timeout_millis);
    /**
     * Page size for feed requests; it is also handed to the scroll listener, where
     * getAdjustedPosition reduces positions modulo it, and updateAdapter uses a quarter of it as
     * the near-end threshold.
     */
    private static final int DM_FEED_MAX_RESULTS = VersyApplication.instance.getResources()
        .getInteger(R.integer.dm_feed_max_results);
    private static final int DM_MIN_REFRESH_INTERVAL = VersyApplication.instance.getResources()
        .getInteger(R.integer.dm_min_refresh_interval_millis);

    // Model Objects
    private String userId;
    private NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
    /**
     * Every collaborator is taken from process-wide singletons when the fragment instance is
     * constructed. The fragment does not own them, so whatever it registers on them (polling
     * listener, pending-content listener) is removed again in onStop.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private DirectMessagingFeedManager directMessagingFeedManager = serviceManager.getDirectMessagingFeedManager();
    private DirectMessagingManager directMessagingManager = serviceManager.getDirectMessagingManager();
    private DirectMessagingUsersManager directMessagingUsersManager = serviceManager.getDirectMessagingUsersManager();
    private PublishContentManager publishContentManager = serviceManager.getPublishContentManager();
    private DeltaManager deltaManager = serviceManager.getDeltaManager();
    private PendingContentManager pendingContentManager = serviceManager.getPendingContentManager();
    private DirectMessagingFeedPollingManager directMessagingFeedPollingManager = MasterPollingManager.getInstance()
        .getDirectMessagingFeedPollingManager();
    private NotificationPollingManager notificationPollingManager = MasterPollingManager.getInstance()
        .getNotificationPollingManager();
    /**
     * Created in onViewCreated and registered with the polling manager for this user id in
     * onStart, so onViewCreated must have run before onStart uses it.
     */
    private ContentPollingListener contentPollingListener;
    /**
     * Taken from the ultimate parent of the last applied page; it drives the reply hint and
     * toolbar title, and its display name is passed to the post screen (empty string while still
     * null).
     */
    private IFeedUser iFeedUser;
    /**
     * Ultimate parent id of the last applied page, handed to the overflow popup and used as the id
     * for leaving the conversation; it stays null until a page has been applied.
     */
    private String dmFeedId;
    /**
     * Sequence start of the most recently applied page. A new page's start is compared against it
     * to decide whether the page is inserted before the existing items, and only then is this
     * field overwritten.
     */
    private long start = ModelUtils.FEED_SEQ_START;
    /**
     * Pending scroll target in adapter positions; -1 means none, in which case a page load scrolls
     * to the head. updateAdapter consumes it and resets it to -1 once the scroll is applied.
     */
    private int position = -1;
    /**
     * Offset passed with position to scrollToPositionWithOffset; reset to 0 together with
     * position.
     */
    private int offset = 0;
    /**
     * Copy of the position the fragment was opened with, used by isScrolledToBottom when the
     * layout manager has no visible item to report.
     */
    private long origPosition;

    private LocationHelper locationHelper = LocationHelper.getInstance();
    private UserTaggingFragment mUserTaggingFragment;

    // Adapter
    private DirectMessagingPolyRootHolderAdapter mFeedAdapter;
    /**
     * True while a non-refresh network fetch is outstanding. It keeps the empty-conversation
     * layout hidden and stops polling from starting another head fetch.
     */
    private boolean isFetching;

    private FeedInfiniteRecyclerOnScrollListener scrollListener;

    // UI Components
    private FrameLayout mUserTaggingSearchContainer;
    private RelativeLayout mNoMessagesLayout;
    private RelativeLayout mDownloadingLayout;
    private TextView mDownloadingText;
    private ConversationUserTaggingEditText mReplyEditText;
    private ImageView mRichEditor;
    private LinearLayout mUpdatesLayout;
    private RelativeLayout viewMoreRepliesLayout;

    private UserTaggingTextWatcher mUserTaggingTextWatcher;
    /**
     * Guards animateInView so each tagging fragment is animated in at most once, on its first
     * non-empty result set.
     */
    private boolean mHasAminatedUserTaggingFrag;
    /**
     * Top of the reply area, captured on the user's first touch and passed to new tagging
     * fragments.
     */
    private int mReplyLayoutTop;

    /**
     * Set after a reply is published or PostContentActivity returns OK; the next
     * replacePendingContent that finds pending items scrolls to the head and clears it.
     */
    private boolean hasPostedReply;
    /**
     * Set just before a head refetch triggered by the new-replies banner or by polling while at
     * the bottom; updateAdapter uses it once to target the last fetched item and then clears it.
     */
    private boolean isFetchHeadFromServerForNewReplies;

    /**
     * Opens at the head of the conversation with no pending scroll target, matching
     * getDefaultLocation.
     */
    public static DirectMessagingFragment newInstance(String userId) {
        return newInstance(userId, ModelUtils.FEED_SEQ_START, -1, 0);
    }
    /**
     * The bundle keys written here are the same ones read back in onCreate and written by
     * onSaveInstanceState, so all three must change together.
     */
    public static DirectMessagingFragment newInstance(String userId, long start, int position, int offset) {
        DirectMessagingFragment df = new DirectMessagingFragment();
        Bundle args = new Bundle();
        args.putString("arg", userId);
        args.putLong("start", start);
        args.putInt("position", position);
        args.putInt("offset", offset);
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Saved state wins over the creation arguments; within either bundle, each missing key
        // falls back to its default (null user, head start, position -1, offset 0).
        if (savedInstanceState != null) {
            userId = savedInstanceState.containsKey("arg") ? savedInstanceState.getString("arg") : null;
            start = savedInstanceState.containsKey("start") ? savedInstanceState.getLong("start") : ModelUtils.FEED_SEQ_START;
            position = savedInstanceState.containsKey("position") ? savedInstanceState.getInt("position") : -1;
            offset = savedInstanceState.containsKey("offset") ? savedInstanceState.getInt("offset") : 0;
        } else {
            Bundle args = getArguments();
            if (args != null) {
                userId = args.containsKey("arg") ? args.getString("arg") : null;
                start = args.containsKey("start") ? args.getLong("start") : ModelUtils.FEED_SEQ_START;
                position = args.containsKey("position") ? args.getInt("position") : -1;
                offset = args.containsKey("offset") ? args.getInt("offset") : 0;
            }
        }
        // keep a copy of original position
        origPosition = position;
        L.i("App-Versy", "ConversationFragment.onCreate - position: " + position + ", origPosition: " + origPosition);
    }

    @Override
    public NavigationHelper.Location getCurrentLocation() {
        // Builds the navigation location from the scroll listener's current view of the list, so
        // it requires onCreateView to have run. An adjusted start of 0 is stored as the head start
        // instead.
        NavigationHelper.Location location = new NavigationHelper.Location(this.getClass());
        location.setArg(userId);
        long start = scrollListener.getAdjustedStart();
        if (start == 0) {
            start = ModelUtils.FEED_SEQ_START;
        }
        location.setStart(start);
        location.setPosition(scrollListener.getAdjustedPosition());
        location.setOffset(scrollListener.getAdjustedOffset());
        L.i("App-Versy", "ConversationFragment.getCurrentLocation - location: " + location);
        return location;
    }

    /**
     * Same values as newInstance(userId) produces, with no extra properties.
     */
    public static NavigationHelper.Location getDefaultLocation(String userId) {
        NavigationHelper.Location location = new NavigationHelper.Location(DirectMessagingFragment.class);
        location.setArg(userId);
        location.setStart(ModelUtils.FEED_SEQ_START);
        location.setPosition(-1);
        location.setOffset(0);
        location.setProperties(null);
        return location;
    }

    @Override
    public void resetForFragmentClass(String arg) {
        // Resets the stored navigation location for this class and user id back to the head with
        // no scroll target.
        NavigationHelper.getInstance().resetForFragmentClass(getClass(), arg, ModelUtils.FEED_SEQ_START, -1, 0);
    }

    @Override
    public void resetFetchHeadFromServer(boolean isRefresh) {
        // Clears the local scroll state and the stored navigation location before requesting the
        // head from the network, so the response is applied as a fresh head page. Swipe refresh,
        // the new-replies banner and polling all use this entry point.
        start = ModelUtils.FEED_SEQ_START;
        position = -1;
        offset = 0;
        resetForFragmentClass(userId);
        fetchFeedDataFromNetwork(userId, ModelUtils.FEED_SEQ_START, ModelUtils.FEED_NO_SEQ, isRefresh);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the user id is written when the view was never created; onCreate then falls back to
        // the default start, position and offset for the other keys.
        outState.putString("arg", userId);
        if (scrollListener != null) {
            outState.putLong("start", scrollListener.getAdjustedStart());
            outState.putInt("position", scrollListener.getAdjustedPosition());
            outState.putInt("offset", scrollListener.getAdjustedOffset());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the scroll listener are built here; the adapter they read from is created
        // later in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_direct_messaging, container, false);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.conversation_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
        mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());

        mMainActivity = (MainActivity) getActivity();
        hideKeyboard(mMainActivity);

        // Also hides the soft keyboard for whatever view in the activity currently holds focus.
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        mDownloadingLayout = (RelativeLayout) view.findViewById(R.id.download_layout_root);
        mDownloadingText = (TextView) view.findViewById(R.id.download_progress_text);
        // The shared news banner is relabelled as a new-replies prompt and kept hidden until
        // polling reports new posts.
        mUpdatesLayout = (LinearLayout) view.findViewById(R.id.news_updates);
        ((TextView) view.findViewById(R.id.news_text)).setText(R.string.new_replies);
        ((ImageView) view.findViewById(R.id.news_icon)).setImageResource(R.drawable.ic_down_purple_small);
        mUpdatesLayout.setVisibility(View.GONE);
        mMainActivity = (MainActivity) getActivity();

        mList = (RecyclerView) view.findViewById(R.id.content_reply_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);
        // The listener is given a weak reference to this fragment; its callbacks read
        // mFeedAdapter, which only exists once onViewCreated has run.
        scrollListener = new FeedInfiniteRecyclerOnScrollListener(mLinearLayoutManager, getMaxResults(), this);
        mList.addOnScrollListener(scrollListener);
        addAutoPlayMediaScrollListener();



        mReplyEditText = (ConversationUserTaggingEditText) view.findViewById(R.id.reply_field);
        // The watcher reports tagging events on the reply field back to this fragment through the
        // IUserTaggingListener methods below.
        mUserTaggingTextWatcher = new UserTaggingTextWatcher(mReplyEditText, this);

        mUserTaggingSearchContainer = (FrameLayout) view.findViewById(R.id.frameLayout_user_tagging_search_container_conversation);
        mRichEditor = (ImageView) view.findViewById(R.id.rich_editor);
        // Opens PostContentActivity for a fuller reply, carrying over the current text and mention
        // spans.
        mRichEditor.setOnClickListener(new LaunchPostContentActivityListenerImpl(this));

        mNoMessagesLayout = (RelativeLayout) view.findViewById(R.id.no_messages_layout);
        // no messages yet
        viewMoreRepliesLayout = (RelativeLayout) view.findViewById(R.id.view_more_replies_layout);
        // Loads the previous page when tapped; its visibility is set after each applied page from
        // localHasPreviousToLoad.
        viewMoreRepliesLayout.setOnClickListener(new ViewOlderRepliesListenerImpl(this));

        // Opening the conversation clears the generic notification and any notification specific
        // to this user id, which onCreate has already set.
        GenericNotificationHelper.getInstance().removeNotification();
        notificationPollingManager.clearDMSpecificNotification(userId);

        return view;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        // Must come before replacePendingContent and the initial cache fetch below, both of which
        // write into the adapter.
        mFeedAdapter = new DirectMessagingPolyRootHolderAdapter(this, new ArrayList<IFeedEntryWrapper>(), new HashMap<String, ICategory>());
        mList.setAdapter(mFeedAdapter);

        mDownloadingLayout.setVisibility(View.GONE);
        // Deleting the cached feed means later cache lookups for this conversation find nothing
        // and fall through to the network. The outer catch logs any other failure so view setup
        // still finishes.
        try {
            // if not in a feed sequence, purge expired pending items and drop the cached dm feed when any were purged
            if (start == ModelUtils.FEED_NO_SEQ) {
                // try to purge any expired items for this dm feed from cache
                boolean purgedExpiredPendingItems =
                    pendingContentManager.purgeExpiredPendingItemsByParentId(userId);
                if (purgedExpiredPendingItems) {
                    try {
                        resetForFragmentClass(userId);
                        int count = directMessagingFeedManager.deleteDMFeed(userId);
                        L.i("App-Versy", "DirectMessagingFragment.onViewCreated - purged content feed for parent id from cache, count: " + count);
                    } catch (DatabaseException dbe) {
                        L.e("App-Versy", "DirectMessagingFragment.onViewCreated - an error occurred purging content feed for parent id from cache", dbe);
                    }
                }
            }
        } catch (Exception e) {
            L.e("App-Versy", "DirectMessagingFragment.onViewCreated - an error occurred", e);
        }

        // Tapping the banner hides it and forces a fresh head from the network, with the
        // new-replies flag making updateAdapter target the newest fetched item.
        mUpdatesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("App-Versy", "DirectMessagingFragment.onViewCreated - pressed new posts");
                mUpdatesLayout.setVisibility(View.GONE);

                // force pull from network to refresh cached head
                isFetchHeadFromServerForNewReplies = true;
                resetFetchHeadFromServer(true);
            }
        });

        // Registered with the polling manager in onStart rather than here.
        contentPollingListener = new ContentPollingListenerImpl(this);

        // Pending items are shown before any feed page has been loaded.
        replacePendingContent();

        // Content views are reported to Answers only on non-debug builds.
        if(!VersyApplicationUtils.isDebugBuild()) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentType("DM")
                    .putContentId(userId));
        }

        // Only the send action is handled; any other action returns false so the default handling
        // runs. Text shorter than MIN_POST_LENGTH is rejected with a toast and left in the field,
        // and the keyboard is hidden in both cases.
        mReplyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (mReplyEditText.getText().toString().length() >= VersyConstants.MIN_POST_LENGTH) {
                        // Hidden characters are stripped before publishing; the name argument is
                        // null, so the publish call gets a null tag name.
                        publishTextContent(userId, null, Utils.getPostTextWithoutHiddenChars(mReplyEditText.getText()));
                        mReplyEditText.setText("");

                        // The tutorial is started only when it has not been seen and the activity
                        // is still alive.
                        if (!PreferenceUtils.hasSeenTutorialDM() && mMainActivity != null && !mMainActivity.isFinishing()) {
                            mMainActivity.startDirectMessagingTutorial();
                        }
                    } else {
                        Utils.displayToast(getActivity().getString(R.string.post_length_error), getActivity());
                    }

                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Initial load at the start restored in onCreate, taken from the cache and falling back to
        // the network when nothing usable is cached.
        fetchFeedDataFromCache(userId, start, ModelUtils.FEED_NO_SEQ, true);
    }

    @Override
    public void onResume(){
        super.onResume();
        resetAutoPlayScrollTrigger();

        NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
        toggleDisableRepliesForNoNetwork(networkConnectivityManager.isNetworkAvailable());
    }

    /**
     * With no network the reply field stops taking focus and the rich editor button is disabled;
     * with network both are enabled again.
     */
    public void toggleDisableRepliesForNoNetwork(boolean isNetworkAvialable){
        if(isNetworkAvialable){
            mReplyEditText.setFocusable(true);
            mReplyEditText.setFocusableInTouchMode(true);
            mRichEditor.setEnabled(true);
        }
        else{
            mReplyEditText.setFocusable(false);
            mRichEditor.setEnabled(false);
        }
    }

    /**
     * Does nothing until the fragment is attached and a page has supplied the conversation user.
     * An empty display name leaves the hint as the bare reply-to text.
     */
    private void updateUI() {
        if (isAdded() && iFeedUser != null) {
            String displayName = iFeedUser.getDisplayName();
            mReplyEditText.setHint(getString(R.string.reply_to) + (TextUtils.isEmpty(displayName)?"":displayName));
            IToolBarListener iToolBarListener = getToolBarListener();
            if (iToolBarListener != null) {
                iToolBarListener.setDirectMessagingTitle(displayName);
                setOverflowMenuClickListener(iToolBarListener);
            }
        }
    }

    /**
     * The popup is built with the current dmFeedId at click time, so a page must have been applied
     * first; selections are handled by MenuCallbackImpl.
     */
    private void setOverflowMenuClickListener(final IToolBarListener iToolBarListener) {

        final ImageView moreDots = iToolBarListener.getDirectMessagingMenuOverflowIcon();
        moreDots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] more_options = getView().getResources().getStringArray(R.array.dm_popupMenu_options);

                ArrayList<ContentViewPopupFactory.ContentViewPopupElementDataHolder> popupArrayData = ContentViewPopupFactory.getDMPopupElements(dmFeedId, ContentViewPopupFactory.DM_POPUP_MENU, more_options);
                MenuDialog dialog = new MenuDialog(new MenuCallbackImpl(DirectMessagingFragment.this), getView(), R.layout.menu_dialog_layout);
                dialog.createDialog(popupArrayData, true, moreDots);
            }
        });
    }

    /**
     * Rebuilds the pending part of the adapter from PendingContentManager for this user id, marks
     * every pending item as right-aligned, and, when pending items exist, restarts polling for the
     * conversation. The empty-conversation layout is shown only when the adapter is empty and no
     * network fetch is running; any exception is logged and the list is left as it was.
     */
    private void replacePendingContent() {
        try {
            if (pendingContentManager.hasPendingItemsByParentId(userId)) {
                List<PendingIFeedEntryWrapper> pendingItems = pendingContentManager.getPendingItemsByParentId(userId);
                // The list is reversed in place before being handed to the adapter, matching the
                // reversal updateAdapter applies to fetched pages.
                Collections.reverse(pendingItems);
                for (PendingIFeedEntryWrapper pendingWrapper : pendingItems) {
                    pendingWrapper.setContentDirection(IFeedEntryWrapper.ContentDirection.RIGHT_DIRECTION);
                }
                mFeedAdapter.replacePendingContent(pendingItems);
                // if this reply was by this user or the user was already scrolled to the bottom,
                // scroll to the head of the dm feed
                if (hasPostedReply || isScrolledToBottom()) {
                    scrollToHead();
                    hasPostedReply = false;
                }
                directMessagingFeedPollingManager.restartPolling(userId);
            } else {
                // With no pending items left, any shown pending entries are removed from the
                // adapter.
                mFeedAdapter.removeAllPendingContent();
            }
            if (mFeedAdapter.size() == 0 && !isFetching) {
                mNoMessagesLayout.setVisibility(View.VISIBLE);

            } else{
                mNoMessagesLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            L.e("App-Versy", "DirectMessagingFragment.replacePendingContent - an error occurred", e);
        }
    }

    @Override
    public void onPendingContentUpdated(String taskId, List<PendingIFeedEntryWrapper> pendingIFeedEntryWrapperList) {
        L.d("App-Versy", "DirectMessagingFragment.onPendingContentUpdated - taskId: " + taskId + ", pendingIFeedEntryWrapperList: " + pendingIFeedEntryWrapperList);
        replacePendingContent();
    }

    /**
     * Checks whether the last item of the adapter is visible. When no item position is
     * available, the original position is compared instead.
     *
     * @return true if scrolled to the bottom, otherwise false
     */
    private boolean isScrolledToBottom() {
        // Example: with 10 items in the adapter, a last visible position of 9 counts as bottom and
        // 8 does not. When nothing is visible, an empty adapter gives 10-1 replaced by -1, which
        // matches the default origPosition of -1 and so counts as bottom.
        boolean isAtBottom = true;
        int lastItemPos = mLinearLayoutManager.findLastVisibleItemPosition();
        L.d("App-Versy", "DirectMessagingFragment.isScrolledToBottom - last visible item pos: " + lastItemPos);
        if (lastItemPos == RecyclerView.NO_POSITION) {
            // no visible item position, so compare to original position
            if (origPosition == mFeedAdapter.size() - 1) {
                L.d("App-Versy", "DirectMessagingFragment.isScrolledToBottom - origPosition == (mFeedAdapter.size() - 1), consider scrolled to bottom");
            } else {
                L.d("App-Versy", "DirectMessagingFragment.isScrolledToBottom - origPosition != (mFeedAdapter.size() - 1), not scrolled to bottom");
                isAtBottom = false;
            }
        } else {
            // compare to last visible item pos
            L.d("App-Versy", "DirectMessagingFragment.isScrolledToBottom - mFeedAdapter.size(): " + mFeedAdapter.size());
            if (lastItemPos != mFeedAdapter.size() - 1) {
                isAtBottom = false;
            }
        }
        return isAtBottom;
    }

    @Override
    public void scrollToHead() {
        // The last adapter index is treated as the head of the conversation, and it counts pending
        // items.
        mLinearLayoutManager.scrollToPosition(mFeedAdapter.size() - 1); // (includes pending items)
    }

    @Override
    public void onStart() {
        // The polling listener is registered before polling starts so the first result has
        // somewhere to go, and pending items are refreshed to pick up changes made while stopped.
        super.onStart();

        directMessagingFeedPollingManager.registerListener(userId, contentPollingListener);
        directMessagingFeedPollingManager.startPolling(userId, false);
        pendingContentManager.addPendingContentListener(userId, this);
        replacePendingContent();
    }

    @Override
    public void onStop() {
        // Undoes each registration made in onStart for this user id.
        super.onStop();

        directMessagingFeedPollingManager.stopPolling(userId);
        directMessagingFeedPollingManager.unregisterListener(userId);
        pendingContentManager.removePendingContentListener(userId);
    }

    @Override
    public void onDetach() {
        // Clears the conversation title so the toolbar does not keep it after this fragment goes.
        IToolBarListener iToolBarListener = getToolBarListener();
        if (iToolBarListener != null) {
            iToolBarListener.setDirectMessagingTitle(null);
        }
        super.onDetach();
    }

    @Override
    public RecyclerView.Adapter getListAdapter() {
        return mFeedAdapter;
    }

    /**
     * Auto-play is reset so the first item can auto-play again after the refreshed head is shown.
     */
    private SwipeRefreshLayout.OnRefreshListener getSwipeRefreshLayoutListener() {
        return  new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setHandledFirstItemAutoPlayMedia(false);
                resetFetchHeadFromServer(true);// Fetch fresh data
            }
        };
    }

    /**
     * Page size used for both network requests and scroll-position arithmetic.
     */
    protected int getMaxResults() {
        return DM_FEED_MAX_RESULTS;
    }

    /**
     * Holds the fragment weakly so the listener does not keep it alive. Each load method clears
     * the base class's isLoading flag itself when it has nothing to load, so a later scroll can
     * try again.
     */
    private static class FeedInfiniteRecyclerOnScrollListener extends InfiniteRecyclerOnScrollListener {
        private WeakReference<DirectMessagingFragment> fragmentWeakRef;

        public FeedInfiniteRecyclerOnScrollListener(LinearLayoutManager mLinearLayoutManager, int maxResults,
            DirectMessagingFragment fragment) {
            super(mLinearLayoutManager, maxResults);
            this.fragmentWeakRef = new WeakReference<DirectMessagingFragment>(fragment);
        }

        @Override
        public boolean hasNextToLoad() {
            boolean result = false;
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                ListItemWrapper lastListItemWrapper = fragment.mFeedAdapter.getAdjustedLastItem();
                if (lastListItemWrapper != null) {
                    if (!ModelUtils.isNotFeedSequence(lastListItemWrapper.getPrevious())) {
                        result = true;
                    }
                }
                L.i("App-Versy", "DirectMessagingFragment.FeedInfiniteRecyclerOnScrollListener.hasNextToLoad - result: " + result);
            }
            return result;
        }

        @Override
        public void loadNext() {
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                isLoading = false;
            } else {
                IFeedEntryWrapper lastListItemWrapper = fragment.mFeedAdapter.getAdjustedLastItem();
                if (lastListItemWrapper == null) {
                    isLoading = false;
                } else {
                    long previous = lastListItemWrapper.getPrevious();
                    L.i("App-Versy", "DirectMessagingFragment.FeedInfiniteRecyclerOnScrollListener.loadNext - previous: " + previous);
                    fragment.fetchFeedDataFromCache(fragment.userId, previous, ModelUtils.FEED_NO_SEQ, true);
                }
            }
        }

        /**
         * Decides whether the view-more-replies control is shown: true when the adjusted first
         * item's next pointer lies in the valid sequence range.
         */
        private boolean localHasPreviousToLoad() {
            boolean result = false;
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                ListItemWrapper firstListItemWrapper = fragment.mFeedAdapter.getAdjustedFirstItem();
                if (firstListItemWrapper != null && ModelUtils.isValidFeedSequenceRange(firstListItemWrapper.getNext())) {
                    result = true;
                }
                L.i("App-Versy", "DirectMessagingFragment.FeedInfiniteRecyclerOnScrollListener.localHasPreviousToLoad - result: " + result);
            }
            return result;
        }

        @Override
        public void loadPrevious() {
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                isLoading = false;
            } else {
                ListItemWrapper firstListItemWrapper = fragment.mFeedAdapter.getAdjustedFirstItem();
                if (firstListItemWrapper == null) {
                    isLoading = false;
                } else {
                    long start = firstListItemWrapper.getStart();
                    long next = firstListItemWrapper.getNext();
                    L.i("App-Versy", "DirectMessagingFragment.FeedInfiniteRecyclerOnScrollListener.loadPrevious - start: " + start + ", next: " + next);
                    fragment.fetchFeedDataFromCache(fragment.userId, next, start, true);
                }
            }
        }

        @Override
        public long getAdjustedStart() {
            long firstVisibleStart = 0l;
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                firstVisibleStart = ModelUtils.FEED_SEQ_START;
            } else {
                int firstVisiblePos = getFirstVisibleItemPosition();
                // adjust to take account of parent card at pos 0
                if (firstVisiblePos == 0) {
                    L.i("App-Versy", "DirectMessagingFragment.FeedInfiniteRecyclerOnScrollListener.getAdjustedStart - firstVisiblePos: " + (firstVisiblePos) + ", adjusting to take account of parent card at pos 0");
                    firstVisiblePos++;
                }
                ListItemWrapper firstVisibleItemWrapper = fragment.mFeedAdapter.getAbsoluteItem(firstVisiblePos);
                if (firstVisibleItemWrapper == null || firstVisibleItemWrapper instanceof PendingIFeedEntryWrapper) {
                    firstVisibleStart = ModelUtils.FEED_SEQ_START;
                } else {
                    firstVisibleStart = firstVisibleItemWrapper.getStart();
                    L.i("App-Versy", "DirectMessagingFragment.FeedInfiniteRecyclerOnScrollListener.getAdjustedStart - firstVisiblePos: " + firstVisiblePos + ", firstVisibleStart: " + firstVisibleStart);
                }
            }
            return firstVisibleStart;
        }

        @Override
        public int getAdjustedPosition() {
            int adjustedPos = 0;
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if(fragment == null){
                adjustedPos = 0;
            }
            else {
                int firstVisiblePos = getFirstVisibleItemPosition();
                // adjust to take act of parent card at pos 0
                firstVisiblePos -= 1;
                // take modulo of max results
                adjustedPos = (firstVisiblePos % maxResults);
                L.i("App-Versy", "DirectMessagingFragment.FeedInfiniteRecyclerOnScrollListener.getAdjustedPosition - firstVisiblePos: " + firstVisiblePos + ", adjustedPos: " + adjustedPos);
            }
            return adjustedPos;
        }
    };

    /**
     * Receives the result of one network feed request. isRefreshing records which progress
     * indicator that request showed, so the same one is undone on success or error.
     */
    private static class DirectMessagingFeedListenerImpl implements DirectMessagingFeedListener {
        private final WeakReference<DirectMessagingFragment> fragmentWeakRef;
        private final boolean isRefreshing;

        private DirectMessagingFeedListenerImpl(DirectMessagingFragment fragment, boolean isRefreshing) {
            this.fragmentWeakRef = new WeakReference<DirectMessagingFragment>(fragment);
            this.isRefreshing = isRefreshing;
        }

        @Override
        public void onDMFeedUpdated(AsyncTaskId asyncTaskId, LocalIUserFeedPage localIUserFeedPage) {
            // A null page only undoes the progress indicator; nothing else changes.
            L.d("App-Versy", "DirectMessagingFragment.DirectMessagingFeedListenerImpl.onDMFeedUpdated - asyncTaskId: " + asyncTaskId);

            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                if (isRefreshing) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                    fragment.isFetching = false;
                }

                if (null != localIUserFeedPage) {
                    // if this is a response for a start of sequence, clear existing dm feed prior to adding new content
                    if (ModelUtils.isFeedSequenceStart(localIUserFeedPage.getStart())) {
                        fragment.mFeedAdapter.clearDataSet();
                        fragment.scrollListener.reset();
                    }

                    IUserFeedPage iUserFeedPage = localIUserFeedPage.getIUserFeedPage();
                    if (iUserFeedPage != null) {
                        L.i("App-Versy", "DirectMessagingFragment.DirectMessagingFeedListenerImpl.onDMFeedUpdated - result: " //
                            + "localIUserFeedPage.getStart(): " + localIUserFeedPage.getStart() //
                            + ", localIUserFeedPage.getNext(): " + localIUserFeedPage.getNext()//
                            + ", localIUserFeedPage.getPrevious(): " + localIUserFeedPage.getPrevious());

                        try {
                            // remove from pending if saved to server
                            int removedPendingCount = //
                                fragment.pendingContentManager.removePendingItemAfterFeedFetch(iUserFeedPage).size();
                            L.d("App-Versy", "DirectMessagingFragment.DirectMessagingFeedListenerImpl.onDMFeedUpdated - removed from pending, removedPendingCount: " + removedPendingCount);
                        } catch (Exception e) {
                            L.e("App-Versy", "DirectMessagingFragment.DirectMessagingFeedListenerImpl.onDMFeedUpdated - an error occurred", e);
                        }
                        fragment.replacePendingContent();

                        if (fragment.mFeedAdapter.size() == 0 && iUserFeedPage.getContent().isEmpty()) {
                            // no messages yet
                            fragment.mNoMessagesLayout.setVisibility(View.VISIBLE);
                        } else{
                            fragment.mNoMessagesLayout.setVisibility(View.GONE);
                        }

                        // if no feed content, then reset to next as end because dm feed is empty
                        if (iUserFeedPage.getContent().isEmpty()) {
                            IFeedEntryWrapper iFeedEntryWrapper = fragment.mFeedAdapter.getAdjustedLastItem();
                            if (iFeedEntryWrapper != null) {
                                iFeedEntryWrapper.resetNextToNoSeq(ModelUtils.FEED_NO_SEQ);
                            }
                            fragment.scrollListener.reset();
                        }

                        // build feed list
                        List<IFeedEntryWrapper> wrapperList = new ArrayList<IFeedEntryWrapper>();
                        // Each item carries the page's start, previous and next pointers and
                        // whether it is hidden, and is aligned right when it is the user's own
                        // content and left otherwise.
                        for (IUserFeedContent content : iUserFeedPage.getContent()) {
                            IFeedEntryWrapper iFeedEntryWrapper = new IFeedEntryWrapper( //
                                localIUserFeedPage.getStart(), localIUserFeedPage.getPrevious(),
                                localIUserFeedPage.getNext(), content,
                                fragment.deltaManager.isContentHidden(content.getId()));
                            if (ModelUtils.isMyContent(content)) {
                                iFeedEntryWrapper.setContentDirection(IFeedEntryWrapper.ContentDirection.RIGHT_DIRECTION);
                            } else {
                                iFeedEntryWrapper.setContentDirection(IFeedEntryWrapper.ContentDirection.LEFT_DIRECTION);
                            }
                            wrapperList.add(iFeedEntryWrapper);
                        }

                        // The insert-before decision compares the new page's start with
                        // fragment.start before that field is overwritten just below, so these two
                        // steps must stay in this order.
                        fragment.updateAdapter(wrapperList, ModelUtils.isReverseFeedFirstBeforeSecond(localIUserFeedPage.getStart(), fragment.start), ModelUtils.generateCategoryLookupMap(iUserFeedPage.getCategories()));

                        // update feed metadata
                        fragment.start = localIUserFeedPage.getStart();
                        fragment.iFeedUser = iUserFeedPage.getUltimateParent();
                        fragment.dmFeedId = iUserFeedPage.getUltimateParentId();
                        fragment.updateUI();

                        if(fragment.scrollListener.localHasPreviousToLoad()){
                            fragment.viewMoreRepliesLayout.setVisibility(View.VISIBLE);
                        }else{
                            fragment.viewMoreRepliesLayout.setVisibility(View.GONE);
                        }

                        // Polling for a head request was stopped in fetchFeedDataFromNetwork and
                        // is started again here after every applied page.
                        fragment.directMessagingFeedPollingManager.startPolling(fragment.userId, true);

                        L.i("App-Versy", "DirectMessagingFragment.DirectMessagingFeedListenerImpl.onDMFeedUpdated - end: fragment.start: " + fragment.start);
                    }
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            // Polling is restarted before anything else, and the progress indicator is undone as
            // on success.
            L.e("App-Versy", "DirectMessagingFragment.DirectMessagingFeedListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);

            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                // On a failed request, polling is started again because a head request stopped it
                // before the call was made.
                fragment.directMessagingFeedPollingManager.startPolling(fragment.userId, false);
                if (isRefreshing) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                    fragment.isFetching = false;
                }

                // When the shared server-error handler deals with the error, the scroll listener
                // is not notified and no snackbar is shown.
                if (AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
                    return;
                }

                // Lets the scroll listener recover from the failed load so a later scroll can
                // retry.
                fragment.scrollListener.onError();

                if (fragment.isVisible()) {
                    Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Inserts a page into the adapter and then either scrolls to the pending target, defers that
     * scroll while loading another page, or jumps to the head. The page list is reversed in place,
     * so callers must not rely on its order afterwards.
     */
    private void updateAdapter(List<IFeedEntryWrapper> iFeedEntryWrappers, boolean insertBefore, Map<String, ICategory> categoryHashMap) {
        // get pending content count
        int pendingContent = mFeedAdapter.getPendingContentCount();
        L.i("App-Versy", "DirectMessagingFragment.updateAdapter - insertBefore: " + insertBefore + ", in position: " + position
            + ", in offset: " + offset + ", pendingContent: " + pendingContent);

        Collections.reverse(iFeedEntryWrappers);
        // adjust position as insert before, this will always move position interval forward
        if (insertBefore) {
            // Inserting before shifts existing items down, so the target moves by the page size.
            // Example: a target of 5 and a 20-item page gives 25, still pointing at the same item.
            // Without a target, one is derived from the current scroll position plus the page size
            // and the offset is dropped.
            if (position > -1) {
                position += iFeedEntryWrappers.size();
            } else {
                // no explicit position, derive it from the current scroll position
                position = scrollListener.getAdjustedPosition() + iFeedEntryWrappers.size();
                offset = 0; // set offset to zero, keep position for scroll
            }
            L.i("App-Versy", "DirectMessagingFragment.updateAdapter - adjusted as insert before, position: " + position
                + ", in offset: " + offset);
        }

        // if fetching head for new replies, position at the last fetched item
        if (isFetchHeadFromServerForNewReplies) {
            // Example: a 20-item head page sets the target to 19, the newest fetched item.
            position = iFeedEntryWrappers.size() - 1;
            isFetchHeadFromServerForNewReplies = false;
        }

        // add feed list to adapter
        mFeedAdapter.addToDataSet(iFeedEntryWrappers, insertBefore, categoryHashMap);

        // handle scrolling after add to adapter
        boolean doScrollNow = false;
        // Example: with maxResults 20 a quarter is 5. With 18 items of which 2 are pending, 16 is
        // at most 20, and a target of 15 is at least 18-5 = 13, so the next page is requested and
        // the scroll waits for the updateAdapter call that page triggers.
        if (position > -1) {
            // apply scroll to new position
            int maxResults = getMaxResults();
            int oneQuarterMax = (maxResults / 4);
            // if the list is short and position is near its end, try to load more before scrolling
            if ((mFeedAdapter.size() - pendingContent) <= maxResults && //
                    position >= (mFeedAdapter.size() - oneQuarterMax)) {

                L.i("App-Versy", "DirectMessagingFragment.updateAdapter - try to force load next...");

                // try to load next directly here
                if (scrollListener.hasNextToLoad()) {
                    // have next to load so will pull it from cache/server
                    scrollListener.loadNext();
                } else {
                    // have head, apply scroll now
                    doScrollNow = true;
                }
            } else {
                // scroll now
                doScrollNow = true;
            }
            // The target is cleared only once the scroll is applied, so a deferred scroll is
            // carried over to the next page load.
            if (doScrollNow) {
                int adjustedPos = position;
                L.i("App-Versy", "DirectMessagingFragment.updateAdapter - do scroll to position: " + position + ", adjustedPos: " + adjustedPos + ", offset: " + offset);
                mLinearLayoutManager.scrollToPositionWithOffset(adjustedPos, offset);
                // reset position and offset to uninitialized values
                position = -1;
                offset = 0;
            }
        } else {
            // With no target, every applied page leaves the list at the head.
            scrollToHead();
        }
     }

    @Override
    public void fetchFeedDataFromCache(String userId, long start, long previous, boolean useNetworkFallback) {
        L.i("App-Versy", "DirectMessagingFragment.fetchFeedDataFromCache - start: req.start: " + start
            + ", req.previous: " + previous);

        boolean fetchFromNetwork = useNetworkFallback;
        try {
            CachedLocalIUserFeedPage cachedLocalIUserFeedPage;
            // Which cached page is read depends on start being the head start, mirroring how the
            // network path chooses between a head request and a page request.
            if (ModelUtils.isFeedSequenceStart(start)) {
                cachedLocalIUserFeedPage = directMessagingFeedManager.getCachedHeadDMFeed(userId);
            } else {
                cachedLocalIUserFeedPage = directMessagingFeedManager.getCachedDMFeed(userId, start);
            }
            if (cachedLocalIUserFeedPage != null) {
                LocalIUserFeedPage localIUserFeedPage = cachedLocalIUserFeedPage.getLocalIUserFeedPage();
                IUserFeedPage iUserFeedPage = localIUserFeedPage != null ? localIUserFeedPage.getIUserFeedPage() : null;
                if (localIUserFeedPage != null && iUserFeedPage != null) {
                    L.i("App-Versy", "DirectMessagingFragment.fetchFeedDataFromCache - result: " //
                        + "localIUserFeedPage.getStart(): " + localIUserFeedPage.getStart() //
                        + ", localIUserFeedPage.getNext(): " + localIUserFeedPage.getNext()//
                        + ", localIUserFeedPage.getPrevious(): " + localIUserFeedPage.getPrevious());

                    if (mFeedAdapter.size() == 0 && iUserFeedPage.getContent().isEmpty()) {
                        // no messages yet
                        mNoMessagesLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoMessagesLayout.setVisibility(View.GONE);
                    }

                    // if no feed content, then reset to next as end because dm feed is empty
                    if (iUserFeedPage.getContent().isEmpty()) {
                        IFeedEntryWrapper iFeedEntryWrapper = mFeedAdapter.getAdjustedLastItem();
                        if (iFeedEntryWrapper != null) {
                            iFeedEntryWrapper.resetNextToNoSeq(ModelUtils.FEED_NO_SEQ);
                        }
                        scrollListener.reset();
                    }

                    // build feed list
                    List<IFeedEntryWrapper> wrapperList = new ArrayList<IFeedEntryWrapper>();
                    for (IUserFeedContent content : iUserFeedPage.getContent()) {
                        IFeedEntryWrapper iFeedEntryWrapper = new IFeedEntryWrapper( //
                            localIUserFeedPage.getStart(), localIUserFeedPage.getPrevious(),
                            localIUserFeedPage.getNext(), content,
                            deltaManager.isContentHidden(content.getId()));
                        if (ModelUtils.isMyContent(content)) {
                            iFeedEntryWrapper.setContentDirection(IFeedEntryWrapper.ContentDirection.RIGHT_DIRECTION);
                        } else {
                            iFeedEntryWrapper.setContentDirection(IFeedEntryWrapper.ContentDirection.LEFT_DIRECTION);
                        }
                        wrapperList.add(iFeedEntryWrapper);
                    }

                    // As in the network callback, this.start is compared before being overwritten
                    // two steps below.
                    updateAdapter(wrapperList, ModelUtils.isReverseFeedFirstBeforeSecond(localIUserFeedPage.getStart(), this.start), ModelUtils.generateCategoryLookupMap(iUserFeedPage.getCategories()));

                    // update feed metadata
                    this.start = localIUserFeedPage.getStart();
                    iFeedUser = iUserFeedPage.getUltimateParent();
                    dmFeedId = iUserFeedPage.getUltimateParentId();
                    updateUI();

                    if(scrollListener.localHasPreviousToLoad()){
                        viewMoreRepliesLayout.setVisibility(View.VISIBLE);
                    }else{
                        viewMoreRepliesLayout.setVisibility(View.GONE);
                    }

                    L.i("App-Versy", "DirectMessagingFragment.fetchFeedDataFromCache - end: this.start: " + this.start);

                    // Only a usable cached page suppresses the network fallback; a null page, a
                    // page without content or a DatabaseException all leave it as requested.
                    fetchFromNetwork = false;
                }
            }
        } catch (DatabaseException dbe) {
            L.e("App-Versy", "DirectMessagingFragment.fetchFeedDataFromCache - an error occurred fetching from cache", dbe);
        }

        // The fallback fetch is never a refresh, so it shows the downloading overlay rather than
        // the swipe spinner.
        if (fetchFromNetwork) {
            fetchFeedDataFromNetwork(userId, start, previous, false);
        }
    }

    @Override
    public void fetchFeedDataFromNetwork(String userId, long start, long previous, boolean isRefreshing) {
        L.i("App-Versy", "DirectMessagingFragment.fetchFeedDataFromNetwork - start: req.start: " + start);

        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", "DirectMessagingFragment.fetchFeedDataFromNetwork - no network connection");
            handleNoNetworkConnection(isRefreshing);
            return;
        }

        try {
            if (isRefreshing) {
                mSwipeRefresh.setRefreshing(true);
            } else {
                RelativeLayout.LayoutParams layoutParams;
                // An empty list gets a full-screen overlay with light text; a list that already
                // has items gets a small centred overlay with dark text.
                if (mFeedAdapter.size() == 0) {
                    layoutParams = new RelativeLayout.LayoutParams(//
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                    mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(//
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                    mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
                }
                mDownloadingLayout.setLayoutParams(layoutParams);
                mDownloadingLayout.setVisibility(View.VISIBLE);
                mSwipeRefresh.setEnabled(false);
                isFetching = true;
            }

            DirectMessagingFeedListener directMessagingFeedListener = new DirectMessagingFeedListenerImpl(this, isRefreshing);

            AsyncTaskId asyncTaskId;
            // A head request clears and stops polling for this user and hides the new-replies
            // banner before being sent; the callback starts polling again.
            if (ModelUtils.isFeedSequenceStart(start)) {
                directMessagingFeedPollingManager.clear(this.userId);
                directMessagingFeedPollingManager.stopPolling(this.userId);
                mUpdatesLayout.setVisibility(View.GONE);
                asyncTaskId = directMessagingFeedManager.getHeadDMFeed(directMessagingFeedListener, userId, DM_FEED_MAX_RESULTS);
            } else {
                asyncTaskId = directMessagingFeedManager.getDMFeed(directMessagingFeedListener, userId, start, previous, DM_FEED_MAX_RESULTS);
            }
            L.d("App-Versy", "DirectMessagingFragment.fetchFeedDataFromNetwork - asyncTaskId: " + asyncTaskId);

        } catch (Exception e) {
            L.e("App-Versy", "DirectMessagingFragment.fetchFeedDataFromNetwork - an error occurred fetching from network", e);
            // Undoes whichever indicator was shown. On the refresh path polling is also restarted
            // here, since no callback will arrive to do it.
            if (isRefreshing) {
                directMessagingFeedPollingManager.startPolling(this.userId, false);
                mSwipeRefresh.setRefreshing(false);
            } else {
                mDownloadingLayout.setVisibility(View.GONE);
                mSwipeRefresh.setEnabled(true);
                isFetching = false;
            }

            scrollListener.onError();

            if (isVisible()) {
                Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Specific handling of no network connection:
     * <br/>
     * If dm feed head request, notify the user that there is no network connection.
     * <br/>
     * If fragment is currently refreshing, be sure to stop the refresh.
     * <br/>
     * Always notify the scroll listener of an error.
     *
     * @param isRefreshing true if currently refreshing otherwise, false
     */
    private void handleNoNetworkConnection(boolean isRefreshing) {
        if (ModelUtils.isFeedSequenceStart(start)) {
            if (isVisible()) {
                displayNoNetworkSnackBar(getView());
            } else if (isAdded()) {
                // not visible but added, fall back to a toast
                displayNoNetworkToast(getView());
            }
        }
        if (isRefreshing) {
            mSwipeRefresh.setRefreshing(false);
        }
        scrollListener.onError();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            L.i("App-Versy", "DirectMessagingFragment.onActivityResult - returned from post content activity");
            handlePostedReply();
            if(data != null) {
                handleNewCommunityFromPostContent(data.getExtras());
            }
        }
    }

    private void handlePostedReply() {
        L.i("App-Versy", "DirectMessagingFragment.handlePostedReply");
        hasPostedReply = true;
    }

    /**
     * Empty name or message values become null before publishing, and the name is trimmed. Returns
     * false, without marking a posted reply, when publishing throws; otherwise the task id is only
     * logged.
     */
    private boolean publishTextContent(final String userId, String name, String message) {
        String dmTagName = TextUtils.isEmpty(name)?null:name.trim();
        String dmTagMessage = TextUtils.isEmpty(message)?null:message;
        String taskId = null;
        try {
            taskId =
                publishContentManager.publishDMFeed(userId, dmTagName, dmTagMessage, locationHelper.getLocationAsGeometry(), null, null);
        } catch (Exception e) {
            L.e("App-Versy", "DirectMessagingFragment.publishTextContent - async exception", e);
            return false;
        }
        L.d("App-Versy", "DirectMessagingFragment.publishTextContent - taskId: " + taskId);
        handlePostedReply();
        return true;
    }

    /**
     * A throwaway View supplies the window token when nothing in the activity has focus.
     */
    public static void hideKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
            (activity.getCurrentFocus() == null ? new View(activity) : activity.getCurrentFocus()).getWindowToken(), 0);
    }

    /**
     * Handlers for UserTaggingFragment
     */
    /* IUserTaggingListener */
    @Override
    public void onUserSearchInitiate(String searchString) {
        L.i("App-Versy", "PostContentActivity onUserSearchInitiate for - " + searchString);
        if (mUserTaggingSearchContainer.getChildCount() == 0) {
            mReplyEditText.setMaxLines(1);
            mHasAminatedUserTaggingFrag = false;
            mUserTaggingFragment = UserTaggingFragment.newInstance(searchString, new ArrayList<String>(), mReplyLayoutTop);
            mUserTaggingFragment.setUserTaggingListener(this);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frameLayout_user_tagging_search_container_conversation, mUserTaggingFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onUserSearchUpdate(String query) {
        // Later keystrokes in the same mention are forwarded as new queries to the open tagging
        // fragment.
        if (mUserTaggingFragment != null) mUserTaggingFragment.search(query);
    }

    @Override
    public void onMaximumTriggerCharsEntered() {
        // The toast names the configured maximum number of mentions per message.
        Utils.displayToast(mMainActivity.getString(R.string.userTagging_max_mentions, VersyClientConfigHelper.getInstance().getMaxUserMentionsPerMessage()), mMainActivity);
    }

    @Override
    public void onSpanDeletedByUser() {
        onFinishRequested();
    }

    @Override
    public void onUserFirstTouch() {
        LinearLayout replyArea = (LinearLayout)getView().findViewById(R.id.reply_area);
        mReplyLayoutTop = replyArea.getTop();
    }

    /* UserTaggingCallback */
    @Override
    public void onFinishRequested() {
        // Pending transactions are executed straight away so the container is empty before the
        // next search can start; the reply field goes back to four lines.
        if (mUserTaggingFragment != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(mUserTaggingFragment).commitAllowingStateLoss();
            getActivity().getSupportFragmentManager().executePendingTransactions();
            mReplyEditText.setMaxLines(4);
        }
    }

    @Override
    public void onUserSelected(IEntitySummary iEntitySummary) {
        mUserTaggingTextWatcher.insertUserName(iEntitySummary);
    }

    @Override
    public void onUserTaggingResultsReceived(int numberOfResults) {
        if (numberOfResults > 0) {
            if (!mHasAminatedUserTaggingFrag) {
                mHasAminatedUserTaggingFrag = true;
                mUserTaggingFragment.animateInView();
            }
            mUserTaggingTextWatcher.createNewSpanBeforeCursorPosition();
        } else {
            onFinishRequested();
            if (mUserTaggingTextWatcher.getIsSearchActive()) {
                mUserTaggingTextWatcher.removeSpanForCurrentSearch();
            }
        }
    }

    @Override
    public void onUserCloseButtonTapped() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(mUserTaggingFragment).commitAllowingStateLoss();
        getActivity().getSupportFragmentManager().executePendingTransactions();

        mUserTaggingTextWatcher.removeSpanForCurrentSearch();
        mReplyEditText.setMaxLines(4);
    }

    @Override
    public void onTaggingAnimationInComplete() {
        // do nothing
    }

    /**
     * Passes the user id, display name, current reply text and any mention spans to
     * PostContentActivity, then clears the reply field and hides the keyboard. The posted result
     * comes back through onActivityResult.
     */
    private static class LaunchPostContentActivityListenerImpl implements View.OnClickListener {
        private final WeakReference<DirectMessagingFragment> fragmentWeakRef;

        private LaunchPostContentActivityListenerImpl(DirectMessagingFragment fragment) {
            this.fragmentWeakRef = new WeakReference<DirectMessagingFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", fragment.userId);
                bundle.putString("userName", fragment.iFeedUser != null ? fragment.iFeedUser.getDisplayName() : "");
                String text = fragment.mReplyEditText.getText().toString();
                if (text != null || TextUtils.isEmpty(text)) {
                    bundle.putString("conversationReplyText", text);

                    Editable editable = fragment.mReplyEditText.getText();
                    // The spans are held as a Parcelable array, which compiles only because
                    // IMentionSpan is a Parcelable type.
                    Parcelable[] spanObjects = editable.getSpans(0, editable.length(), IMentionSpan.class);
                    if (spanObjects.length > 0) {
                        // The three int arrays are parallel to spanObjects: index i holds the
                        // start, end and flags of span i, so the post screen can restore each span
                        // at its place.
                        int[] spanStart = new int[spanObjects.length];
                        int[] spanEnd = new int[spanObjects.length];
                        int[] spanFlags = new int[spanObjects.length];
                        for (int i = 0; i < spanObjects.length; i++) {
                            spanStart[i] = editable.getSpanStart(spanObjects[i]);
                            spanEnd[i] = editable.getSpanEnd(spanObjects[i]);
                            spanFlags[i] = editable.getSpanFlags(spanObjects[i]);
                        }
                        bundle.putSerializable("userNameToIdMap",  fragment.mUserTaggingTextWatcher.getUserNameToIdMap());
                        bundle.putParcelableArray("parcelableSpanArray", spanObjects);
                        bundle.putIntArray("intSpanStartArray", spanStart);
                        bundle.putIntArray("intSpanEndArray", spanEnd);
                        bundle.putIntArray("intSpanFlagArray", spanFlags);
                    }
                }

                Intent postContentIntent = new Intent(fragment.mMainActivity, PostContentActivity.class);
                postContentIntent.putExtras(bundle);
                fragment.startActivityForResult(postContentIntent, VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID);
                fragment.mMainActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                fragment.mReplyEditText.setText("");
                hideKeyboard(fragment.getActivity());
            }
        }
    }

    /**
     * Reacts to polling results for this conversation. New posts seen while neither refreshing nor
     * fetching refetch the head at once when the user is at the bottom, and otherwise show the
     * banner; any other poll result hides the banner.
     */
    private static class ContentPollingListenerImpl implements ContentPollingListener {
        private final WeakReference<DirectMessagingFragment> fragmentWeakRef;

        private ContentPollingListenerImpl(DirectMessagingFragment fragment) {
            this.fragmentWeakRef = new WeakReference<DirectMessagingFragment>(fragment);
        }

        @Override
        public void onContentFeedPolling(boolean hasNewPosts) {
            L.i("App-Versy", "DirectMessagingFragment.ContentPollingListenerImpl.onContentFeedPolling - hasNewPosts: " + hasNewPosts);
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                if (hasNewPosts && !fragment.mSwipeRefresh.isRefreshing() && !fragment.isFetching) {
                    if(fragment.isScrolledToBottom()){
                        fragment.isFetchHeadFromServerForNewReplies = true;
                        fragment.resetFetchHeadFromServer(false);

                        fragment.mUpdatesLayout.setVisibility(View.GONE);
                    }else {
                        fragment.mUpdatesLayout.setVisibility(View.VISIBLE);
                    }
                } else{
                    fragment.mUpdatesLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Loads the previous page only when the scroll listener reports one, so repeated taps with
     * nothing to load do nothing.
     */
    private static class ViewOlderRepliesListenerImpl implements View.OnClickListener {
        private final WeakReference<DirectMessagingFragment> fragmentWeakRef;

        private ViewOlderRepliesListenerImpl(DirectMessagingFragment fragment) {
            this.fragmentWeakRef = new WeakReference<DirectMessagingFragment>(fragment);
        }
        @Override
        public void onClick(View v) {

            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if(fragment != null && fragment.scrollListener.localHasPreviousToLoad()){
                fragment.scrollListener.loadPrevious();
            }
        }
    };

    /**
     * The leave option expects the feed id as the first argument and hands the same weak reference
     * to the leave listener, so the leave result does not keep the fragment alive either.
     */
    private static class MenuCallbackImpl implements MenuCallback {
        private final WeakReference<DirectMessagingFragment> fragmentWeakRef;

        private MenuCallbackImpl(DirectMessagingFragment fragment) {
            this.fragmentWeakRef = new WeakReference<DirectMessagingFragment>(fragment);
        }
        @Override
        public void onMenuOptionSelected(int menuItem, Object... args) {
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                L.d("App-Versy", "DirectMessagingFragment.MenuCallbackImpl.onMenuOptionSelected - menu item pressed: " + menuItem + ", args: " + args);

                switch (menuItem) {
                    case ContentViewPopupFactory.LEAVE_DM: {
                        String dmFeedId = (String) args[0];
                        // An empty id only logs a warning; no request is made.
                        if (TextUtils.isEmpty(dmFeedId)) {
                            L.w("App-Versy", "DirectMessagingFragment.MenuCallbackImpl.onMenuOptionSelected - leave dm, dmFeedId is null");
                        } else {
                            try {
                                L.i("App-Versy", "DirectMessagingFragment.MenuCallbackImpl.onMenuOptionSelected - leave dm, dmFeedId: " + dmFeedId);

                                AsyncTaskId asyncTaskId = fragment.directMessagingManager.leaveDM(new LeaveDirectMessagingListenerImpl(fragmentWeakRef), dmFeedId);
                                L.d("App-Versy", "DirectMessagingFragment.MenuCallbackImpl.onMenuOptionSelected - leave dm, asyncTaskId: " + asyncTaskId);
                            } catch (Exception e) {
                                L.e("App-Versy", "DirectMessagingFragment.MenuCallbackImpl.onMenuOptionSelected - unable to leave dm, dmFeedId: " + dmFeedId, e);
                                Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        break;
                    }
                    default: {
                        L.w("App-Versy", "DirectMessagingFragment.MenuCallbackImpl.onMenuOptionSelected - no menu action defined: " + menuItem);
                    }
                }
            }
        }
    };

    /**
     * Handles the result of leaving the conversation; invitation acceptance is not used here.
     */
    private static class LeaveDirectMessagingListenerImpl implements DirectMessagingListener {
        private final WeakReference<DirectMessagingFragment> fragmentWeakRef;

        private LeaveDirectMessagingListenerImpl(WeakReference<DirectMessagingFragment> fragmentWeakRef) {
            this.fragmentWeakRef = fragmentWeakRef;
        }
        @Override
        public void onInviteAccepted(AsyncTaskId asyncTaskId, String contentId) {
            // No-op
        }
        @Override
        public void onLeftConversation(AsyncTaskId asyncTaskId, String dmFeedId, boolean isRemoved) {
            L.i("App-Versy", "DirectMessagingFragment.LeaveDirectMessagingListenerImpl.onLeftConversation - asyncTaskId: " + asyncTaskId + ", dmFeedId: " + dmFeedId + ", isRemoved: " + isRemoved);
            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                // refresh user dm list
                fragment.directMessagingUsersManager.refreshDMUsers();
                fragment.serviceManager.getVersyNotificationsManager().reset();
                fragment.getActivity().onBackPressed();
            }
        }
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "DirectMessagingFragment.LeaveDirectMessagingListenerImpl.onError - error: " + error);

            DirectMessagingFragment fragment = fragmentWeakRef.get();
            if (fragment != null && !AppServerResponseUtils.handleServerError((VersyAsyncTaskError)error, fragment.getActivity())) {
                if (fragment.isVisible()) {
                    Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }
    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }
}

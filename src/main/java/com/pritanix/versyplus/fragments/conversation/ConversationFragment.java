/*
 * Shows one conversation thread as a parent card followed by its replies in a RecyclerView. Reply
 * pages are read from a local cache first and fetched from the network only when the cache misses,
 * and the user's own not-yet-confirmed replies are merged in as pending rows. Each page passes
 * through setupWrapperFormat, which gives every reply a left or right side, and then into
 * updateAdapter, which inserts it and restores the scroll position. The fields start, position and
 * offset carry the navigation location from onCreate through the scroll listener to updateAdapter.
 * Polling and pending-content listeners are registered in onStart and removed in onStop. The reply
 * box publishes text directly or hands it to PostContentActivity, and is enabled or disabled
 * according to the parent's category.
 */
package com.pritanix.versyplus.fragments.conversation;

import android.animation.LayoutTransition;
import android.app.Activity;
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
import com.pritanix.versyplus.adapters.scrollable.ConversationPolyRootHolderAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper.ContentDirection;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.content.feed.CachedLocalIUserFeedPage;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedListener;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedManager;
import com.pritanix.versyplus.common.type.polling.ContentPollingListener;
import com.pritanix.versyplus.common.type.publish.PendingContentListener;
import com.pritanix.versyplus.common.type.publish.PendingContentManager;
import com.pritanix.versyplus.common.type.publish.PublishContentManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.custom.InfiniteRecyclerOnScrollListener;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.net.FeedNetworkClient;
import com.pritanix.versyplus.fragments.usertagging.UserTaggingFragment;
import com.pritanix.versyplus.location.LocationHelper;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.notification.helper.GenericNotificationHelper;
import com.pritanix.versyplus.polling.MasterPollingManager;
import com.pritanix.versyplus.polling.content.ContentPollingManager;
import com.pritanix.versyplus.polling.notification.NotificationPollingManager;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.tutorial.TutorialPopup;
import com.pritanix.versyplus.usertagging.ConversationUserTaggingEditText;
import com.pritanix.versyplus.usertagging.IMentionSpan;
import com.pritanix.versyplus.usertagging.UserTaggingTextWatcher;

import io.swagger.client.model.IACL;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the feed network client that its own scroll listener calls for paging, as the
 * pending-content listener for its parent id, and as both sides of user tagging: the text watcher
 * reports typed trigger characters, and the tagging fragment reports results and selections.
 */
public final class ConversationFragment extends BaseNavigationListFragment implements FeedNetworkClient, PendingContentListener, UserTaggingTextWatcher.IUserTaggingListener, UserTaggingFragment.UserTaggingCallback {
	public static final String CLASS_TAG = "ConversationFragment";

    /**
     * These limits are read once from integer resources when the class is first loaded, so
     * VersyApplication.instance must already exist by then; a change to these values needs a
     * restart to take effect.
     */
    private static final int CONVERSATION_FEED_CACHE_TIMEOUT_MILLIS = VersyApplication.instance.getResources().getInteger(R.integer.conversation_feed_cache_timeout_millis);
	private static final int CONVERSATION_FEED_MAX_RESULTS = VersyApplication.instance.getResources().getInteger(R.integer.conversation_feed_max_results);
	private static final int CONVERSATION_MIN_REFRESH_INTERVAL = VersyApplication.instance.getResources().getInteger(R.integer.conversation_min_refresh_interval_millis);
	/**
	 * parseReplyWrappers picks START_CONTENT_DIRECTION as its seed when the newest sequence in a
	 * page is odd, and the inverted value when it is even. Pending items placed into an empty
	 * thread also use the inverted value.
	 */
	private static final IFeedEntryWrapper.ContentDirection START_CONTENT_DIRECTION = IFeedEntryWrapper.ContentDirection.LEFT_DIRECTION;
    private static final IFeedEntryWrapper.ContentDirection INVERTED_START_CONTENT_DIRECTION = IFeedEntryWrapper.ContentDirection.RIGHT_DIRECTION;

    private NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
	private ServiceManager serviceManager = ServiceManager.getInstance();
	/**
	 * Each manager is taken from its singleton when the fragment instance is built, so every
	 * conversation fragment shares the same feed, publish, delta and pending stores.
	 */
	private ContentFeedManager contentFeedManager = serviceManager.getContentFeedManager();
	private PublishContentManager publishContentManager = serviceManager.getPublishContentManager();
	private DeltaManager deltaManager = serviceManager.getDeltaManager();
	private PendingContentManager pendingContentManager = serviceManager.getPendingContentManager();
	private ContentPollingManager contentPollingManager = MasterPollingManager.getInstance().getContentPollingManager();
	private NotificationPollingManager notificationPollingManager = MasterPollingManager.getInstance().getNotificationPollingManager();
    private ConversationPolyRootHolderAdapter mFeedAdapter;
	private RelativeLayout mPeekCard, mNoStreamLayout;
    private ImageView mRichEditor;
	private ConversationUserTaggingEditText mReplyEditText;
	private TextView mPeekReplyToText, mDownloadingText;
	private ImageView mPeekNavUpLevel;
	private RelativeLayout mDownloadingLayout;
	private LinearLayout mUpdatesLayout;
	/**
	 * Holds the time of the last applied peek-card toggle; togglePeekCard ignores requests that
	 * arrive less than 500 ms after it.
	 */
	private long lastTogglePeekCardMillis = 0;
	private ContentPollingListener contentPollingListener;
	/**
	 * hasPostedReply is set by handlePostedReply and consumed by replacePendingContent, which then
	 * scrolls to the newest row. isFetchHeadFromServerForNewReplies makes the next updateAdapter
	 * land on the newest item of the incoming page. isFetching is true only while a non-refresh
	 * network fetch is in flight; while it is set, the empty-thread layout and the new-replies
	 * banner stay hidden.
	 */
	private boolean hasPostedReply, isPeekShowing, isFetchHeadFromServerForNewReplies, isFetching;
	/**
	 * Sequence start of the most recently applied page. Each new page's start is compared against
	 * it to decide whether the page goes above the existing rows, and only then is it replaced.
	 */
	private long start = ModelUtils.FEED_SEQ_START;
	private String navParentCardContentId;
	/**
	 * position and offset form a pending scroll target, relative to a page. A position of -1 means
	 * no target, in which case updateAdapter scrolls to the head. Once updateAdapter scrolls to a
	 * target, it resets them to -1 and 0.
	 */
	private int position = -1;
	private int offset = 0;
	/**
	 * Snapshot of the position taken in onCreate. isScrolledToBottom falls back to it when the
	 * layout manager has no visible item yet.
	 */
	private long origPosition;
	private FeedInfiniteRecyclerOnScrollListener scrollListener;
	private LocationHelper locationHelper = LocationHelper.getInstance();
    /**
     * The newest and oldest records remember the side, sequence and author of the edge replies
     * across pages. A sequence of 0 means a record has not been set. resetFetchHeadFromServer
     * replaces only the oldest record.
     */
    private FormatRecord newestReplyFormat = new FormatRecord();
    private FormatRecord oldestReplyFormat = new FormatRecord();
    /**
     * The last page applied from either the cache or the network. It is the source of the parent
     * content for reply counts, the up-arrow decision, tagging categories and the post-editor
     * bundle, so those paths expect at least one page to have loaded.
     */
    private IUserFeedPage latestIUserFeedPage;
    private String replyToAddressee;
    private TutorialPopup quickEditorTutorial;
    /**
     * Starts as true and is updated by enableReplies and disableReplies;
     * toggleDisableRepliesForNoNetwork re-enables input only while it is true.
     */
    private boolean hasReplyPermission = true;
	private UserTaggingFragment mUserTaggingFragment;
    private FrameLayout mUserTaggingSearchContainer;
    private UserTaggingTextWatcher mUserTaggingTextWatcher;
    /**
     * mReplyLayoutTop is captured on the first touch of the reply box and handed to each new
     * tagging fragment. mHasAminatedUserTaggingFrag makes sure animateInView runs once per tagging
     * fragment.
     */
    private int mReplyLayoutTop;
    private boolean mHasAminatedUserTaggingFrag;

	/**
	 * Opens a thread at its head, with no scroll target and no offset, which gives the same values
	 * that getDefaultLocation builds.
	 */
	public static ConversationFragment newInstance(String parentId) {
		return newInstance(parentId, ModelUtils.FEED_SEQ_START, -1, 0);
	}
	
	/**
	 * The bundle keys match the ones onSaveInstanceState writes, so onCreate reads either bundle
	 * with the same lookups.
	 */
	public static ConversationFragment newInstance(String parentId, long start, int position, int offset) {
		ConversationFragment fragment = new ConversationFragment();
		Bundle args = new Bundle();
		args.putString("arg", parentId);
		args.putLong("start", start);
		args.putInt("position", position);
		args.putInt("offset", offset);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get arguments passed in
		if (savedInstanceState != null) {
			navParentCardContentId = savedInstanceState.containsKey("arg") ? savedInstanceState.getString("arg") : null;
			start =  savedInstanceState.containsKey("start") ? savedInstanceState.getLong("start") : ModelUtils.FEED_SEQ_START;
			position = savedInstanceState.containsKey("position") ? savedInstanceState.getInt("position") : -1;
			offset =  savedInstanceState.containsKey("offset") ? savedInstanceState.getInt("offset") : 0;
		} else {
			Bundle args = getArguments();
			if (args != null) {
				navParentCardContentId = args.containsKey("arg") ? args.getString("arg") : null;
				start =  args.containsKey("start") ? args.getLong("start") : ModelUtils.FEED_SEQ_START;
				position = args.containsKey("position") ? args.getInt("position") : -1;
				offset =  args.containsKey("offset") ? args.getInt("offset") : 0;
			}
		}
		// Kept separately because position is changed and reset by updateAdapter, while
		// isScrolledToBottom still needs the value the fragment was opened with.
		origPosition = position;
		L.i("App-Versy", "ConversationFragment.onCreate - position: " + position + ", origPosition: " + origPosition);
	}
	
	@Override
	public NavigationHelper.Location getCurrentLocation() {
		NavigationHelper.Location location = new NavigationHelper.Location(getClass()); // use this class, not superclass
		location.setArg(navParentCardContentId);
		// scrollListener is created in onCreateView, so this method expects the view to exist. A
		// start of 0 is stored as FEED_SEQ_START, so restoring the location opens at the head.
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
	 * Builds a location for a parent id without an instance, using the head start, no position and
	 * a zero offset.
	 */
	public static NavigationHelper.Location getDefaultLocation(String parentId) {
		NavigationHelper.Location location = new NavigationHelper.Location(ConversationFragment.class);
		location.setArg(parentId);
		location.setStart(ModelUtils.FEED_SEQ_START);
		location.setPosition(-1);
		location.setOffset(0);
		return location;
	}
	
	@Override
	public void resetForFragmentClass(String searchTerms) {
		// The fragment's parent id is what arrives as searchTerms from resetFetchHeadFromServer,
		// so the stored navigation entry for this class is reset to the head.
		NavigationHelper.getInstance().resetForFragmentClass(getClass(), searchTerms, ModelUtils.FEED_SEQ_START, -1, 0);
	}
	
	@Override
	public void resetFetchHeadFromServer(boolean isRefresh) {
        // Clearing position makes the incoming head page scroll to the newest row. The
        // oldest-reply record is rebuilt from scratch, but the newest record is kept so that
        // setupWrapperFormat can line the new head page up with it.
        start = ModelUtils.FEED_SEQ_START;
        position = -1;
        offset = 0;
        oldestReplyFormat = new FormatRecord();
        resetForFragmentClass(navParentCardContentId);
        // FEED_SEQ_START selects the head request in fetchFeedDataFromNetwork, and FEED_NO_SEQ
        // means there is no previous bound.
        fetchFeedDataFromNetwork(navParentCardContentId, ModelUtils.FEED_SEQ_START, ModelUtils.FEED_NO_SEQ, isRefresh);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The scroll-based values are saved only once the view has created scrollListener;
		// otherwise only the parent id is kept, and onCreate restores the defaults for the rest.
		outState.putString("arg", navParentCardContentId);
		if (scrollListener != null) {
			outState.putLong("start", scrollListener.getAdjustedStart());
			outState.putInt("position", scrollListener.getAdjustedPosition());
			outState.putInt("offset", scrollListener.getAdjustedOffset());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation, container, false);
		// Setup refresh listener which triggers new data loading
		mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.conversation_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
		// A pull to refresh clears the autoplay flag and refetches the head; see
		// getSwipeRefreshLayoutListener.
		mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());

		mMainActivity = (MainActivity) getActivity();
		// Hides the keyboard for whatever view the activity has in focus. The block below does the
		// same using the currently focused view's window token.
		hideKeyboard(mMainActivity);

		// Close the keyboard if another view currently has focus
		View clickedView = getActivity().getCurrentFocus();
	    if (clickedView != null) {
	        InputMethodManager imm = (InputMethodManager)getActivity().
	                                  getSystemService(Activity.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(clickedView.getWindowToken(), 0);
	    }
		
		// Configure the progress layout
		mDownloadingLayout = (RelativeLayout) view.findViewById(R.id.download_layout_root);
		mDownloadingText = (TextView) view.findViewById(R.id.download_progress_text);
		// Configure the updates layout
		mUpdatesLayout = (LinearLayout) view.findViewById(R.id.news_updates);
		TextView mNewReplies = (TextView) view.findViewById(R.id.news_text);
		ImageView upArrow = (ImageView) view.findViewById(R.id.news_icon);
		// The banner is hidden until the polling listener reports new posts while the user is not
		// at the bottom.
		upArrow.setImageResource(R.drawable.ic_down_purple_small);
		mNewReplies.setText(R.string.new_replies);
		mUpdatesLayout.setVisibility(View.GONE);
		
		// Get the main activity
		mMainActivity = (MainActivity) getActivity();

		// Setup the adapter
		mList = (RecyclerView) view.findViewById(R.id.content_reply_list);
		
		// Configure listeners
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mList.setLayoutManager(mLinearLayoutManager);
		// The scroll listener receives the page size so it can report a position within a page
		// (modulo maxResults) and page through the feed in steps of maxResults.
		scrollListener = new FeedInfiniteRecyclerOnScrollListener(mLinearLayoutManager, getMaxResults(), this);
		mList.addOnScrollListener(scrollListener);
        addAutoPlayMediaScrollListener();
		
		// Wire up peek card scroll to top
		mPeekCard = (RelativeLayout) view.findViewById(R.id.peek_view);
		// Position 0 is the parent card, so tapping the peek card scrolls back to it; the scroll
		// listener then hides the peek card again.
		mPeekCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutManager.smoothScrollToPosition(mList, null, 0);
            }
        });
		
		// Capture reply text
		mReplyEditText = (ConversationUserTaggingEditText) view.findViewById(R.id.reply_field);
        // The watcher reports mention triggers, searches and span deletions back to this fragment
        // through the IUserTaggingListener methods.
        mUserTaggingTextWatcher = new UserTaggingTextWatcher(mReplyEditText, this);

		mUserTaggingSearchContainer = (FrameLayout) view.findViewById(R.id.frameLayout_user_tagging_search_container_conversation);

		mRichEditor = (ImageView) view.findViewById(R.id.rich_editor);
		// Each click listener holds the fragment only through a weak reference and does nothing if
		// the fragment has been collected.
		mRichEditor.setOnClickListener(new LaunchPostContentActivityListenerImpl(this));
		mPeekReplyToText = (TextView) view.findViewById(R.id.replies_to);
		mPeekNavUpLevel = (ImageView) view.findViewById(R.id.level_up);
		mPeekNavUpLevel.setOnClickListener(new NavTreeUpLevelListenerImpl(this));

		mNoStreamLayout = (RelativeLayout) view.findViewById(R.id.no_stream_layout);

		// clear notifications, including those specific to this conversation
		GenericNotificationHelper.getInstance().removeNotification();
		// Removes both the general notification and the notification that belongs to this parent
		// id, since the user is now looking at the thread.
		notificationPollingManager.clearConversationSpecificNotification(navParentCardContentId);

		return view;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		// The adapter starts empty. Cache and network pages are added to it later through
		// updateAdapter, and pending rows through replacePendingContent.
		mFeedAdapter = new ConversationPolyRootHolderAdapter(this, new ArrayList<IFeedEntryWrapper>(), new HashMap<String, ICategory>());
		mList.setAdapter(mFeedAdapter);
		
		// Ensure the proper layout is shown
		mDownloadingLayout.setVisibility(View.GONE);

        try {
            // Only when the fragment opens with start equal to FEED_NO_SEQ and the pending purge
            // returns true is the cached feed for this parent deleted, along with the stored
            // location. The cache lookup at the end of this method then misses and falls through
            // to the network.
            if (start == ModelUtils.FEED_NO_SEQ && pendingContentManager.purgeExpiredPendingItemsByParentId(navParentCardContentId)) {
                try {
                    resetForFragmentClass(navParentCardContentId);
                    int count = contentFeedManager.deleteContentFeed(navParentCardContentId);
                    L.i("App-Versy", "ConversationFragment.onViewCreated - purged content feed for parent id from cache, count: " + count);
                } catch (DatabaseException e) {
                    L.e("App-Versy", "ConversationFragment.onViewCreated - an error occurred purging content feed for parent id from cache", e);
                }
            }
        } catch (Exception e) {
            L.e("App-Versy", "ConversationFragment.onViewCreated - an error occurred", e);
        }
		
		// A tap hides the banner and refetches the head with the swipe indicator. The flag makes
		// updateAdapter land on the newest reply instead of the top.
		mUpdatesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.d("App-Versy", "ConversationFragment.onViewCreated - pressed new posts");
                mUpdatesLayout.setVisibility(View.GONE);
                isFetchHeadFromServerForNewReplies = true;
                resetFetchHeadFromServer(true);
			}
		});

		contentPollingListener = new ContentPollingListenerImpl(this);

        // Runs before the cache fetch, so the user's pending replies appear even when no feed page
        // has loaded yet.
        replacePendingContent();
        
        // Log that we've viewed a conversation
        if (!VersyApplicationUtils.isDebugBuild()) {
            Answers.getInstance().logContentView(
                new ContentViewEvent()
                    .putContentType("Conversation")
                    .putContentId(navParentCardContentId));
        }

		// Uses the start restored in onCreate, and allows a network fetch if the cache has no
		// matching page.
		fetchFeedDataFromCache(navParentCardContentId, start, ModelUtils.FEED_NO_SEQ, true);
    }
    
    /**
     * Called each time updateUI runs, but the preference check and the flag set after showing the
     * popup mean it is shown at most once. Posting the runnable delays it until mRichEditor can
     * anchor it, and the static isShowingPopup check keeps it from opening over another tutorial.
     */
    private void initQuickEditorTutorialIfNeeded() {
        if (!PreferenceUtils.hasSeenQuickEditorTutorial()) {
            mRichEditor.post(new Runnable() {
                @Override
                public void run() {
                    if (!TutorialPopup.isShowingPopup) {
                        quickEditorTutorial = new TutorialPopup(getActivity(), 3, null);
                        quickEditorTutorial.showPopup(mRichEditor);
                        PreferenceUtils.setHasSeenQuickEditorTutorial(true);
                    }
                }
            });
        }
    }
    
    @Override
    public boolean handledBackPress() {
        if (quickEditorTutorial != null && quickEditorTutorial.isTooltipShown()) {
            quickEditorTutorial.dismissTooltip();
        }
        return false;
    }
	
	@Override
	public void onResume() {
	    super.onResume();
        resetAutoPlayScrollTrigger();
	}

	
	/**
	 * The pending list is reversed in place before setupPendingFormat and the adapter see it, so
	 * both receive the reversed order. Sides are assigned from the adapter's current last reply. A
	 * fresh post by the user, or a view already at the bottom, scrolls to the head, and polling
	 * restarts for this parent while pending items exist.
	 */
	private void replacePendingContent() {
        try {
            if (pendingContentManager.hasPendingItemsByParentId(navParentCardContentId)) {
                List<PendingIFeedEntryWrapper> pendingItems = pendingContentManager.getPendingItemsByParentId(navParentCardContentId);
                Collections.reverse(pendingItems); // NOTE: MUST reverse the pending item list, CAREFUL!!!
                setupPendingFormat(pendingItems);
                mFeedAdapter.replacePendingContent(pendingItems);
                if (hasPostedReply || isScrolledToBottom()) {
                    scrollToHead();
                    hasPostedReply = false;
                }
                contentPollingManager.restartPolling(navParentCardContentId);
            } else {
                mFeedAdapter.removeAllPendingContent();
            }
            // The empty-thread layout appears only when the adapter holds nothing, pending rows
            // included, and no non-refresh fetch is running, so it does not flash up during the
            // first load.
            if (mFeedAdapter.size() == 0 && !isFetching) {
                mNoStreamLayout.setVisibility(View.VISIBLE);
            } else {
                mNoStreamLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // just in case, use try/catch
            L.e("App-Versy", "ConversationFragment.replacePendingContent - an error occurred", e);
        }
	}

	@Override
	public void onPendingContentUpdated(String taskId, List<PendingIFeedEntryWrapper> pendingIFeedEntryWrapperList) {
		L.d("App-Versy", "ConversationFragment.onPendingContentUpdated - taskId: " + taskId + ", pendingIFeedEntryWrapperList: " + pendingIFeedEntryWrapperList);
        replacePendingContent();
	}
	
	/**
	 * Compares the last visible row with the adapter's last index. For example, with 5 rows, a
	 * last visible row of 4 gives true and 3 gives false. Before layout there is no visible row,
	 * so origPosition is compared instead, and -1 against an empty adapter counts as the bottom.
	 */
	private boolean isScrolledToBottom() {
		boolean scrolledToBottom = true;
		int lastItemPos = mLinearLayoutManager.findLastVisibleItemPosition();
		L.d("App-Versy", "ConversationFragment.isScrolledToBottom - last visible item pos: " + lastItemPos);
		if (lastItemPos == RecyclerView.NO_POSITION) {
			if (origPosition == mFeedAdapter.size() - 1) {
				L.d("App-Versy", "ConversationFragment.isScrolledToBottom - origPosition == (mFeedAdapter.size() - 1), consider scrolled to bottom");
			} else {
				L.d("App-Versy", "ConversationFragment.isScrolledToBottom - origPosition != (mFeedAdapter.size() - 1), not scrolled to bottom");
				scrolledToBottom = false;
			}
		} else {
			L.d("App-Versy", "ConversationFragment.isScrolledToBottom - mFeedAdapter.size(): " + mFeedAdapter.size());
			if (lastItemPos != mFeedAdapter.size() - 1) {
				scrolledToBottom = false;
			} //else - do nothing, scrolledToBottom should by true here
		}
		return scrolledToBottom;
	}
	
	@Override
	public void scrollToHead() {
		// The newest reply is at the last adapter index, so the head is the bottom of the list.
		mLinearLayoutManager.scrollToPosition(mFeedAdapter.size() - 1);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The listener is registered before polling starts so the first poll result has a
		// receiver. Pending content is refreshed because changes made while the fragment was
		// stopped were not delivered.
		contentPollingManager.registerListener(navParentCardContentId, contentPollingListener);
		contentPollingManager.startPolling(navParentCardContentId, false);
		pendingContentManager.addPendingContentListener(navParentCardContentId, this);
        replacePendingContent();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Mirrors onStart, keyed by the same parent id, so nothing is delivered to a stopped
		// fragment.
		contentPollingManager.stopPolling(navParentCardContentId);
		contentPollingManager.unregisterListener(navParentCardContentId);
		pendingContentManager.removePendingContentListener(navParentCardContentId);
	}

	@Override
	public RecyclerView.Adapter getListAdapter() {
		return mFeedAdapter;
	}
	
	private SwipeRefreshLayout.OnRefreshListener getSwipeRefreshLayoutListener() {
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
                // Clearing the first-item autoplay flag lets autoplay run again on the refreshed
                // head page.
                setHandledFirstItemAutoPlayMedia(false);
                resetFetchHeadFromServer(true);
			}
		};
	}

	/**
	 * The same limit sizes network requests and sets the threshold that updateAdapter uses for
	 * forced next loads.
	 */
	protected int getMaxResults() {
		return CONVERSATION_FEED_MAX_RESULTS;
	}

    public boolean isShowNavUpArrow() {
        return isShowNavUpArrow(latestIUserFeedPage);
    }

    /**
     * The up arrow appears when either going back or opening the parent conversation gives
     * somewhere to go.
     */
    private boolean isShowNavUpArrow(IUserFeedPage iUserFeedPage) {
        return canUsePreviousLocation(iUserFeedPage) || canNavigateUpTree(iUserFeedPage);
    }

    /**
     * True only when the navigation stack's previous entry refers to the same parent that the
     * thread names as its up-level parent, so a back press has the same result as going up. If
     * either id is null, the result is false.
     */
    private boolean canUsePreviousLocation(IUserFeedPage iUserFeedPage) {
        String treeUpLevelParentId = ModelUtils.getUpLevelParentId(iUserFeedPage);
        String navUpLevelParentId = null;
        NavigationHelper.Location previousLocation = NavigationHelper.getInstance().peek();
        if (previousLocation != null) {
            navUpLevelParentId = previousLocation.getArg();
        }
        return (treeUpLevelParentId != null && navUpLevelParentId != null && treeUpLevelParentId.equals(navUpLevelParentId));
    }

    private boolean canNavigateUpTree(IUserFeedPage iUserFeedPage) {
        String treeUpLevelParentId = ModelUtils.getUpLevelParentId(iUserFeedPage);
        // Unlike canUsePreviousLocation, this needs no navigation history; it only requires that
        // ModelUtils accepts the up-level parent as a content id.
        return ModelUtils.isAnyContentId(treeUpLevelParentId);
    }

    /**
     * A back press is preferred when the previous navigation entry already matches the up-level
     * parent. Otherwise the up-level parent is opened as a new conversation, and if neither
     * applies the click is only logged. The two ids are read first so the log line can show both.
     */
    private static class NavTreeUpLevelListenerImpl implements View.OnClickListener {
        private final WeakReference<ConversationFragment> fragmentWeakRef;
        private NavTreeUpLevelListenerImpl(ConversationFragment fragment) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                String treeUpLevelParentId = ModelUtils.getUpLevelParentId(fragment.latestIUserFeedPage);
                String navUpLevelParentId = null;
                NavigationHelper.Location previousLocation = NavigationHelper.getInstance().peek();
                if (previousLocation != null) {
                    navUpLevelParentId = previousLocation.getArg();
                }
                if (fragment.canUsePreviousLocation(fragment.latestIUserFeedPage)) {
                    fragment.getActivity().onBackPressed();
                } else if (fragment.canNavigateUpTree(fragment.latestIUserFeedPage)) {
                    ((MainActivity)fragment.getActivity()).replaceWithConversationFragment(treeUpLevelParentId, false);
                } else {
                    // warn
                    L.w("App-Versy", "ConversationFragment.NavTreeUpLevelListener.onClick - unable to handle back arrow click, treeUpLevelParentId: " + treeUpLevelParentId + ", navUpLevelParentId: " + navUpLevelParentId);
                }
            }
        }
    }

	public View.OnClickListener getNavTreeUpLevelListener() {
	    return new NavTreeUpLevelListenerImpl(this);
	}

	/**
	 * Reports whether the first loaded row still points at an older page; see
	 * localHasPreviousToLoad.
	 */
	public boolean hasOlderReplies() {
		return scrollListener.localHasPreviousToLoad();
	}

    /**
     * Does nothing unless the first loaded row still refers to an older page, so repeated taps at
     * the oldest reply make no request.
     */
    private static class ViewOlderRepliesListenerImpl implements View.OnClickListener {
        private final WeakReference<ConversationFragment> fragmentWeakRef;
        private ViewOlderRepliesListenerImpl(ConversationFragment fragment) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                if (fragment.scrollListener.localHasPreviousToLoad()) {
                    fragment.scrollListener.loadPrevious();
                }
            }
        }
    }

    public View.OnClickListener getViewOlderRepliesListener() {
	    return new ViewOlderRepliesListenerImpl(this);
	}
	
    /**
     * Returns at once when the fragment is detached, because it writes views and resources. For a
     * repost the reply is addressed to the sharer, otherwise to the author, and a null or empty
     * name becomes "". Reply permission is decided before the hint is shown, because the enable
     * and disable methods both set the hint.
     */
    private void updateUI(IUserFeedPage iUserFeedPage) {
    	try {
    		if (!isAdded()) {
    			return;
    		}
    		final IUserFeedContent parentContent = ModelUtils.getParentContent(iUserFeedPage);
    		if (ModelUtils.isRepostedContent(parentContent)) {
    			replyToAddressee = parentContent.getShareInfo().getSharer().getDisplayName();
    		} else {
    			replyToAddressee = parentContent.getAuthor().getDisplayName();
    		}
    		if (TextUtils.isEmpty(replyToAddressee)) {
    			replyToAddressee = "";
    		}
			handleReplyPermissionForCategory(parentContent, replyToAddressee);
    		mPeekReplyToText.setText(replyToAddressee);
            if (isShowNavUpArrow(iUserFeedPage)) {
                mPeekNavUpLevel.setVisibility(View.VISIBLE);
            } else {
                mPeekNavUpLevel.setVisibility(View.GONE);
            }
    		
    		// Set again on every page so the send action uses the latest parent's category ids.
    		// The length check uses the raw text, while the published text has its hidden
    		// characters removed. Only the send action is reported as handled, and the keyboard
    		// closes whether or not the text was long enough.
    		mReplyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						handled = true;
						if (mReplyEditText.getText().toString().length() >= VersyConstants.MIN_POST_LENGTH) {
							publishTextContent(navParentCardContentId, null, Utils.getPostTextWithoutHiddenChars(mReplyEditText.getText()), parentContent.getCategoryIds());
							mReplyEditText.setText("");
						} else {
							Utils.displayToast(
									getActivity().getString(R.string.post_length_error), getActivity());
						}
						hideKeyboard();
					}
					return handled;
				}
    		});

            initQuickEditorTutorialIfNeeded();
    	} catch (Exception e) {
            // just in case, use try/catch
    		L.e("App-Versy", "ConversationFragment.updateUI - an error occurred", e);
    	}
    }

	/**
	 * Only a parent in exactly one category is checked; with no category or with several, replies
	 * are allowed. A category that is not cached as a user category goes to
	 * handleNonBookmarkedCategory. A public category, or a private one the current user created,
	 * allows replies. Any other private category allows replies only when the cached bookmark's
	 * state is "ACCEPTED"; a missing bookmark or a missing state disables them.
	 */
	private void handleReplyPermissionForCategory(IUserFeedContent parentContent, String displayName) {
		List<String> categoryIds = parentContent.getCategoryIds();

		if (categoryIds == null || categoryIds.size() != 1) {
			enableReplies(displayName);
			return;
		}

		IUserCategory userCategory = serviceManager.getUserCategoryManager().getCachedUserCategory(categoryIds.get(0));
		if (userCategory == null) {
			handleNonBookmarkedCategory(categoryIds.get(0), displayName);
			return;
		}

		IUserCategory.TypeEnum categoryType = userCategory.getType();
		if (categoryType == null || categoryType != IUserCategory.TypeEnum.PRIVATE) {
			enableReplies(displayName);
			return;
		}

		String categoryCreatorId = userCategory.getCreatorId();
		if (categoryCreatorId != null && categoryCreatorId.equals(UserHelper.getInstance().getId())) {
			enableReplies(displayName);
			return;
		}

		IFeedBookmark iFeedBookmark = serviceManager.getBookmarkManager().getCachedCategoryBookmark(userCategory.getId());
		if (iFeedBookmark == null || iFeedBookmark.getState() == null) {
			disableReplies();
			return;
		}

		if (iFeedBookmark.getState().equals("ACCEPTED")) {
			enableReplies(displayName);
		} else {
			disableReplies();
		}
	}

    /**
     * If the category is not cached either, the method returns and leaves the reply box as it was.
     * A cached private category disables replies; any other type, or a null type, enables them.
     */
    private void handleNonBookmarkedCategory(String categoryId, String displayName) {
        ICategory iCategory = serviceManager.getCategoryContentManager().getCachedCategory(categoryId);
        if (iCategory == null) {
			return;
		}

		if (iCategory.getType() != null && iCategory.getType() == ICategory.TypeEnum.PRIVATE) {
			disableReplies();
		} else {
			enableReplies(displayName);
		}
    }

	/**
	 * English locales get their own hint string, and every other language gets the generic
	 * join-to-post string. Clearing hasReplyPermission keeps toggleDisableRepliesForNoNetwork from
	 * making the box focusable again.
	 */
	private void disableReplies() {
		final String currentLanguage = Locale.getDefault().getLanguage();
		if (currentLanguage.equalsIgnoreCase("en")) {
			mReplyEditText.setHint(getString(R.string.private_category_join_to_reply_en_only));
		} else {
			mReplyEditText.setHint(getString(R.string.private_category_join_to_post));
		}

		mReplyEditText.setFocusable(false);
		mRichEditor.setEnabled(false);
		hasReplyPermission = false;
	}

	/**
	 * Only sets the flag and the hint. Focus and the rich editor are restored by
	 * toggleDisableRepliesForNoNetwork, which checks this flag.
	 */
	private void enableReplies(String displayName) {
		hasReplyPermission = true;
		mReplyEditText.setHint(getString(R.string.reply_to) + displayName);
	}

	public void toggleDisableRepliesForNoNetwork(boolean hasNetwork) {
		// Input is made available only when both the network and the reply permission allow it;
		// losing either makes the box unfocusable and disables the rich editor.
		if (hasNetwork && hasReplyPermission) {
			mReplyEditText.setFocusable(true);
			mReplyEditText.setFocusableInTouchMode(true);
			mRichEditor.setEnabled(true);
		} else {
			mReplyEditText.setFocusable(false);
			mRichEditor.setEnabled(false);
		}
	}

    /**
     * A fresh LayoutTransition is installed so this toggle animates, and the listener removes it
     * at the first endTransition so later layout changes are not animated. A show is posted and
     * stamps the time when it runs, while a hide applies at once. For example, a hide at t=1000
     * followed by a show request at t=1300 is ignored.
     */
    private void togglePeekCard(boolean show) {
    	// Set the layout transition
    	((ViewGroup) mPeekCard.getParent()).setLayoutTransition(new LayoutTransition());
    	// Remove the transition after it is complete to prevent additional changes from animating
    	((ViewGroup) mPeekCard.getParent()).getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
    	    @Override
    	    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
    	    }

    	    @Override
    	    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
    	        transition.removeTransitionListener(this);
    	        ((ViewGroup) mPeekCard.getParent()).setLayoutTransition(null);
    	    }
    	});

    	// ignore toggles within 500 milliseconds of the last one
    	if (System.currentTimeMillis() - lastTogglePeekCardMillis >= 500) {
    		if (show) {
    			mPeekCard.post(new Runnable() {
					@Override
					public void run() {
						mPeekCard.setVisibility(View.VISIBLE);
						isPeekShowing = true;
			    		lastTogglePeekCardMillis = System.currentTimeMillis();
					}
				});
    		} else {
    			mPeekCard.setVisibility(View.GONE);
    			isPeekShowing = false;
        		lastTogglePeekCardMillis = System.currentTimeMillis();
    		}
    	}
    }
    
    /**
     * Pages arrive newest first; setupWrapperFormat reads index 0 as the newest. Reversing in
     * place gives the adapter oldest-first order, which matches the list, where the last index is
     * the head. Pending rows are counted first so that the near-end check below can leave them
     * out.
     */
    private void updateAdapter(IFeedEntryWrapper parentContent, List<IFeedEntryWrapper> iFeedEntryWrappers, boolean insertBefore, Map<String,ICategory> categoryHashMap) {
        int pendingContent = mFeedAdapter.getPendingContentCount();
        L.i("App-Versy", "ConversationFragment.updateAdapter - insertBefore: " + insertBefore + ", in position: " + position + ", in offset: " + offset + ", pendingContent: " + pendingContent);
		Collections.reverse(iFeedEntryWrappers);
        // A page inserted above the current rows shifts the target down by the page size. For
        // example, position 3 with a 20-item page becomes 23. With no target, the current
        // page-relative position is used instead and the offset is cleared.
        if (insertBefore) {
            if (position > -1) {
                position += iFeedEntryWrappers.size();
            } else {
                position = scrollListener.getAdjustedPosition() + iFeedEntryWrappers.size();
                offset = 0;
            }
            L.i("App-Versy", "ConversationFragment.updateAdapter - adjusted as insert before, position: " + position + ", in offset: " + offset);
        }
        if (isFetchHeadFromServerForNewReplies) {
        	// After the reverse, the page's last index holds its newest reply, so the scroll lands
        	// there.
        	position = iFeedEntryWrappers.size() - 1;
        	isFetchHeadFromServerForNewReplies = false;
        }
        // add items
        mFeedAdapter.addToDataSet(parentContent, iFeedEntryWrappers, insertBefore, categoryHashMap);
        // scroll to position, but only if allowed
        boolean doScrollNow = false;
        if (position > -1) {
            int maxResults = getMaxResults();
            // With maxResults 20 the threshold is 5. For 21 rows and no pending rows, 21-1=20 is
            // within 20, so a target of 16 or more triggers loadNext if more is available, and
            // that page's own updateAdapter does the scrolling. Otherwise the scroll happens at
            // once.
            int visibleThreshold = maxResults / 4;
            if (mFeedAdapter.size() - (pendingContent + 1) <= maxResults && position >= mFeedAdapter.size() - visibleThreshold) {
                L.i("App-Versy", "ConversationFragment.updateAdapter - try to force load next...");
                if (scrollListener.hasNextToLoad()) {
                    // next should lead to a scroll anyway, so we can safely skip scroll here
                    scrollListener.loadNext();
                } else {
                    doScrollNow = true;
                }
            } else {
                doScrollNow = true;
            }
            if (doScrollNow) {
                // The parent card sits at index 0, so page positions are moved by one. Resetting
                // to -1 and 0 afterwards means later pages without a target scroll to the head.
                int adjustedPos = position + 1; // adjust for parent position
                L.i("App-Versy", "ConversationFragment.updateAdapter - do scroll to position: " + position + ", adjustedPos: " + adjustedPos + ", offset: " + offset);
                mLinearLayoutManager.scrollToPositionWithOffset(adjustedPos, offset);
                position = -1;
                offset = 0;
            }
        } else {
            scrollToHead();
        }
    }
    
    @Override
    public void fetchFeedDataFromCache(String parentCardContentId, long start, long previous, boolean fetchFromNetworkIfNotFound) {
        L.i("App-Versy", "ConversationFragment.fetchFeedDataFromCache - start: req.start: " + start + ", req.previous: " + previous);
        boolean fetchFromNetwork = fetchFromNetworkIfNotFound;
        try {
            CachedLocalIUserFeedPage cachedLocalIUserFeedPage = null;
            // A sequence start reads the cached head page, and any other value reads the cached
            // page at that start. A page is applied only when both the local wrapper and its feed
            // page exist; otherwise the method falls through to the network when allowed, and a
            // DatabaseException does the same.
            if (ModelUtils.isFeedSequenceStart(start)) {
                cachedLocalIUserFeedPage = contentFeedManager.getCachedHeadContentFeed(parentCardContentId);
            } else {
                cachedLocalIUserFeedPage = contentFeedManager.getCachedContentFeed(parentCardContentId, start);
            }
            if (cachedLocalIUserFeedPage != null) {
                LocalIUserFeedPage localIUserFeedPage = cachedLocalIUserFeedPage.getLocalIUserFeedPage();
                IUserFeedPage iUserFeedPage = localIUserFeedPage != null ? localIUserFeedPage.getIUserFeedPage() : null;
                if (localIUserFeedPage != null && iUserFeedPage != null) {
                    L.i("App-Versy", "ConversationFragment.fetchFeedDataFromCache - result: localIUserFeedPage.getStart(): " + localIUserFeedPage.getStart() + ", localIUserFeedPage.getNext(): " + localIUserFeedPage.getNext()
                             + ", localIUserFeedPage.getPrevious(): " + localIUserFeedPage.getPrevious());
                    updateUI(iUserFeedPage);
                    if (mFeedAdapter.size() == 0 && iUserFeedPage.getContent().isEmpty()) {
                        mNoStreamLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoStreamLayout.setVisibility(View.GONE);
                    }
                    // check if we need to update an existing last item with a no feed sequence
                    if (iUserFeedPage.getContent().isEmpty()) {
                        IFeedEntryWrapper iFeedEntryWrapper = mFeedAdapter.getAdjustedLastItem();
                        if (iFeedEntryWrapper != null) {
                            iFeedEntryWrapper.resetNextToNoSeq(ModelUtils.FEED_NO_SEQ);
                        }
                        scrollListener.reset();
                    }
                    List<IFeedEntryWrapper> iFeedEntryWrapperList = new ArrayList<IFeedEntryWrapper>();
                    for (IUserFeedContent iUserFeedContent : iUserFeedPage.getContent()) {
                        // Every reply carries its page's start, previous and next, so the scroll
                        // listener can later page outward from the first or last row. The hidden
                        // flag comes from the delta store.
                        IFeedEntryWrapper iFeedEntryWrapper = new IFeedEntryWrapper(localIUserFeedPage.getStart(),
                                                                    localIUserFeedPage.getPrevious(),
                                                                    localIUserFeedPage.getNext(),
                                                                    iUserFeedContent,
                                                                    deltaManager.isContentHidden(iUserFeedContent.getId()) );
                        iFeedEntryWrapperList.add(iFeedEntryWrapper);
                    }
                    // Must run before updateAdapter, because updateAdapter reverses the list and
                    // setupWrapperFormat treats index 0 as the newest reply. The insertBefore test
                    // compares the page start with the old this.start, which is why this.start is
                    // updated only afterwards.
                    setupWrapperFormat(iUserFeedPage.getPageMin(), iUserFeedPage.getPageMax(), iFeedEntryWrapperList);
                    latestIUserFeedPage = iUserFeedPage;
                    IUserFeedContent parentContent = ModelUtils.getParentContent(iUserFeedPage);
                    updateAdapter(new IFeedEntryWrapper(parentContent), iFeedEntryWrapperList, ModelUtils.isReverseFeedFirstBeforeSecond(localIUserFeedPage.getStart(), this.start), ModelUtils.generateCategoryLookupMap(iUserFeedPage.getCategories()));
                    this.start = localIUserFeedPage.getStart();
                    L.i("App-Versy", "ConversationFragment.fetchFeedDataFromCache - end: this.start: " + this.start);
                    fetchFromNetwork = false;
                }
            }
        } catch (DatabaseException e) {
            // if an error occurs, fall back to the network if allowed
            L.e("App-Versy", "ConversationFragment.fetchFeedDataFromCache - an error occurred fetching from cache", e);
        }
        if (fetchFromNetwork) {
            fetchFeedDataFromNetwork(parentCardContentId, start, previous, false);
        }
    }
    
    @Override
    public void fetchFeedDataFromNetwork(String parentCardContentId, long start, long previous, final boolean isRefreshing) {
        L.i("App-Versy", "ConversationFragment.fetchFeedDataFromNetwork - start: req.start: " + start);

        // Without a network, the request ends here; handleNoNetworkConnection clears the refresh
        // spinner and reports the failure to the scroll listener.
        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", "ConversationFragment.fetchFeedDataFromNetwork - no network connection");
            handleNoNetworkConnection(isRefreshing);
            return;
        }

        try {
            // A refresh shows only the swipe spinner. Other fetches show the download overlay,
            // full screen when the list is empty and a small centered card otherwise, and disable
            // swiping so the two indicators never overlap.
            if (isRefreshing) {
                mSwipeRefresh.setRefreshing(true);
            } else {
                RelativeLayout.LayoutParams params;
                if (mFeedAdapter.size() == 0) { // no content yet, make full screen
                    params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                    mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));
                } else {
                    params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    // -1 is RelativeLayout.TRUE, which turns the center rule on.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                    mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
                }
                mDownloadingLayout.setLayoutParams(params);
                mDownloadingLayout.setVisibility(View.VISIBLE);
                mSwipeRefresh.setEnabled(false);
                isFetching = true;
            }
            
            // The listener remembers isRefreshing so it can undo the same indicator this call
            // turned on.
            ContentFeedListener contentFeedListener = new ContentFeedListenerImpl(this, isRefreshing);
            AsyncTaskId asyncTaskId = null;
            // A head request also clears and stops polling for the parent and hides the banner.
            // onContentFeedUpdated restarts polling, and the refresh error path in onError
            // restarts it too.
            if (ModelUtils.isFeedSequenceStart(start)) {
                contentPollingManager.clear(navParentCardContentId); // clear polling info, only do this with 'head' calls!!!
                contentPollingManager.stopPolling(navParentCardContentId); // stop polling until we get latest update
                mUpdatesLayout.setVisibility(View.GONE); // just hide the updates layout, not needed if fetching head again now
                asyncTaskId = contentFeedManager.getHeadContentFeed(contentFeedListener, parentCardContentId, CONVERSATION_FEED_MAX_RESULTS);
            } else {
                asyncTaskId = contentFeedManager.getContentFeed(contentFeedListener, parentCardContentId, start, previous, CONVERSATION_FEED_MAX_RESULTS);
            }
            L.d("App-Versy", "ConversationFragment.fetchFeedDataFromNetwork - asyncTaskId: " + asyncTaskId);
        } catch (Exception e) {
            L.e("App-Versy", "ConversationFragment.fetchFeedDataFromNetwork - an error occurred fetching from network", e);
            // The error path undoes the indicator this call set up and restarts polling after a
            // failed refresh. It then reports the failure to the scroll listener and shows a
            // snackbar only when the fragment is visible.
            if (isRefreshing) {
                contentPollingManager.startPolling(navParentCardContentId, false); // start polling again if necessary
                mSwipeRefresh.setRefreshing(false);
            } else {
                mDownloadingLayout.setVisibility(View.GONE);
                mSwipeRefresh.setEnabled(true);
                isFetching = false;
            }
            scrollListener.onError();
            if (isVisible()) {
                // display Snackbar
                Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The message is decided by the field start, not the start requested, and appears only when
     * that field is at the feed start: a snackbar when visible, a toast when attached but hidden.
     * The scroll listener is told of the failure in every case.
     */
    private void handleNoNetworkConnection(final boolean isRefreshing) {
        // only show 'no connection' if this is 'head' call
        if (ModelUtils.isFeedSequenceStart(start)) {
            if (isVisible()) {
                displayNoNetworkSnackBar(getView());
            } else if (isAdded()) {
                displayNoNetworkToast(getView());
            }
        }
        if (isRefreshing) {
            mSwipeRefresh.setRefreshing(false);
        }
        scrollListener.onError();
    }

    /**
     * Holds the fragment weakly, so a result that arrives after the fragment is gone is dropped.
     * It follows the same page-handling steps as fetchFeedDataFromCache, and adds the pending
     * cleanup, a parent delta and a polling restart.
     */
    private static class ContentFeedListenerImpl implements ContentFeedListener {
        private final WeakReference<ConversationFragment> fragmentWeakRef;
        private final boolean isRefreshing;
        private ContentFeedListenerImpl(ConversationFragment fragment, boolean isRefreshing) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.isRefreshing = isRefreshing;
        }
        
        @Override
        public void onContentFeedUpdated(AsyncTaskId asyncTaskId, final LocalIUserFeedPage localIUserFeedPage) {
            L.d("App-Versy", "ConversationFragment.ContentFeedListenerImpl.onContentFeedUpdated - asyncTaskId: " + asyncTaskId);
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                if (isRefreshing) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                    fragment.isFetching = false;
                }
                if (localIUserFeedPage != null) {
                    // if fetching 'head' clear the existing adapter, should really only ever be 1 instance of a sequence start!!!
                    if (ModelUtils.isFeedSequenceStart(localIUserFeedPage.getStart())) {
                        fragment.mFeedAdapter.clearDataSet();
                        fragment.scrollListener.reset();
                    }
                    IUserFeedPage iUserFeedPage = localIUserFeedPage.getIUserFeedPage();
                    if (iUserFeedPage != null) {
                        L.i("App-Versy", "ConversationFragment.ContentFeedListenerImpl.onContentFeedUpdated - result: localIUserFeedPage.getStart(): " + localIUserFeedPage.getStart() + ", localIUserFeedPage.getNext(): " + localIUserFeedPage.getNext()
                                + ", localIUserFeedPage.getPrevious(): " + localIUserFeedPage.getPrevious());
                        fragment.updateUI(iUserFeedPage);
                        // remove pending, if any
                        try {
                            // The fetched page is handed to the pending manager before pending
                            // rows are redrawn. Failures are only logged, so the page is still
                            // applied.
                            int removedPendingCount = fragment.pendingContentManager.removePendingItemAfterFeedFetch(iUserFeedPage).size();
                            L.d("App-Versy", "ConversationFragment.ContentFeedListenerImpl.onContentFeedUpdated - removed from pending, removedPendingCount: " + removedPendingCount);
                        } catch (Exception e) {
                            // just in case, use try/catch
                            L.e("App-Versy", "ConversationFragment.ContentFeedListenerImpl.onContentFeedUpdated - an error occurred", e);
                        }
                        fragment.replacePendingContent();
                        if (fragment.mFeedAdapter.size() == 0 && iUserFeedPage.getContent().isEmpty()) {
                            fragment.mNoStreamLayout.setVisibility(View.VISIBLE);
                        } else {
                            fragment.mNoStreamLayout.setVisibility(View.GONE);
                        }
                        // check if we need to update an existing last item with a no feed sequence
                        if (iUserFeedPage.getContent().isEmpty()) {
                            IFeedEntryWrapper iFeedEntryWrapper = fragment.mFeedAdapter.getAdjustedLastItem();
                            if (iFeedEntryWrapper != null) {
                                iFeedEntryWrapper.resetNextToNoSeq(ModelUtils.FEED_NO_SEQ);
                            }
                            fragment.scrollListener.reset();
                        }
                        List<IFeedEntryWrapper> iFeedEntryWrapperList = new ArrayList<IFeedEntryWrapper>();
                        for (IUserFeedContent iUserFeedContent : iUserFeedPage.getContent()) {
                            IFeedEntryWrapper iFeedEntryWrapper = new IFeedEntryWrapper(localIUserFeedPage.getStart(),
                                                                        localIUserFeedPage.getPrevious(),
                                                                        localIUserFeedPage.getNext(),
                                                                        iUserFeedContent,
                                                                        fragment.deltaManager.isContentHidden(iUserFeedContent.getId()) );
                            iFeedEntryWrapperList.add(iFeedEntryWrapper);
                        }
                        fragment.setupWrapperFormat(iUserFeedPage.getPageMin(), iUserFeedPage.getPageMax(), iFeedEntryWrapperList);
                        fragment.latestIUserFeedPage = iUserFeedPage;
                        IUserFeedContent parentContent = ModelUtils.getParentContent(iUserFeedPage);
                        // add Delta
                        fragment.deltaManager.addDelta(parentContent);
                        fragment.updateAdapter(new IFeedEntryWrapper(parentContent), iFeedEntryWrapperList, ModelUtils.isReverseFeedFirstBeforeSecond(localIUserFeedPage.getStart(), fragment.start), ModelUtils.generateCategoryLookupMap(iUserFeedPage.getCategories()));
                        fragment.start = localIUserFeedPage.getStart();
                        // start polling if necessary
                        fragment.contentPollingManager.startPolling(fragment.navParentCardContentId, true);
                        L.i("App-Versy", "ConversationFragment.ContentFeedListenerImpl.onContentFeedUpdated - end: fragment.start: " + fragment.start);
                    }
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "ConversationFragment.ContentFeedListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                // Undoes the indicator this fetch turned on; a failed refresh also restarts
                // polling. The error is cast to VersyAsyncTaskError, so the feed manager is
                // expected to report that type. When handleServerError returns false, the scroll
                // listener is told and a snackbar is shown if visible.
                if (isRefreshing) {
                    fragment.contentPollingManager.startPolling(fragment.navParentCardContentId, false); // start polling again if necessary
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                    fragment.isFetching = false;
                }
                if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError)error, fragment.getActivity())) {
                    fragment.scrollListener.onError();
                    if (fragment.isVisible()) {
                        // display Snackbar
                        Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK from the post-content request counts as a posted reply; the result
		// extras then go to handleNewCommunityFromPostContent.
		if (requestCode == VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID && resultCode == Activity.RESULT_OK) {
			L.i("App-Versy", "ConversationFragment.onActivityResult - returned from post content activity");
			handlePostedReply();

			// user created this category from PostContentActivity
			if (data != null) {
				Bundle extras = data.getExtras();
				handleNewCommunityFromPostContent(extras);
			}
		}
	}
    
    /**
     * Increments the reply count on the parent object held by latestIUserFeedPage in place and
     * records it as a delta. Index 0 is then redrawn, because the parent card always occupies
     * index 0. The flag makes the next replacePendingContent scroll to the new reply.
     */
    private void handlePostedReply() {
        // increment the current child count of the parent
        IUserFeedContent parentContent = ModelUtils.getParentContent(latestIUserFeedPage);
        parentContent.setChildCount(parentContent.getChildCount() + 1);
        deltaManager.addDelta(parentContent);
        // re-update the parent, assume the root
        mFeedAdapter.notifyItemChanged(0);
        
        // set tag to reflect new post has been added, for pending logic
        L.i("App-Versy", "ConversationFragment.handlePostedReply - added parent/child content delta (incremented reply count)");
        hasPostedReply = true;
    }

	/**
	 * Blank values become null. A null parent id publishes to the user's broadcast feed, and any
	 * other id publishes as a reply under that parent, with the current location and the watcher's
	 * mentions. The reply count is bumped only if the call does not throw; the task id is only
	 * logged.
	 */
	private boolean publishTextContent(String parentCardContentId, String userName, String postText, List<String> categoryIds) {
		userName = TextUtils.isEmpty(userName) ? null : userName.trim();
		postText = TextUtils.isEmpty(postText) ? null : postText;
		String taskId = null;
		try {
			if (parentCardContentId == null) {
				taskId = publishContentManager.publishMyBroadcastFeed(userName, postText, categoryIds, locationHelper.getLocationAsGeometry(), mUserTaggingTextWatcher.getIMentions(), null);
			} else {
				taskId = publishContentManager.publishContentFeed(parentCardContentId, userName, postText, categoryIds, locationHelper.getLocationAsGeometry(), mUserTaggingTextWatcher.getIMentions(), null);
			}
		} catch (Exception e) {
			L.e("App-Versy", "ConversationFragment.publishTextContent - async exception", e);
			return false;
		}

		L.d("App-Versy", "ConversationFragment.publishTextContent - taskId: " + taskId);
		handlePostedReply();

		return true;
	}
	
	/**
	 * When nothing has focus, a new View stands in so there is still a view to take a window token
	 * from.
	 */
	public static void hideKeyboard(Activity activity) {
	    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
	    View view = activity.getCurrentFocus();
	    if (view == null) {
	        view = new View(activity);
	    }
	    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	}

    @Override
    public void onUserSearchInitiate(String searchTerm) {
        L.i("App-Versy", "PostContentActivity onUserSearchInitiate for - " + searchTerm);
        // Only one tagging fragment is added at a time: the container must be empty. The reply box
        // shrinks to one line during search, and results are limited to the parent's categories
        // and placed using the recorded reply-area top. commitAllowingStateLoss does not throw if
        // the activity has already saved its state.
        if(mUserTaggingSearchContainer.getChildCount() == 0) {
            mReplyEditText.setMaxLines(1);
            mHasAminatedUserTaggingFrag = false;
            mUserTaggingFragment = UserTaggingFragment.newInstance(searchTerm, new ArrayList<String>(ModelUtils.getParentContent(latestIUserFeedPage).getCategoryIds()), mReplyLayoutTop);
            mUserTaggingFragment.setUserTaggingListener(this);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frameLayout_user_tagging_search_container_conversation, mUserTaggingFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onUserSearchUpdate(String searchString) {
        // Forwards further typing to the open search; without a fragment, the update is ignored.
        if (mUserTaggingFragment != null) {
            mUserTaggingFragment.search(searchString);
        }
    }

    @Override
    public void onMaximumTriggerCharsEntered() {
        // The toast quotes the limit from the client config, so it matches whatever maximum the
        // watcher enforces.
        Utils.displayToast(mMainActivity.getString(R.string.userTagging_max_mentions, VersyClientConfigHelper.getInstance().getMaxUserMentionsPerMessage()), mMainActivity);
    }

    @Override
    public void onSpanDeletedByUser() {
        onFinishRequested();
    }

    @Override
    public void onUserFirstTouch() {
        // Records where the reply area starts so that the next tagging fragment can position
        // itself against it.
        LinearLayout replyArea = (LinearLayout) getView().findViewById(R.id.reply_area);
        mReplyLayoutTop = replyArea.getTop();
    }

    /**
     * executePendingTransactions completes the removal at once, so the container is already empty
     * when onUserSearchInitiate checks it for the next search. The reply box then gets back its
     * four-line height.
     */
    @Override
    public void onFinishRequested() {
        if (mUserTaggingFragment != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(mUserTaggingFragment).commitAllowingStateLoss();
            getActivity().getSupportFragmentManager().executePendingTransactions();
            mReplyEditText.setMaxLines(4);
        }
    }

    @Override
    public void onTaggingAnimationInComplete() {
    }

    @Override
    public void onUserSelected(IEntitySummary iEntitySummary) {
        mUserTaggingTextWatcher.insertUserName(iEntitySummary);
    }

    @Override
    public void onUserTaggingResultsReceived(int numberOfResults) {
        // The first non-empty result set animates the fragment in, and each one opens a span
        // before the cursor. An empty result closes the search and removes the span for it if a
        // search is still active.
        if (numberOfResults > 0) {
            if (!mHasAminatedUserTaggingFrag) {
                mHasAminatedUserTaggingFrag = true;
                mUserTaggingFragment.animateInView();
            }
            mUserTaggingTextWatcher.createNewSpanBeforeCursorPosition();
        } else {
            onFinishRequested();
            // remove any already tagged entries
            if (mUserTaggingTextWatcher.getIsSearchActive()) {
                mUserTaggingTextWatcher.removeSpanForCurrentSearch();
            }
        }
    }

    @Override
    public void onUserCloseButtonTapped() {
        // Like onFinishRequested, but it also removes the span for the current search, so the
        // partly typed mention is dropped.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(mUserTaggingFragment).commitAllowingStateLoss();
        getActivity().getSupportFragmentManager().executePendingTransactions();
        mUserTaggingTextWatcher.removeSpanForCurrentSearch();
        mReplyEditText.setMaxLines(4);
    }

    /**
     * Hands the current reply to PostContentActivity together with the parent id, addressee,
     * category ids and ACL recipients, then clears the box and hides the keyboard. The activity is
     * started for a result so that onActivityResult can match the request id.
     */
    private static class LaunchPostContentActivityListenerImpl implements View.OnClickListener {
		private final WeakReference<ConversationFragment> fragmentWeakRef;
		private LaunchPostContentActivityListenerImpl(ConversationFragment fragment) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
			ConversationFragment fragment = fragmentWeakRef.get();
			if (fragment != null) {
				Bundle bundle = new Bundle();
				bundle.putString("parentId", fragment.navParentCardContentId);
				bundle.putString("userName", fragment.replyToAddressee);

				IUserFeedContent parentContent = ModelUtils.getParentContent(fragment.latestIUserFeedPage);
				ArrayList<String> categoryIds = new ArrayList<>();
				if (parentContent != null && parentContent.getCategoryIds() != null) {
					categoryIds.addAll(parentContent.getCategoryIds());
				}
				bundle.putStringArrayList("categoryIds", categoryIds);

				// pass through any typed reply text along with its mention spans
				String replyText = fragment.mReplyEditText.getText().toString();
				if (!TextUtils.isEmpty(replyText)) {
					bundle.putString("conversationReplyText", replyText);

					Editable replyEditText = fragment.mReplyEditText.getText();
					// Each mention span is sent with parallel start, end and flag arrays at the
					// same index, so the receiving editor can put every span back on its exact
					// range. The user-name-to-id map goes along so mentions still resolve.
					// Assigning to Parcelable[] compiles only because IMentionSpan is Parcelable.
					Parcelable[] parcelableSpanArray = replyEditText.getSpans(0, replyEditText.length(), IMentionSpan.class);
					if (parcelableSpanArray.length > 0) {
						int[] intSpanStartArray = new int[parcelableSpanArray.length];
						int[] intSpanEndArray = new int[parcelableSpanArray.length];
						int[] intSpanFlagArray = new int[parcelableSpanArray.length];

						for (int i = 0; i < parcelableSpanArray.length; i++) {
							intSpanStartArray[i] = replyEditText.getSpanStart(parcelableSpanArray[i]);
							intSpanEndArray[i] = replyEditText.getSpanEnd(parcelableSpanArray[i]);
							intSpanFlagArray[i] = replyEditText.getSpanFlags(parcelableSpanArray[i]);
						}

						bundle.putSerializable("userNameToIdMap", fragment.mUserTaggingTextWatcher.getUserNameToIdMap());
						bundle.putParcelableArray("parcelableSpanArray", parcelableSpanArray);
						bundle.putIntArray("intSpanStartArray", intSpanStartArray);
						bundle.putIntArray("intSpanEndArray", intSpanEndArray);
						bundle.putIntArray("intSpanFlagArray", intSpanFlagArray);
					}
				}


				// pass the parent's allowed ids through to PostContentActivity as recipients
				if (parentContent != null) {
					IACL iacl = parentContent.getAcl();
					if (iacl != null) {
						List<String> allowedIds = iacl.getAllowedIds();
						// Recipients are added only when the parent's ACL lists at least one
						// allowed id.
						if (allowedIds != null && !allowedIds.isEmpty()) {
							bundle.putStringArrayList("recipientsList", new ArrayList<>(allowedIds));
						}
					}
				}

				Intent newIntent = new Intent(fragment.mMainActivity, PostContentActivity.class);
				newIntent.putExtras(bundle);

				fragment.startActivityForResult(newIntent, VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID);
				// The transition override is applied right after starting the activity, so it
				// affects this launch.
				fragment.mMainActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				fragment.mReplyEditText.setText("");
				ConversationFragment.hideKeyboard(fragment.getActivity());
			}
		}
    }
    
    private static class ContentPollingListenerImpl implements ContentPollingListener {
        private final WeakReference<ConversationFragment> fragmentWeakRef;
        private ContentPollingListenerImpl(ConversationFragment fragment) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onContentFeedPolling(boolean hasNewPosts) {
            L.i("App-Versy", "ConversationFragment.ContentPollingListenerImpl.onContentFeedPolling - hasNewPosts: " + hasNewPosts);
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                // New posts are ignored while a refresh or another fetch is running. At the
                // bottom, the head is fetched at once and lands on the newest reply; anywhere
                // else, the banner offers it instead. A poll with no new posts hides the banner.
                if (hasNewPosts && !fragment.mSwipeRefresh.isRefreshing() && !fragment.isFetching) { // do not show it when we're already fetching anyway
                    if (fragment.isScrolledToBottom()) {
                    	// just fetch head
                    	fragment.isFetchHeadFromServerForNewReplies = true;
                    	fragment.resetFetchHeadFromServer(false);
                        fragment.mUpdatesLayout.setVisibility(View.GONE);
                    } else {
                        fragment.mUpdatesLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    fragment.mUpdatesLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Adds to the base paging behavior: the peek card shows once the parent card at index 0
     * scrolls out of view, and hides when it returns. For example, a first visible row of 3 shows
     * the card and 0 hides it.
     */
    private static class FeedInfiniteRecyclerOnScrollListener extends InfiniteRecyclerOnScrollListener {
        private WeakReference<ConversationFragment> fragmentWeakRef;
        public FeedInfiniteRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int maxResults, ConversationFragment fragment) {
            super(linearLayoutManager, maxResults);
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                int firstVisibleItemPos = mLinearLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPos == 0 && fragment.isPeekShowing) {
                    fragment.togglePeekCard(false);
                } else if (firstVisibleItemPos > 0 && !fragment.isPeekShowing) {
                    fragment.togglePeekCard(true);
                }
            }
        }

        /**
         * Returns false when there is no last reply. Paging toward the bottom is driven by the
         * last reply's previous value, so that value decides the result.
         */
        @Override
        public boolean hasNextToLoad() {
            boolean result = false;
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                ListItemWrapper lastListItemWrapper = fragment.mFeedAdapter.getAdjustedLastItem();
                // do check, NOT ModelUtils.isValidFeedSequenceRange(Start), that logic is opposite
                result = lastListItemWrapper != null && !ModelUtils.isNotFeedSequence(lastListItemWrapper.getPrevious());
                L.i("App-Versy", "ConversationFragment.FeedInfiniteRecyclerOnScrollListener.hasNextToLoad - result: " + result);
            }
            return result;
        }

        @Override
        public void loadNext() {
            // Whenever no fetch will follow, the inherited isLoading flag is cleared before
            // returning, so a later scroll can try again. The last reply's previous value becomes
            // the start of the next cache lookup.
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                isLoading = false;
                return;
            }

            IFeedEntryWrapper lastListItemWrapper = fragment.mFeedAdapter.getAdjustedLastItem();
            if (lastListItemWrapper == null) {
                isLoading = false;
                return;
            }

            long previous = lastListItemWrapper.getPrevious();
            L.i("App-Versy", "ConversationFragment.FeedInfiniteRecyclerOnScrollListener.loadNext - previous: " + previous);
            fragment.fetchFeedDataFromCache(fragment.navParentCardContentId, previous, ModelUtils.FEED_NO_SEQ, true);
        }

        /**
         * Private rather than an override; the fragment calls it directly for the
         * view-older-replies control. It checks the first reply's next value, matching the start
         * that loadPrevious requests.
         */
        private boolean localHasPreviousToLoad() {
            boolean result = false;
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                ListItemWrapper firstListItemWrapper = fragment.mFeedAdapter.getAdjustedFirstItem();
                result = firstListItemWrapper != null && ModelUtils.isValidFeedSequenceRange(firstListItemWrapper.getNext()); // this one is also flipped!!!
                L.i("App-Versy", "ConversationFragment.FeedInfiniteRecyclerOnScrollListener.localHasPreviousToLoad - result: " + result);
            }
            return result;
        }

        @Override
        public void loadPrevious() {
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                isLoading = false;
                return;
            }

            ListItemWrapper firstListItemWrapper = fragment.mFeedAdapter.getAdjustedFirstItem();
            if (firstListItemWrapper == null) {
                isLoading = false;
                return;
            }

            // The first reply's next value becomes the requested start, and its own start becomes
            // the previous bound, so the fetched page is the one above it.
            long start = firstListItemWrapper.getStart();
            long next = firstListItemWrapper.getNext();
            L.i("App-Versy", "ConversationFragment.FeedInfiniteRecyclerOnScrollListener.loadPrevious - start: " + start + ", next: " + next);
            fragment.fetchFeedDataFromCache(fragment.navParentCardContentId, next, start, true);
        }

        @Override
        public long getAdjustedStart() {
            // If the first visible row is the parent card, the row below it is used instead. A
            // pending row, a missing row, or a collected fragment leaves FEED_SEQ_START, so the
            // saved location reopens at the head.
            long firstVisibleStart = ModelUtils.FEED_SEQ_START;
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                return firstVisibleStart;
            }

            int firstVisiblePos = getFirstVisibleItemPosition();
            if (firstVisiblePos == 0) {
                // if the position is 0, this means the first item is the "parent card", consider this "stable", no need for next load from 'head'
                L.i("App-Versy", "ConversationFragment.FeedInfiniteRecyclerOnScrollListener.getAdjustedStart - firstVisiblePos: " + firstVisiblePos + ", adjusting to take account of parent card at pos 0");
                ++firstVisiblePos;
            }
            ListItemWrapper firstVisibleItemWrapper = fragment.mFeedAdapter.getAbsoluteItem(firstVisiblePos);
            if (firstVisibleItemWrapper != null && !(firstVisibleItemWrapper instanceof PendingIFeedEntryWrapper)) {
                firstVisibleStart = firstVisibleItemWrapper.getStart();
                L.i("App-Versy", "ConversationFragment.FeedInfiniteRecyclerOnScrollListener.getAdjustedStart - firstVisiblePos: " + firstVisiblePos + ", firstVisibleStart: " + firstVisibleStart);
            } // else leave default, it's a pending feed or null (not initialized probably)
            return firstVisibleStart;
        }

        @Override
        public int getAdjustedPosition() {
            int adjustedPos = 0;
            ConversationFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                return adjustedPos;
            }

            // Subtracts the parent card and then takes the row's place within a page. For example,
            // with maxResults 20, a first visible row of 45 gives 44 % 20 = 4.
            int firstVisiblePos = getFirstVisibleItemPosition() - 1; // subtract 1 to account for parent card at position 0
            adjustedPos = firstVisiblePos % maxResults;
            L.i("App-Versy", "ConversationFragment.FeedInfiniteRecyclerOnScrollListener.getAdjustedPosition - firstVisiblePos: " + firstVisiblePos + ", adjustedPos: " + adjustedPos);
            return adjustedPos;
        }
    }

    /**
     * Stores one edge reply's side, sequence and author; a sequence of 0 means not set.
     */
    private static class FormatRecord {
        private long sequence;
        private ContentDirection contentDirection;
        private String authorId;
    }

    /*
     * Below is logic to handle keeping the slowly filling "past" aligned with the proper alignment/direction of the reply "future"
    */
    // first setup pending format
    private void setupPendingFormat(List<PendingIFeedEntryWrapper> pendingItems) {
        IFeedEntryWrapper newestReplyWrapper = mFeedAdapter.getAdjustedLastItem();
        if (newestReplyWrapper == null) {
            L.i("App-Versy", "ConversationFragment.setupPendingFormat!! - no current replies, use default start");
            // if we have no replies yet, use the inverted start direction for pending items
            for (PendingIFeedEntryWrapper pendingItem : pendingItems) {
                pendingItem.setContentDirection(INVERTED_START_CONTENT_DIRECTION);
            }
        } else {
            // Get last item info so we can invert, or just base off of if it posted by me or not
            ContentDirection newestContentDirection = newestReplyWrapper.getContentDirection();
            IUserFeedContent iUserFeedContent = (IUserFeedContent)newestReplyWrapper.getIFeedEntry();
            ContentDirection resultContentDirection;
            if (ModelUtils.isMyContent(iUserFeedContent)) {
                resultContentDirection = newestContentDirection;
                L.i("App-Versy", "ConversationFragment.setupPendingFormat!! - existing replies, last reply is my content, use same direction: " + resultContentDirection);
            } else {
                resultContentDirection = invert(newestContentDirection);
                L.i("App-Versy", "ConversationFragment.setupPendingFormat!! - existing replies, last reply is not my content, use opposite direction: " + resultContentDirection);
            }
            for (PendingIFeedEntryWrapper pendingItem : pendingItems) {
                pendingItem.setContentDirection(resultContentDirection);
            }
        }
    }

    // Assigns content directions to a new page of replies, keeping them consistent with the stored newest reply format
    private void setupWrapperFormat(long pageMin, long pageMax, List<IFeedEntryWrapper> iFeedEntryWrapperList) {
        if (!iFeedEntryWrapperList.isEmpty()) {
            // check if we have existing replies or not
            IFeedEntryWrapper newestReplyWrapper = mFeedAdapter.getAdjustedLastItem();
            if (newestReplyWrapper == null) { // [1] no current replies
                if (newestReplyFormat.sequence == 0) {
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - no current replies, no stored newest record");
                    // get the latest (which could be most recently inserted, and could be middle sequence set from reverse ordered items here)
                    parseReplyWrappers(iFeedEntryWrapperList);
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - after processing, wrapperList: " + debugWrapperList(iFeedEntryWrapperList, true, true));
                    IFeedEntryWrapper newestIFeedEntryWrapper = iFeedEntryWrapperList.get(0);
                    IUserFeedContent newestIUserFeedContent = (IUserFeedContent)newestIFeedEntryWrapper.getIFeedEntry();
                    updateformatRecord(newestReplyFormat, newestIFeedEntryWrapper.getContentDirection(), newestIUserFeedContent.getSequence(), newestIUserFeedContent.getAuthor().getId());
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - newest reply format: " + debugFormatRecord(newestReplyFormat));
                } else if (newestReplyFormat.sequence < pageMin) { // current seq is less than the new replies coming in here
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - no current replies, stored newest record seq (" + newestReplyFormat.sequence + ") < pageMin (" + pageMin + ")");
                    // we add to the existing format above, so just export based on newest item
                    parseReplyWrappers(iFeedEntryWrapperList);
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - after processing, wrapperList: " + debugWrapperList(iFeedEntryWrapperList, true, true));
                    IFeedEntryWrapper newestIFeedEntryWrapper = iFeedEntryWrapperList.get(0);
                    IUserFeedContent newestIUserFeedContent = (IUserFeedContent)newestIFeedEntryWrapper.getIFeedEntry();
                    updateformatRecord(newestReplyFormat, newestIFeedEntryWrapper.getContentDirection(), newestIUserFeedContent.getSequence(), newestIUserFeedContent.getAuthor().getId());
                } else if (newestReplyFormat.sequence == pageMax) { // newest seq is the same as the new replies coming in here
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - no current replies, stored newest record seq (" + newestReplyFormat.sequence + ") == pageMax (" + pageMax + ")");
                    // we add to the existing format below, so export based on existing record
                    parseReplyWrappers(iFeedEntryWrapperList, newestReplyFormat.contentDirection, newestReplyFormat.authorId);
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - after processing, wrapperList: " + debugWrapperList(iFeedEntryWrapperList, true, true));
                    // do not update anything
                } else { // current seq is >= pageMin, but < pageMax (new replies coming in are not fully formatted)
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - no current replies, stored newest record seq (" + newestReplyFormat.sequence + ") >= pageMin (" + pageMin + ") && < pageMax (" + pageMax + ")");
                    // split the new replies around the stored newest reply and parse both parts from its format
                    List<IFeedEntryWrapper> afterList = new ArrayList<IFeedEntryWrapper>();
                    List<IFeedEntryWrapper> beforeList = new ArrayList<IFeedEntryWrapper>();
                    boolean foundMatch = false;
                    for (IFeedEntryWrapper iFeedEntryWrapper : iFeedEntryWrapperList) {
                        IUserFeedContent iUserFeedContent = (IUserFeedContent)iFeedEntryWrapper.getIFeedEntry();
                        long sequence = iUserFeedContent.getSequence();
                        if (sequence == newestReplyFormat.sequence) {
                            iFeedEntryWrapper.setContentDirection(newestReplyFormat.contentDirection);
                            foundMatch = true;
                        } else if (!foundMatch) {
                            afterList.add(iFeedEntryWrapper);
                        } else {
                            beforeList.add(iFeedEntryWrapper);
                        }
                    }
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - before newest reply format: " + debugFormatRecord(newestReplyFormat));
                    Collections.reverse(afterList);
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - before processing, afterlist: " + debugWrapperList(afterList, false, false));
                    parseReplyWrappers(afterList, newestReplyFormat.contentDirection, newestReplyFormat.authorId);
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - after processing, afterlist: " + debugWrapperList(afterList, true, true));
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - before processing, beforeList: " + debugWrapperList(beforeList, false, false));
                    parseReplyWrappers(beforeList, newestReplyFormat.contentDirection, newestReplyFormat.authorId);
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - after processing, beforeList: " + debugWrapperList(beforeList, true, true));
                    // export new format details
                    IFeedEntryWrapper newestIFeedEntryWrapper = iFeedEntryWrapperList.get(0);
                    IUserFeedContent newestIUserFeedContent = (IUserFeedContent)newestIFeedEntryWrapper.getIFeedEntry();
                    updateformatRecord(newestReplyFormat, newestIFeedEntryWrapper.getContentDirection(), newestIUserFeedContent.getSequence(), newestIUserFeedContent.getAuthor().getId());
                    L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - after newest reply format: " + debugFormatRecord(newestReplyFormat));
                }
            } else { // [2] existing replies
                L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - existing replies");
                parseReplyWrappers(iFeedEntryWrapperList);
                L.i("App-Versy", "ConversationFragment.setupWrapperFormat!! - after processing, afterlist: " + debugWrapperList(iFeedEntryWrapperList, true, true));
                // do nothing beyond this, previous step took care of 'newest/older' format
            }
        }
    }

    /**
     * Overwrites all three fields; the record object itself stays the same, so the fields that
     * hold it need no reassignment.
     */
    private void updateformatRecord(FormatRecord formatRecord, ContentDirection contentDirection, long sequence, String authorId) {
        formatRecord.sequence = sequence;
        formatRecord.authorId = authorId;
        formatRecord.contentDirection = contentDirection;
    }

    /**
     * Callers pass only non-empty lists, because index 0 is read directly. With no author seed the
     * first visible reply is always flipped from the parity seed: newest sequence 7 (odd) seeds
     * LEFT and lands RIGHT, while 8 seeds RIGHT and lands LEFT.
     */
    private void parseReplyWrappers(List<IFeedEntryWrapper> iFeedEntryWrapperList) {
        long firstSequence = 0;
        IFeedEntryWrapper newestIFeedEntryWrapper = iFeedEntryWrapperList.get(0);
        IUserFeedContent iUserFeedContent = (IUserFeedContent) newestIFeedEntryWrapper.getIFeedEntry();
        firstSequence = iUserFeedContent.getSequence();
        // setup LastContentDirection based on whether sequence is even or odd
        ContentDirection startContentDirection;
        if (firstSequence % 2 == 1) {
            startContentDirection = START_CONTENT_DIRECTION;
        } else {
            startContentDirection = INVERTED_START_CONTENT_DIRECTION;
        }
        parseReplyWrappers(iFeedEntryWrapperList, startContentDirection, null);
    }

    /**
     * Walks from newest to oldest. A reply by the same author as the previous visible one keeps
     * its side, and an author change flips it; an empty author id never matches, so it always
     * flips. Hidden replies get no side and do not change the last author. For example, with a
     * LEFT seed and no author, authors A, A, B, A get RIGHT, RIGHT, LEFT, RIGHT.
     */
    private void parseReplyWrappers(List<IFeedEntryWrapper> iFeedEntryWrapperList, ContentDirection lastContentDirectionSeed, String lastAuthorIdSeed) {
        String lastAuthorId;
        // note: we're starting from RECENT to OLDEST here!!!
        if (!iFeedEntryWrapperList.isEmpty()) {
            ContentDirection LastContentDirection = lastContentDirectionSeed;
            lastAuthorId = lastAuthorIdSeed;
            L.i("App-Versy", "ConversationFragment.parseReplyWrappers!! - start, LastContentDirection: " + LastContentDirection + ", lastAuthorId: " + lastAuthorId);
            for (IFeedEntryWrapper iFeedEntryWrapper : iFeedEntryWrapperList) {
                IUserFeedContent iUserFeedContent = (IUserFeedContent)iFeedEntryWrapper.getIFeedEntry();
                long newSequence = iUserFeedContent.getSequence();
                String newAuthorId = iUserFeedContent.getAuthor().getId();
                if (!ModelUtils.isHidden(iUserFeedContent)) { // hidden will not get a position, but the sequences will not be broken with it
                    if (!TextUtils.isEmpty(newAuthorId) && newAuthorId.equals(lastAuthorId)) {
                        iFeedEntryWrapper.setContentDirection(LastContentDirection);
                        // record oldest reply
                        if (newSequence < oldestReplyFormat.sequence || oldestReplyFormat.sequence == 0) {
                            updateformatRecord(oldestReplyFormat, LastContentDirection, newSequence, newAuthorId);
                        }
                    } else {
                        // invert our starting point
                        if (LastContentDirection == ContentDirection.LEFT_DIRECTION) {
                            iFeedEntryWrapper.setContentDirection(ContentDirection.RIGHT_DIRECTION);
                            // record oldest reply
                            if (newSequence < oldestReplyFormat.sequence || oldestReplyFormat.sequence == 0) {
                                updateformatRecord(oldestReplyFormat, ContentDirection.RIGHT_DIRECTION, newSequence, newAuthorId);
                            }
                            LastContentDirection = ContentDirection.RIGHT_DIRECTION;
                            lastAuthorId = newAuthorId;
                        } else {
                            iFeedEntryWrapper.setContentDirection(ContentDirection.LEFT_DIRECTION);
                            // record oldest reply
                            if (newSequence < oldestReplyFormat.sequence || oldestReplyFormat.sequence == 0) {
                                updateformatRecord(oldestReplyFormat, ContentDirection.LEFT_DIRECTION, newSequence, newAuthorId);
                            }
                            LastContentDirection = ContentDirection.LEFT_DIRECTION;
                            lastAuthorId = newAuthorId;
                        }
                    }
                }
            }
            L.i("App-Versy", "ConversationFragment.parseReplyWrappers!! - oldest reply format: " + debugFormatRecord(oldestReplyFormat));
        }
    }

    /**
     * Renders a record as [sequence, direction, author] for the format log lines.
     */
    private String debugFormatRecord(FormatRecord formatRecord) {
        StringBuilder sb = new StringBuilder("[");
        sb.append(formatRecord.sequence + ", ");
        sb.append(formatRecord.contentDirection + ", ");
        sb.append(formatRecord.authorId);
        sb.append("]");
        return sb.toString();
    }

    /**
     * The flags choose which fields are logged; sequence is always included, and each entry ends
     * with ", ".
     */
    private String debugWrapperList(List<IFeedEntryWrapper> iFeedEntryWrapperList, boolean showContentDirection, boolean showAuthorId) {
        StringBuilder sb = new StringBuilder("[");
        for (IFeedEntryWrapper iFeedEntryWrapper : iFeedEntryWrapperList) {
            IUserFeedContent iUserFeedContent = (IUserFeedContent)iFeedEntryWrapper.getIFeedEntry();
            sb.append("{");
            sb.append(iUserFeedContent.getSequence() + ", ");
            if (showContentDirection) {
                sb.append(iFeedEntryWrapper.getContentDirection() + ", ");
            }
            if (showAuthorId) {
                sb.append(iUserFeedContent.getAuthor().getId());
            }
            sb.append("}, ");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Anything other than LEFT, null included, maps to LEFT.
     */
    private IFeedEntryWrapper.ContentDirection invert(ContentDirection contentDirection) {
        return contentDirection == ContentDirection.LEFT_DIRECTION ? ContentDirection.RIGHT_DIRECTION : ContentDirection.LEFT_DIRECTION;
    }

	@Override
	public String getFragmentClassIdentifier() {
		return CLASS_TAG;
	}
}

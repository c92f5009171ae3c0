/*
 * Shows another user's profile screen: a header built from the user's content feed page and a list
 * of the user's bookmarks loaded from their interests stream. Loading runs in two stages.
 * fetchFeedDataFromCache fills the header from the cached feed page, or fetches the page from the
 * network, and ContentFeedListenerImpl then starts the bookmark stage. That stage runs through
 * fetchStreamDataFromCache or fetchStreamDataFromNetwork, and VersyInterestsListenerImpl fills the
 * adapter from the result. Each network path sets a loading state (swipe spinner or overlay,
 * isFetching) that its listener or catch block must undo in the same mode. The cover menu leads to
 * a block confirmation dialog or to a report screen, and every async callback reaches the fragment
 * only through a weak reference.
 */
package com.pritanix.versyplus.fragments.feed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.ReportActivity;
import com.pritanix.versyplus.adapters.scrollable.InterestBookmarkAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.content.feed.CachedLocalIUserFeedPage;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedListener;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedManager;
import com.pritanix.versyplus.common.type.follow.VersyInterestsListener;
import com.pritanix.versyplus.common.type.follow.VersyInterestsManager;
import com.pritanix.versyplus.common.type.stream.CachedLocalIStreamPage;
import com.pritanix.versyplus.common.type.user.block.BlockUsersListener;
import com.pritanix.versyplus.common.type.user.block.BlockUsersManager;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.ContentViewPopupFactory;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.MenuCallback;
import com.pritanix.versyplus.misc.MenuDialog;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUser;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.IUserPrivate;
import io.swagger.client.model.RichUserBlock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes inherited view and paging state (mFeedAdapter, mSwipeRefresh,
 * mDownloadingLayout, scrollListener, userId, start, position, offset, isFetching). Every load
 * path in this class keeps that state consistent with the loading mode it started.
 */
public final class UserFeedFragment extends BaseFeedFragment {

	public static final String CLASS_TAG = "UserFeedFragment";
	/**
	 * Each manager and the config helper is resolved once, when the fragment instance is
	 * constructed, and then kept for the fragment's lifetime.
	 */
	private ServiceManager serviceManager = ServiceManager.getInstance();
	private ContentFeedManager contentFeedManager = ServiceManager.getInstance().getContentFeedManager();
	private BlockUsersManager blockUsersManager = serviceManager.getBlockUsersManager();
    private VersyInterestsManager versyInterestsManager = ServiceManager.getInstance().getVersyInterestsManager();
	private VersyClientConfigHelper versyClientConfigHelper = VersyClientConfigHelper.getInstance();
	/**
	 * Looked up and made visible in onViewCreated; it is not touched anywhere else in this class.
	 */
	private LinearLayout communitiesLabel;

	/**
	 * The last non-null feed page, set on both a cache hit and a network result, always after the
	 * header has been filled from it. showAlert reads its ultimate parent for the dialog title, so
	 * a page must have loaded before the block option is used.
	 */
	private IUserFeedPage latestIUserFeedPage;

	/**
	 * Makes sure the analytics content-view event is sent at most once per fragment instance, even
	 * though initUserCoverArea runs again after every cache or network load.
	 */
	private boolean isReported= false;

	/**
	 * Static initialisers run when the class is first loaded, so VersyApplication.instance must
	 * already be set by then.
	 */
	private static final int USER_BROADCAST_FEED_CACHE_TIMEOUT_MILLIS = VersyApplication.instance.getResources().getInteger(R.integer.user_broadcast_feed_cache_timeout_millis);
	private static final int USER_BROADCAST_FEED_MAX_RESULTS = VersyApplication.instance.getResources().getInteger(R.integer.user_broadcast_feed_max_results);

	/**
	 * Opens at STREAM_SEQ_START with position -1 and offset 0, the same values
	 * resetFetchHeadFromServer restores.
	 */
	public static UserFeedFragment newInstance(String navContentId) {
		return newInstance(navContentId, ModelUtils.STREAM_SEQ_START,-1,0); }

	/**
	 * Stores the user id under "arg" with the paging values. In this class only "arg" is read
	 * back, in onCreate.
	 */
	public static UserFeedFragment newInstance(String navContentId, long start, int position, int offest) {
		UserFeedFragment userFeedFragment = new UserFeedFragment();
		Bundle args = new Bundle();
		args.putString("arg", navContentId);
		args.putLong("start", start);
		args.putInt("position", position);
		args.putInt("offset", offest);
		userFeedFragment.setArguments(args);
		return userFeedFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is checked before the arguments because onSaveInstanceState writes userId
		// under the same "arg" key. If neither bundle has the key, userId is left null.
		if (savedInstanceState != null) {
			// retrieve instance state
			userId = savedInstanceState.containsKey("arg") ? savedInstanceState.getString("arg") : null;
		} else if (getArguments() != null) {
			// retrieve fragment arguments
			Bundle args = getArguments();
			userId = args.containsKey("arg") ? args.getString("arg") : null;
		}
	}

	@Override
	public void resetForFragmentClass(String args) {
		// Resets this class's navigation entry to FEED_SEQ_START, position -1 and offset 0, the
		// same values getDefaultLocation builds.
		NavigationHelper.getInstance().resetForFragmentClass(this.getClass(), args, ModelUtils.FEED_SEQ_START ,-1,0);
	}

	@Override
	public void resetFetchHeadFromServer(boolean reset) {
		// The local paging fields are reset before the navigation entry and the network reload.
		// The reset flag is passed as the swipe-refresh flag, so true shows the swipe spinner and
		// false shows the loading overlay.
		this.start = ModelUtils.STREAM_SEQ_START;
		this.position =-1;
		this.offset =0;
		resetForFragmentClass(userId);
		fetchFeedDataFromNetwork(userId, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ, reset);
	}

	@Override
	protected int getMaxResults() {
		// A fixed cap of 10000 handed to the base class rather than a configured value.
		return 10000;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// The adapter must exist before the cache load below, because both the fetch methods and
		// the listeners call mFeedAdapter.size(), clearDataSet() and updateAdapter().
		mFeedAdapter= new InterestBookmarkAdapter(this, new ArrayList<IFeedEntryWrapper>());
		mCoverIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_3dot_h_small_white));

        communitiesLabel = (LinearLayout)v.findViewById(R.id.communities_label);
        communitiesLabel.setVisibility(View.VISIBLE);

        mList.setAdapter((InterestBookmarkAdapter)mFeedAdapter);
        // The overlay stays hidden until a network fetch without swipe refresh makes it visible.
        mDownloadingLayout.setVisibility(View.GONE);

		// Network fallback is on, so an empty or failing cache still leads to a network request
		// for the feed page.
		fetchFeedDataFromCache(userId, ModelUtils.FEED_SEQ_START, ModelUtils.FEED_NO_SEQ,true);
		mProfileActionButtonTextView.setText(getString(R.string.profile_direct_message));
	    // The direct-message button opens messaging for the viewed user.
	    mProfileActionButton.setOnClickListener(directMessageClickListener);
	}

	@Override
	public NavigationHelper.Location getCurrentLocation() {
		// Adds userId as the location argument so that navigating back to this entry reopens the
		// same user's feed.
		NavigationHelper.Location location = super.getCurrentLocation();
		location.setArg(userId);
		return location;
	}

	/**
	 * Builds a location without creating a fragment. It uses the same start, position and offset
	 * values as resetForFragmentClass.
	 */
	public static NavigationHelper.Location getDefaultLocation(String contentId) {
		NavigationHelper.Location location = new NavigationHelper.Location(UserFeedFragment.class);
		location.setArg(contentId);
		location.setStart(ModelUtils.FEED_SEQ_START);
		location.setPosition(-1);
		location.setOffset(0);
		return location;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Written under "arg", the key onCreate checks first when the fragment is restored.
		super.onSaveInstanceState(savedInstanceState);
		// save instance state
		savedInstanceState.putString("arg", userId);
	}

	@Override
	protected void initUserCoverArea(IUserPrivate iUserPrivate, final IFeedUser contentUser) {

		// Nothing runs while the fragment is detached, because getString and getResources throw on
		// a detached fragment. Nothing runs for a null user either.
		if(isAdded() && contentUser != null) {
			mUserName.setText(contentUser.getDisplayName());

			mUserDesc.setText(contentUser.getDescription());
			// A null website or location shows placeholder text. An empty string is shown as it
			// is.
			if (contentUser.getWebSite() != null)
				mWebsite.setText(contentUser.getWebSite());
			else
				mWebsite.setText(getString(R.string.no_website_added));

			if (contentUser.getLocation() != null)
				mLocation.setText(contentUser.getLocation());
			else
				mLocation.setText(getString(R.string.no_location_added));

			IToolBarListener iToolBarListener = getToolBarListener();
			if (iToolBarListener != null) {
				// The toolbar title is cut at a word boundary to fit
				// VersyConstants.ACTIONBAR_MAX_CHARACTERS, while the collapsing toolbar below gets
				// the full display name.
				iToolBarListener.setToolBarTitle(Utils.setWordCutOffPoint(contentUser.getDisplayName(), VersyConstants.ACTIONBAR_MAX_CHARACTERS));
			}

			final IMedia profileIMedia = ModelUtils.getAvatar(contentUser);
			IMedia backgroundIMedia = ModelUtils.getBackground(contentUser);

			// An image load starts only when the media has a non-empty URL. Otherwise the image
			// view keeps whatever it already shows.
			if (profileIMedia != null && !TextUtils.isEmpty(profileIMedia.getMediaUrl())) {
				GlideUtils.loadIconImage(this, mProfileImage, profileIMedia, R.drawable.avatar_generic_lrg);
			}

			if (backgroundIMedia != null && !TextUtils.isEmpty(backgroundIMedia.getMediaUrl())) {
				GlideUtils.loadCoverImage(this, mCoverImage, backgroundIMedia, R.drawable.profile_bg);
			}

			mCollapsingToolBarLayout.setTitle(contentUser.getDisplayName());
			// The listener is replaced on each call and captures this call's contentUser, so the
			// menu always acts on the user from the most recently loaded page. MenuCallbackImpl
			// holds only a weak reference to the fragment.
			mCoverIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] more_options = getView().getResources().getStringArray(R.array.user_feed_popupMenu_options);
					ArrayList<ContentViewPopupFactory.ContentViewPopupElementDataHolder> popupArrayData = ContentViewPopupFactory.getUserFeedPopupElements(contentUser,ContentViewPopupFactory.USER_FEED_POPUP_MENU, more_options);
					MenuDialog dialog = new MenuDialog(new MenuCallbackImpl(UserFeedFragment.this), getView(), R.layout.menu_dialog_layout);
					dialog.createDialog(popupArrayData, true, mCoverIcon);
				}
			});

			// Debug builds never send the event. In other builds isReported stops repeats after
			// the first successful header fill.
			if (!VersyApplicationUtils.isDebugBuild() && !isReported) {
				Answers.getInstance().logContentView(new ContentViewEvent()
						.putContentType("UserFeed")
						.putContentName("[U] " + contentUser.getDisplayName())
						.putContentId(userId));
				isReported = true;
			}
		}
	}

	/**
	 * Builds the block-confirmation dialog from the log_out_dialog layout. args[0] is expected to
	 * be the user id String. The weak reference is passed through unchanged to
	 * BlockUsersListenerImpl, so the pending block request does not keep the fragment alive.
	 * getView() must be non-null when this is called.
	 */
	public static void showAlert(final UserFeedFragment fragment, final WeakReference<UserFeedFragment> viewWeakRef, final Object[] args) {
		final UserFeedFragment userfragment = fragment;
		final WeakReference<UserFeedFragment> viewWeakRefDialog = viewWeakRef;
		final Object[] userIdArgs = args;
        String title = userfragment.getResources().getString(R.string.block_user);
        String message = userfragment.getView().getResources().getString(R.string.block_user_message);
        String positiveAnswer = userfragment.getView().getResources().getString(R.string.block_user_now);
        String negetiveAnswer = userfragment.getView().getResources().getString(R.string.cancel);

		final Dialog dialog = new Dialog(userfragment.getView().getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.log_out_dialog);

		// The title fetched above is replaced by the block_user string formatted with the display
		// name from latestIUserFeedPage.
		if (title != null) {
			TextView titleTextView = (TextView)dialog.findViewById(R.id.dialog_title);
            IFeedUser iFeedUser = fragment.latestIUserFeedPage.getUltimateParent();
            String userName = iFeedUser.getDisplayName();
            title = userfragment.getView().getResources().getString(R.string.block_user, userName);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
		}

		TextView messageTextView = (TextView)dialog.findViewById(R.id.dialog_message);
		messageTextView.setText(message);

		TextView positiveTextView = (TextView)dialog.findViewById(R.id.dialog_yes);
		positiveTextView.setText(positiveAnswer);

		TextView negetiveTextView = (TextView)dialog.findViewById(R.id.dialog_cancel);
		negetiveTextView.setText(negetiveAnswer);

		positiveTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is dismissed before any checks, so it closes whether or not a request
				// is sent.
				dialog.dismiss();
				String userId = (String)userIdArgs[0];
				// A null or empty id is only logged; no request is made.
				if (TextUtils.isEmpty(userId)) {
					L.d("App-Versy", CLASS_TAG + ".MenuCallbackImpl.onMenuOptionSelected - block user, userId is null");
				} else {
					try {
						// Without a network a toast is shown and the manager is never called.
						if (!userfragment.isNetworkAvailable()) {
							userfragment.displayNoNetworkToast(userfragment.getView());
						} else {
							L.i("App-Versy", CLASS_TAG + ".MenuCallbackImpl.onMenuOptionSelected - block user, userId: " + userId);
							// The outcome arrives later through BlockUsersListenerImpl, which
							// reaches the fragment only through the weak reference.
							AsyncTaskId asyncTaskId = userfragment.blockUsersManager.blockUser(new BlockUsersListenerImpl(viewWeakRefDialog), userId);
							L.d("App-Versy", CLASS_TAG + ".MenuCallbackImpl.onMenuOptionSelected - block user, asyncTaskId: " + asyncTaskId);
						}
					} catch (Exception exception) {
						// Any exception thrown while starting the request is logged, and a
						// snackbar is shown only if the fragment is still visible.
						L.e("App-Versy", CLASS_TAG + ".MenuCallbackImpl.onMenuOptionSelected - unable to block user", exception);
						if (userfragment.isVisible()) {
							Snackbar.make(userfragment.getView(),
									userfragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		negetiveTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                dialog.dismiss();
			}
		});
		dialog.show();
	}

@Override
	public void fetchFeedDataFromCache(String userId, long start, long prev, boolean useNetworkServerFallback) {

		L.i("App-Versy", CLASS_TAG + ".fetchFeedDataFromCache - start: req.start: " + ModelUtils.FEED_SEQ_START + ", req.previous: " + ModelUtils.FEED_NO_SEQ);

        // Starts as the caller's choice and is cleared only on a complete cache hit. Traces: a hit
        // loads the stream from cache with the caller's flag. A miss with true goes to the network
        // feed fetch. A miss with false still loads the stream from cache with false.
        boolean shouldFallbackToNetworkServer = useNetworkServerFallback;
		try {
			// Counts as a hit only when the cached wrapper, its LocalIUserFeedPage and the inner
			// IUserFeedPage are all non-null.
			CachedLocalIUserFeedPage cachedLocalIUserFeedPage = contentFeedManager.getCachedHeadContentFeed(userId);
			if (cachedLocalIUserFeedPage != null) {
				LocalIUserFeedPage localIUserFeedPage = cachedLocalIUserFeedPage.getLocalIUserFeedPage();
                IUserFeedPage iUserFeedPage = localIUserFeedPage != null ? localIUserFeedPage.getIUserFeedPage() : null;
				if (localIUserFeedPage != null && iUserFeedPage != null) {
					L.i("App-Versy", CLASS_TAG + ".fetchFeedDataFromCache - result: localIUserFeedPage.getStart(): " + localIUserFeedPage.getStart() + ", localIUserFeedPage.getNext(): " + localIUserFeedPage.getNext() + ", localIUserFeedPage.getPrevious(): " + localIUserFeedPage.getPrevious());

					initUserCoverArea(null, iUserFeedPage.getUltimateParent());
                    latestIUserFeedPage = iUserFeedPage;

                    shouldFallbackToNetworkServer = false;
				}
			}
		} catch (DatabaseException dbException) {
			// A DatabaseException is treated like a miss. Other exceptions are not caught here and
			// reach the caller.
			L.e("App-Versy", CLASS_TAG + ".fetchFeedDataFromCache - an error occurred fetching from cache", dbException);
			// load from network as a backup
		}

		// if no feed entries, fall back to network
		if (shouldFallbackToNetworkServer) {
			// false selects the overlay loading mode. The stream is not loaded here;
			// ContentFeedListenerImpl loads it once the feed page arrives, so it is never
			// requested twice.
			fetchFeedDataFromNetwork(userId, start, prev, false);
		} else {
			fetchStreamDataFromCache(userId, useNetworkServerFallback);
		}
	}

	@Override
	public void fetchFeedDataFromNetwork(String userId, long start, long previous, final boolean isSwipeRefreshInProgress) {
		L.i("App-Versy", CLASS_TAG + ".fetchFeedDataFromNetwork - start: req.start: " + ModelUtils.FEED_SEQ_START);

		// With no connection the base handler gets the same swipe flag and no request is made.
		if (!networkConnectivityManager.isNetworkAvailable()) {
			L.w("App-Versy", CLASS_TAG + ".fetchFeedDataFromNetwork - no network connection");
			handleNoNetworkConnection(isSwipeRefreshInProgress);
		} else {
			try {
				// Two loading modes. Swipe refresh only shows the spinner. Otherwise the overlay
				// is full-screen when the adapter is empty and a small centred box when it has
				// items; swipe is also disabled and isFetching is set.
				if (isSwipeRefreshInProgress) {
					mSwipeRefresh.setRefreshing(true);
				}
				else {
					CoordinatorLayout.LayoutParams mLayoutParams;
					if(mFeedAdapter.size() == 0) { // full screen
						mLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
						mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
						mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));

					} else { // small
						mLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
						mLayoutParams.gravity = Gravity.CENTER;
						mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
						mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
					}

					mDownloadingLayout.setLayoutParams(mLayoutParams);
					mDownloadingLayout.setVisibility(View.VISIBLE);
					mSwipeRefresh.setEnabled(false);
					isFetching = true;
				}

				ContentFeedListener userBroadcastFeedListener = new ContentFeedListenerImpl(UserFeedFragment.this, isSwipeRefreshInProgress);
				// The response goes to ContentFeedListenerImpl, which undoes the loading mode
				// chosen above based on the same isSwipeRefreshInProgress value.
				AsyncTaskId asyncTaskId = contentFeedManager.getHeadContentFeed(userBroadcastFeedListener, userId, 1);
				L.d("App-Versy", CLASS_TAG + ".fetchFeedDataFromNetwork - asyncTaskId: " + asyncTaskId);
			} catch (Exception exception) {
				// Undoes exactly the loading state set above for the chosen mode, then tells
				// scrollListener about the failure, so a failure to start leaves no spinner or
				// overlay stuck on screen.
				L.e("App-Versy", CLASS_TAG + ".fetchFeedDataFromNetwork - an error occurred fetching from network", exception);
				if (isSwipeRefreshInProgress) {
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
	}

    /**
     * Loads the bookmark list from the cached interests page. A miss with useNetworkServerFallback
     * false loads nothing and leaves the adapter as it is.
     */
    private void fetchStreamDataFromCache(String userId, boolean useNetworkServerFallback) {

        boolean shouldFallbackToNetworkServer = useNetworkServerFallback;
        try {

            CachedLocalIStreamPage cachedVersyInterestsPage = versyInterestsManager.getCachedHeadVersyInterests(userId);
            if (cachedVersyInterestsPage != null) {
                LocalIStreamPage localIStreamPage = cachedVersyInterestsPage.getLocalIStreamPage();
                IStreamPage iStreamPage = localIStreamPage != null ? localIStreamPage.getIStreamPage() : null;
                if (localIStreamPage != null && iStreamPage != null) {

                	// For an empty page, the adapter's last item, if any, has its next set to
                	// STREAM_NO_SEQ and the scroll listener is reset before the (empty) update
                	// below.
                	if(iStreamPage.getEntries().isEmpty()) {
	                ListItemWrapper adjustedLastItem = mFeedAdapter.getAdjustedLastItem();
	                if (adjustedLastItem!=null) {
                            adjustedLastItem.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
	                }
	                scrollListener.reset();
	            }

                    // extract bookmarks
                    List<IFeedEntryWrapper> iFeedEntryWrapperList = new ArrayList<>();
                    for (IFeedEntry iFeedEntry : iStreamPage.getEntries()) {
                        // Every entry is cast to IFeedBookmark, so the page must hold only
                        // bookmarks with a non-null summary. Otherwise a runtime exception is
                        // thrown, and the DatabaseException catch below does not handle it.
                        IFeedBookmark iFeedBookmark = (IFeedBookmark)iFeedEntry;
                        L.d("App-Versy", CLASS_TAG + ".fetchStreamDataFromCache - bookmark: " + iFeedBookmark.getSummary().getName());
                        // Each wrapper takes the page's start and previous values, STREAM_NO_SEQ
                        // as next and a null fourth argument, so every item from one page carries
                        // the same sequence data.
                        iFeedEntryWrapperList.add(new IFeedEntryWrapper(localIStreamPage.getStart(), localIStreamPage.getPrevious(), ModelUtils.STREAM_NO_SEQ, null, iFeedEntry));
                    }

                    // The flag tells the adapter whether the page's start comes before
                    // STREAM_SEQ_START, as ModelUtils decides. The page's categories are turned
                    // into a lookup map for the adapter.
                    updateAdapter(iFeedEntryWrapperList, ModelUtils.isStreamFirstBeforeSecond(localIStreamPage.getStart(), ModelUtils.STREAM_SEQ_START), ModelUtils.generateCategoryLookupMap(iStreamPage.getCategories()));

                    shouldFallbackToNetworkServer = false;
                }
            }
        } catch (DatabaseException dbException) {
            L.e("App-Versy", CLASS_TAG + ".fetchStreamDataFromCache - an error occurred fetching from cache", dbException);
            // load from network as a backup
        }

        // if no feed entries, fall back to network
        if (shouldFallbackToNetworkServer) {
            // false selects the overlay loading mode for the stream request.
            fetchStreamDataFromNetwork(userId, false);
        }
    }

    /**
     * Uses the same loading-state setup and failure cleanup as fetchFeedDataFromNetwork. The
     * request passes the config helper's maximum number of categories, and its result goes to
     * VersyInterestsListenerImpl.
     */
    private void fetchStreamDataFromNetwork(String userId, final boolean isSwipeRefreshInProgress) {

        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork - no network connection");
            handleNoNetworkConnection(isSwipeRefreshInProgress);
        } else {
            try {
                if (isSwipeRefreshInProgress) {
                    mSwipeRefresh.setRefreshing(true);
                }
                else {
                    CoordinatorLayout.LayoutParams mLayoutParams;
                    if(mFeedAdapter.size() == 0) { // full screen
                        mLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));

                    } else { // small
                        mLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                        mLayoutParams.gravity = Gravity.CENTER;
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
                    }

                    mDownloadingLayout.setLayoutParams(mLayoutParams);
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    mSwipeRefresh.setEnabled(false);
                    isFetching = true;
                }

                VersyInterestsListener versyInterestsListener = new VersyInterestsListenerImpl(UserFeedFragment.this, isSwipeRefreshInProgress);
                AsyncTaskId asyncTaskId = versyInterestsManager.getHeadVersyInterests(versyInterestsListener, userId, versyClientConfigHelper.getMaxNumberOfCategories());
                L.d("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork - asyncTaskId: " + asyncTaskId);
            } catch (Exception exception) {
                L.e("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork - an error occurred fetching from network", exception);
                if (isSwipeRefreshInProgress) {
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
    }

	@Override
	public String getFragmentClassIdentifier() {
		return CLASS_TAG;
	}

	/**
	 * A static nested class with a weak reference, so a pending request does not keep the fragment
	 * alive; once the fragment is collected, both callbacks do nothing. isRefreshing records which
	 * loading mode fetchFeedDataFromNetwork started, so the right one is undone.
	 */
	private static class ContentFeedListenerImpl implements ContentFeedListener {

        private final WeakReference<UserFeedFragment> fragmentWeakRef;
        private final boolean isRefreshing;

		private ContentFeedListenerImpl(UserFeedFragment userFeedFragment, boolean isRefreshing) {
			this.fragmentWeakRef = new WeakReference<>(userFeedFragment);
            this.isRefreshing = isRefreshing;
		}

		@Override
		public void onContentFeedUpdated(AsyncTaskId asyncTaskId, LocalIUserFeedPage localIUserFeedPage) {
			L.d("App-Versy", CLASS_TAG + ".ContentFeedListenerImpl.onContentFeedUpdated - asyncTaskId: " + asyncTaskId);
			UserFeedFragment userFeedFragment = fragmentWeakRef.get();
			if (userFeedFragment != null) {

				// Undoes the loading mode started for this request before any result handling.
				if (isRefreshing) {
	                userFeedFragment.mSwipeRefresh.setRefreshing(false);
	            } else {
					userFeedFragment.mDownloadingLayout.setVisibility(View.GONE);
					userFeedFragment.mSwipeRefresh.setEnabled(true);
					userFeedFragment.isFetching = false;
	            }

				// The adapter is cleared only when a page actually arrives, so a null result keeps
				// what is already shown. The bookmark stream is then loaded from the network on
				// refresh, and otherwise from cache with network fallback, whether or not a page
				// came back.
				if (localIUserFeedPage != null) {
					IUserFeedPage iUserFeedPage = localIUserFeedPage.getIUserFeedPage();

					userFeedFragment.mFeedAdapter.clearDataSet();
					userFeedFragment.scrollListener.reset();

					// If the inner page is null, the adapter stays cleared and the header and
					// latestIUserFeedPage keep their earlier values.
					if (iUserFeedPage != null) {
						L.i("App-Versy", CLASS_TAG + ".ContentFeedListenerImpl.onContentFeedUpdated - result: localIUserFeedPage.getStart(): " + localIUserFeedPage.getStart() + ", localIUserFeedPage.getNext(): " + localIUserFeedPage.getNext() + ", localIUserFeedPage.getPrevious(): " + localIUserFeedPage.getPrevious());
						// HANDLE HEADER VIEW
						userFeedFragment.initUserCoverArea(null, iUserFeedPage.getUltimateParent());
						userFeedFragment.latestIUserFeedPage = iUserFeedPage;
					}
				}

				if (isRefreshing) {
					userFeedFragment.fetchStreamDataFromNetwork(userFeedFragment.userId, true);
				} else {
					userFeedFragment.fetchStreamDataFromCache(userFeedFragment.userId, true);
				}
			}
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError asyncTaskError) {
			L.e("App-Versy", CLASS_TAG + ".fetchFeedDataFromNetwork.onError - asyncTaskId: " + asyncTaskId + ", error: " + asyncTaskError);
			UserFeedFragment userFeedFragment = fragmentWeakRef.get();
			if (userFeedFragment != null) {

				if (isRefreshing) {
	                userFeedFragment.mSwipeRefresh.setRefreshing(false);
	            } else {
					userFeedFragment.mDownloadingLayout.setVisibility(View.GONE);
					userFeedFragment.mSwipeRefresh.setEnabled(true);
					userFeedFragment.isFetching = false;
	            }

				// The generic failure path runs only when handleServerError returns false. After a
				// feed error the bookmark stream is not loaded.
				if (!AppServerResponseUtils.handleServerError(((VersyAsyncTaskError) asyncTaskError), userFeedFragment.getActivity())) {
					userFeedFragment.scrollListener.onError();
					if (userFeedFragment.isVisible()) {
						Snackbar.make(userFeedFragment.getView(), userFeedFragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	/**
	 * Delivers the bookmark stream page. It uses the same weak-reference and loading-mode pattern
	 * as ContentFeedListenerImpl.
	 */
	private static class VersyInterestsListenerImpl implements VersyInterestsListener {

		private final WeakReference<UserFeedFragment> fragmentWeakRef;
		private final boolean isRefreshing;

		private VersyInterestsListenerImpl(UserFeedFragment fragment, boolean isRefreshing) {
			this.fragmentWeakRef = new WeakReference<>(fragment);
			this.isRefreshing = isRefreshing;
		}

		@Override
		public void onVersyInterestsUpdated(AsyncTaskId asyncTaskId, LocalIStreamPage localIStreamPage) {
			L.d("App-Versy", CLASS_TAG + ".VersyInterestsListenerImpl.onVersyInterestsUpdated - asyncTaskId: " + asyncTaskId);
			UserFeedFragment fragment = fragmentWeakRef.get();
			if (fragment != null) {

				if (isRefreshing) {
					fragment.mSwipeRefresh.setRefreshing(false);
				} else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
					fragment.isFetching = false;
				}

                // A null page keeps the current list. Otherwise the adapter is cleared first, so
                // the new page replaces what was shown.
                if (localIStreamPage != null) {
					fragment.mFeedAdapter.clearDataSet();
					fragment.scrollListener.reset();

					IStreamPage iStreamPage = localIStreamPage.getIStreamPage();

					// extract bookmarks
					if (iStreamPage != null) {
						// Uses the same empty-page handling as fetchStreamDataFromCache, applied
						// here after the adapter has been cleared.
						if(iStreamPage.getEntries().isEmpty()) {
							ListItemWrapper adjustedLastItem = fragment.mFeedAdapter.getAdjustedLastItem();
							if (adjustedLastItem!=null) {
								adjustedLastItem.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
							}
							fragment.scrollListener.reset();
						}

						List<IFeedEntryWrapper> iFeedEntryWrapperList = new ArrayList<>();
						for (IFeedEntry iFeedEntry : iStreamPage.getEntries()) {
							IFeedBookmark iFeedBookmark = (IFeedBookmark)iFeedEntry;
							L.d("App-Versy", CLASS_TAG + ".VersyInterestsListenerImpl.onVersyInterestsUpdated - bookmark: " + iFeedBookmark.getSummary().getName());
							iFeedEntryWrapperList.add(new IFeedEntryWrapper(localIStreamPage.getStart(), localIStreamPage.getPrevious(), ModelUtils.STREAM_NO_SEQ, null, iFeedEntry));
						}
						// The same adapter update as the cache path: a flag from the page start
						// and a category lookup map.
						fragment.updateAdapter(iFeedEntryWrapperList, ModelUtils.isStreamFirstBeforeSecond(localIStreamPage.getStart(), ModelUtils.STREAM_SEQ_START), ModelUtils.generateCategoryLookupMap(iStreamPage.getCategories()));
					}
                }
			}
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("App-Versy", CLASS_TAG + ".VersyInterestsListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
			UserFeedFragment fragment = fragmentWeakRef.get();
			if (fragment != null) {
				if (isRefreshing) {
	                fragment.mSwipeRefresh.setRefreshing(false);
	            } else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
					fragment.isFetching = false;
	            }

				// The same failure handling as the feed listener: the generic snackbar is shown
				// only when handleServerError does not take the error and the fragment is visible.
				if (!AppServerResponseUtils.handleServerError(((VersyAsyncTaskError) error), fragment.getActivity())) {
					fragment.scrollListener.onError();
					if (fragment.isVisible()) {
						Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Keeps the weak reference it is given instead of creating a new one, so it refers to the same
	 * fragment as the menu callback. Only a successful block and an error give feedback; unblock
	 * and list updates are ignored.
	 */
	private static class BlockUsersListenerImpl implements BlockUsersListener {

		private final WeakReference<UserFeedFragment> fragmentWeakRef;

		private BlockUsersListenerImpl(final WeakReference<UserFeedFragment> fragment) {
			this.fragmentWeakRef = fragment;
		}

		@Override
		public void onUserBlocked(AsyncTaskId asyncTaskId, IUser blockedUser) {
			L.i("App-Versy", CLASS_TAG + ".BlockUsersListenerImpl.onUserBlocked - asyncTaskId: " + asyncTaskId + ", blockedUser: " + blockedUser);

			UserFeedFragment fragment = fragmentWeakRef.get();
			// Success is shown only when the fragment still exists and is visible.
			if (fragment != null && fragment.isVisible()) {
				Snackbar.make(fragment.getView(), fragment.getString(R.string.blocking_user_success), Snackbar.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onUserUnblocked(AsyncTaskId asyncTaskId, IUser unblockedUser) {
			// no action required

		}

		@Override
		public void onBlockedUsersUpdated(AsyncTaskId asyncTaskId, List<RichUserBlock> blockedUsers) {
			// no action required
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("App-Versy", CLASS_TAG + ".BlockUsersListenerImpl.onError - error: " + error);
			UserFeedFragment fragment = fragmentWeakRef.get();
			// handleServerError runs first. blocking_user_failed is shown only when it returns
			// false and the fragment is visible.
			if (fragment != null && !AppServerResponseUtils.handleServerError(((VersyAsyncTaskError) error), fragment.getActivity())) {
				if (fragment.isVisible()) {
					Snackbar.make(fragment.getView(), fragment.getString(R.string.blocking_user_failed), Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Dispatches cover-menu actions. In both handled cases args[0] is treated as the user id
	 * String.
	 */
	private static class MenuCallbackImpl implements MenuCallback {

		private final WeakReference<UserFeedFragment> fragmentWeakRef;

		private MenuCallbackImpl(UserFeedFragment fragment) {
			this.fragmentWeakRef = new WeakReference<>(fragment);
		}

		@Override
		public void onMenuOptionSelected(int menuAction,  Object... args) {

			final UserFeedFragment fragment = fragmentWeakRef.get();
			if (fragment != null) {
				L.d("App-Versy", CLASS_TAG + ".MenuCallbackImpl.onMenuOptionSelected - menu item pressed: " + menuAction + ", args: " + args);

				switch (menuAction){
					// Blocking is not sent straight away; it first goes through the confirmation
					// dialog in showAlert.
					case ContentViewPopupFactory.BLOCK_USER: // block user
						showAlert(fragment, fragmentWeakRef, args);
								break;
					case ContentViewPopupFactory.REPORT: // report user
						String userId = (String)args[0];
						// Opens ReportActivity with the id under "objectId". The fragment must
						// still be attached, because getActivity() is used directly.
						Intent myIntent = new Intent(fragment.getActivity(), ReportActivity.class);
						myIntent.putExtra("objectId", userId);
						fragment.getActivity().startActivity(myIntent);

						break;
					default:
						// Any other action code is only logged.
						L.w("App-Versy", CLASS_TAG + ".MenuCallbackImpl.onMenuOptionSelected - no menu action defined: " + menuAction);
						break;
				}
			}
		}
	}

	/**
	 * Created with the fragment. The host activity must be a MainActivity, because of the cast.
	 * The click opens direct messaging for userId with the flag set to true.
	 */
	private View.OnClickListener directMessageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            ((MainActivity)getActivity()).replaceWithDirectMessagingFragment(userId, true);
		}
	};
}

/*
 * Shows the users who follow one user, paging through follower pages that VersyFollowersManager
 * reads from a local cache or requests from the server. fetchStreamDataFromCache tries either the
 * cached head page or the cached page at a given start. On a miss or a database error, and only
 * when asked to, it falls back to fetchStreamDataFromNetwork. The network path shows a progress
 * indicator and starts an asynchronous request. Its results go to a static listener that holds the
 * fragment weakly, hides the indicator and feeds the page into the adapter the same way the cache
 * path does. Both paths record the loaded page's start in the inherited start field.
 */
package com.pritanix.versyplus.fragments.follow;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.adapters.scrollable.FollowersAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.follow.VersyFollowersListener;
import com.pritanix.versyplus.common.type.follow.VersyFollowersManager;
import com.pritanix.versyplus.common.type.stream.CachedLocalIStreamPage;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IStreamPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to display a list of those who are following a specific user.
 *
 */
public final class FollowersFragment extends BaseFollowFragment {
	
	public static final String CLASS_TAG = "FollowersFragment";
	
	private static final int FOLLOWERS_CACHE_TIMEOUT_MILLIS = VersyApplication.instance.getResources().getInteger(R.integer.following_cache_timeout_millis);
	
	/**
	 * Page size sent with every network request and returned by getMaxResults. Both constants are
	 * read from application resources when the class is initialised, so VersyApplication.instance
	 * must already be set by then.
	 */
	private static final int FOLLOWERS_MAX_RESULTS = VersyApplication.instance.getResources().getInteger(R.integer.following_max_results);
	
	private VersyFollowersManager versyFollowersManager;
	
	/**
	 * The manager is taken from the ServiceManager singleton at construction, so it exists before
	 * any lifecycle callback uses it.
	 */
	public FollowersFragment() {
		versyFollowersManager = ServiceManager.getInstance().getVersyFollowersManager();
	}
	
	/**
	 * Starts at the head of the stream with position -1 and offset 0.
	 */
	public static FollowersFragment newInstance(String userId) {
		return FollowersFragment.newInstance(userId, ModelUtils.STREAM_SEQ_START, -1, 0);
	}
	
	public static FollowersFragment newInstance(String userId, long start, int position, int offset) {
		FollowersFragment fragment = new FollowersFragment();
		Bundle args = new Bundle();
        // BaseFollowFragment.onCreate reads the user id back from "arg".
        args.putString("arg", userId);
        args.putLong("start", start);
        args.putInt("position", position);
        args.putInt("offset", offset);
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// super installs the adapter and starts the first cache fetch. Only after that is the
		// search card hidden and the title set.
		super.onViewCreated(view, savedInstanceState);
		
		mSearchCard.setVisibility(View.GONE);
		
		//Set the title in the toolbar
		IToolBarListener toolBarListener = getToolBarListener();
		// The title is set only when a toolbar listener is available; otherwise the toolbar is
		// left unchanged.
		if(toolBarListener != null) {
			toolBarListener.setToolBarTitle(getString(R.string.followers));
		}
	}
	
	@Override
	protected int getMaxResults() {
		return FOLLOWERS_MAX_RESULTS;
	}
	
	@Override
	public void fetchStreamDataFromCache(String userId, long start, long previous, String nextState, boolean attemptNetworkOnMiss) {
		// Stays true only when the cache gave no usable page or threw. A page that is found, even
		// one with no entries, cancels the fallback.
		boolean useNetworkFallback = attemptNetworkOnMiss;
		try {
			CachedLocalIStreamPage cachedLocalIStreamPage = null;
			// The sequence-start value selects the cached head page; any other value looks up the
			// cached page beginning at that start.
			if(ModelUtils.isStreamSequenceStart(start)) {
				cachedLocalIStreamPage = versyFollowersManager.getCachedHeadVersyFollowers(userId);
			} else {
				cachedLocalIStreamPage = versyFollowersManager.getCachedVersyFollowers(userId, start);
			}
			
			//valid result
			if(cachedLocalIStreamPage != null) {
				// The page from getLocalIStreamPage() may be null, in which case no followers are
				// read from it.
				LocalIStreamPage localIStreamPage = cachedLocalIStreamPage.getLocalIStreamPage();
				IStreamPage followers = localIStreamPage != null ? localIStreamPage.getIStreamPage() : null;
				if(localIStreamPage != null && followers != null) {
					// An empty page sets the adapter's last item's next sequence to STREAM_NO_SEQ
					// and resets the scroll listener, which marks the end of the stream.
					if(followers.getEntries().isEmpty()) {
						ListItemWrapper adjustedLastItem = mStreamAdapter.getAdjustedLastItem();
						if(adjustedLastItem != null) {
							adjustedLastItem.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
						}
						scrollListener.reset();
					}
					List<IFeedEntryWrapper> entries = new ArrayList<IFeedEntryWrapper>();
					for(IFeedEntry entryFeed : followers.getEntries()) {
						// Each entry is wrapped with the paging values (start, previous, next,
						// nextState) of the page it came from.
						IFeedEntryWrapper wrapper = new IFeedEntryWrapper(localIStreamPage.getStart(),
																		localIStreamPage.getPrevious(),
																		localIStreamPage.getNext(),
																		localIStreamPage.getNextState(),
																		entryFeed);
						entries.add(wrapper);
					}
					
					((FollowersAdapter) mStreamAdapter).setOriginatingCategory(followers.getSourceCategory());
					// Passes whether the page's start comes before the fragment's current start.
					// Afterwards the field takes the page's start. For example, loading a page at
					// start S makes S the value the next loaded page is compared with.
					this.updateAdapter(entries, ModelUtils.isStreamFirstBeforeSecond(localIStreamPage.getStart(), this.start),
							ModelUtils.generateCategoryLookupMap(followers.getCategories()));
					
					this.start = localIStreamPage.getStart();
					useNetworkFallback = false;
				}
			}
		} catch (DatabaseException e) {
			// The error is only logged; the network fallback below still runs if
			// attemptNetworkOnMiss was true.
			L.e("App-Versy", CLASS_TAG + ".fetchStreamDataFromCache - an error occurred fetching from cache", e);
		}
		
		if(useNetworkFallback) {
			// The fallback is never a refresh, so it shows the download layout rather than the
			// swipe indicator.
			this.fetchStreamDataFromNetwork(userId, start, previous, nextState, false);
		}
	}
	
	@Override
	public void fetchStreamDataFromNetwork(String userId, long start, long previous, String nextState, boolean isRefresh) {
		// Without a connection no request is made and no progress indicator is shown here.
		if(!networkConnectivityManager.isNetworkAvailable()) {
			L.w("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork - no network connection");
			handleNoNetworkConnection(isRefresh);
		} else {
			try {
				// When refreshing, show the swipe refresh indicator instead of the download progress
				if(isRefresh) {
					mSwipeRefresh.setRefreshing(true);
				} else {
					RelativeLayout.LayoutParams params;
					// If the stream is empty, set up a large progress bar, if not a small one
					if(mStreamAdapter.size() == 0) {
						params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
						mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));
					} else {
						params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// -1 is RelativeLayout.TRUE, which turns the centring rule on.
						params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
						mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
						mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
					}
					
					mDownloadingLayout.setLayoutParams(params);
					mDownloadingLayout.setVisibility(View.VISIBLE);
				
					// Pull-to-refresh stays disabled while the download layout is shown. The
					// listener callbacks or the catch block below turn it back on.
					mSwipeRefresh.setEnabled(false);
				}
				
				VersyFollowersListener versyFollowersListener = new VersyFollowersListenerImpl(this, isRefresh);
				
				AsyncTaskId asyncTaskId = null;
				if(ModelUtils.isStreamSequenceStart(start)) {
					// A head request sends only the user id and page size. Later pages also send
					// nextState, start and previous.
					asyncTaskId = versyFollowersManager.getHeadVersyFollowers(versyFollowersListener, userId, FOLLOWERS_MAX_RESULTS);
				} else {
					asyncTaskId = versyFollowersManager.getVersyFollowers(versyFollowersListener, userId, nextState, start, previous, FOLLOWERS_MAX_RESULTS);
				}
						
				L.d("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork - asyncTaskId: " + asyncTaskId);
			} catch(Exception e) {
				L.e("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork - an error occurred fetching from network", e);
				if(isRefresh) {
					mSwipeRefresh.setRefreshing(false);
				} else {
					mDownloadingLayout.setVisibility(View.GONE);
					mSwipeRefresh.setEnabled(true);
				}
				scrollListener.onError();
				if(this.isVisible()) {
					Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Static, and holds the fragment through a WeakReference, so a pending request does not keep
	 * the fragment in memory. A callback that arrives after the fragment is collected does
	 * nothing.
	 */
	private static class VersyFollowersListenerImpl implements VersyFollowersListener {

		private final WeakReference<FollowersFragment> fragmentWeakRef;
		/**
		 * Records which indicator fetchStreamDataFromNetwork showed, so each callback hides the
		 * matching one.
		 */
		private final boolean isRefreshing;
		
		private VersyFollowersListenerImpl(FollowersFragment fragment, boolean isRefreshing) {
			fragmentWeakRef = new WeakReference<FollowersFragment>(fragment);
			this.isRefreshing = isRefreshing;
		}

		@Override
		public void onVersyFollowersUpdated(AsyncTaskId asyncTaskId, LocalIStreamPage localIStreamPage) {
			L.d("App-Versy", CLASS_TAG + ".VersyFollowersListenerImpl.onVersyFollowersUpdated - asyncTaskId: " + asyncTaskId +
					", localIStreamPage: " + localIStreamPage);
			FollowersFragment fragment = fragmentWeakRef.get();
			if(fragment != null) {
				// Hide the progress indicator
				if(isRefreshing) {
					fragment.mSwipeRefresh.setRefreshing(false);
				} else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
				}
				
				if(localIStreamPage != null) {
					// A head page replaces the list: the adapter is cleared and the scroll
					// listener reset before the new entries are added.
					if(ModelUtils.isStreamSequenceStart(localIStreamPage.getStart())) {
						fragment.mStreamAdapter.clearDataSet();
						fragment.scrollListener.reset();
					}
					
					// From here the handling matches fetchStreamDataFromCache, including the
					// empty-page end marker and the update of the start field.
					IStreamPage followers = localIStreamPage.getIStreamPage();
					if(followers != null) {
						if(followers.getEntries().isEmpty()) {
							ListItemWrapper adjustedLastItem = fragment.mStreamAdapter.getAdjustedLastItem();
							if(adjustedLastItem != null) {
								adjustedLastItem.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
							}
							fragment.scrollListener.reset();
						}
						List<IFeedEntryWrapper> entries = new ArrayList<IFeedEntryWrapper>();
						for(IFeedEntry entryFeed : followers.getEntries()) {
							IFeedEntryWrapper wrapper = new IFeedEntryWrapper(localIStreamPage.getStart(),
																			localIStreamPage.getPrevious(),
																			localIStreamPage.getNext(),
																			localIStreamPage.getNextState(),
																			entryFeed);
							entries.add(wrapper);
						}
						
						((FollowersAdapter) fragment.mStreamAdapter).setOriginatingCategory(followers.getSourceCategory());
						fragment.updateAdapter(entries, ModelUtils.isStreamFirstBeforeSecond(localIStreamPage.getStart(), fragment.start),
								ModelUtils.generateCategoryLookupMap(followers.getCategories()));
						
						fragment.start = localIStreamPage.getStart();
					}
				}
			}
		}
		
		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("App-Versy", "VersyStreamFragment.VersyStreamListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
			FollowersFragment fragment = fragmentWeakRef.get();
			if(fragment != null) {
				if(isRefreshing) {
					fragment.mSwipeRefresh.setRefreshing(false);
				} else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
				}
				// When handleServerError returns false, the fragment reports the failure to the
				// scroll listener and, if it is visible, shows a connection message.
				if(!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
					fragment.scrollListener.onError();
					if(fragment.isVisible()) {
						Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}

	@Override
	public String getFragmentClassIdentifier() {
		return CLASS_TAG;
	}

}

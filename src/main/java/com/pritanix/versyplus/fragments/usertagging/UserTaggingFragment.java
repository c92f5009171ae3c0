/*
 * Shows connected users that match a typed query so that one can be picked for tagging, and
 * reports picks, result counts, animation ends and close taps to a host through
 * UserTaggingCallback. A search first asks SearchConnectedUsersManager for a cached page. Only
 * when no cached page is usable, and the request was flagged as a scroll/search event, does it go
 * to the network, whose results return through SearchConnectedUsersListenerImpl. Both paths wrap
 * each IEntitySummary in a SearchResultItemWrapper, clear the adapter when the page is the stream
 * head, and advance the shared `start` field. The host must be set with setUserTaggingListener
 * before results arrive, and for the animations it must be an Activity or a Fragment, because the
 * code casts it to one of them. The main layout starts at zero height, and animateInView leaves it
 * at the height passed to newInstance.
 */
package com.pritanix.versyplus.fragments.usertagging;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.adapters.scrollable.UserTaggingAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalSearchSummaryResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.SearchResultItemWrapper;
import com.pritanix.versyplus.common.type.search.CachedLocalSearchSummaryResults;
import com.pritanix.versyplus.common.type.search.user.SearchConnectedUsersListener;
import com.pritanix.versyplus.common.type.search.user.SearchConnectedUsersManager;
import com.pritanix.versyplus.custom.animation.VersyHeightAnimation;
import com.pritanix.versyplus.fragments.BaseStreamFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.SearchSummaryResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UserTaggingFragment extends BaseStreamFragment implements View.OnClickListener {
	
	/**
	 * Page size sent with both manager requests and returned by getMaxResults.
	 */
	private static final int SEARCH_CONNECTED_USERS_MAX_RESULTS = 100;
	/**
	 * Read once, when the class is initialized, from the resources of VersyApplication.instance,
	 * so that instance must exist before this class is first loaded.
	 */
	private static final int SEARCH_CONNECTED_USERS_CACHE_TIMEOUT_MILLIS = VersyApplication.instance.getResources().getInteger(R.integer.search_connected_users_cache_timeout_millis);
    /**
     * Duration in milliseconds used by the in, out and close animations alike.
     */
    private static final int ANIMATE_VIEW_DURATION = 250;
	
	private SearchConnectedUsersManager searchConnectedUsersManager;
	
	/**
	 * Host receiving events; it is not written to the saved state, so a recreated fragment has no
	 * callback until setUserTaggingListener is called again.
	 */
	private UserTaggingCallback userTaggingCallback;
    /**
     * Current search text, saved and restored under the "arg" key.
     */
    private String query;
	
    private RelativeLayout mDownloadingLayout;
    private ImageView mImageViewClose;
    private RelativeLayout mMainLayout;
	
	/**
	 * Events sent to the host; onUserTaggingResultsReceived is passed the number of result items
	 * for a page, not a measured view height.
	 */
	public interface UserTaggingCallback {
		void onUserSelected(IEntitySummary iEntitySummary);
        void onUserTaggingResultsReceived(int viewHeight);
        void onFinishRequested();
        void onTaggingAnimationInComplete();
        void onUserCloseButtonTapped();
	}

	/**
	 * Id of the last network request issued; when non-null, search() asks the manager to cancel
	 * before starting a new query.
	 */
	private AsyncTaskId currentAsyncTaskId;
    /**
     * Height the main layout is given when animateInView ends; 0 when neither arguments nor saved
     * state supply it.
     */
    private int initialHeight = 0;
    /**
     * Category filter sent with every cache and network query; it becomes null if a restored
     * Bundle lacks the "categoryIds" key.
     */
    private ArrayList<String> categoryIds = new ArrayList<String>();

    /**
     * Convenience factory that starts at the stream head, with position -1, offset 0 and no extra
     * properties.
     */
    public static UserTaggingFragment newInstance(String query, ArrayList<String> categoryIds, int initialHeight) {
        return newInstance(query, categoryIds, ModelUtils.STREAM_SEQ_START, -1, 0, null, initialHeight);
    }

    /**
     * Packs everything into the arguments Bundle; of these keys, onCreate in this class reads back
     * only "arg", "userTaggingFragmentHeight" and "categoryIds".
     */
    public static UserTaggingFragment newInstance(String query, ArrayList<String> categoryIds, long start, int position, int offset, HashMap<String, Object> properties, int initialHeight) {
        UserTaggingFragment usernameFragment = new UserTaggingFragment();
        Bundle args = new Bundle();
        args.putString("arg", query);
        args.putLong("start", start);
        args.putInt("position", position);
        args.putInt("offset", offset);
        args.putSerializable("properties", properties);
        args.putInt("userTaggingFragmentHeight", initialHeight);
        args.putStringArrayList("categoryIds", categoryIds);
        usernameFragment.setArguments(args);
        return usernameFragment;
    }

    /**
     * The manager is fetched eagerly, so ServiceManager must be ready whenever the fragment is
     * constructed, including when the system recreates it.
     */
    public UserTaggingFragment() {
        this.searchConnectedUsersManager = ServiceManager.getInstance().getSearchConnectedUsersManager();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_user_tagging, container, false);
		mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.stream_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
        mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());
        mImageViewClose = (ImageView) rootView.findViewById(R.id.imageView_user_tagging_close);
        mImageViewClose.setOnClickListener(this);
        mMainLayout = (RelativeLayout) rootView.findViewById(R.id.user_tagging_main_layout);
		mList = (RecyclerView) rootView.findViewById(R.id.stream_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);
		mDownloadingLayout = (RelativeLayout) rootView.findViewById(R.id.download_layout_root);
        setupScrollListener();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is built here, after the views exist, and starts with an empty list that the
        // fetch paths fill.
        mStreamAdapter = new UserTaggingAdapter(this, new ArrayList<SearchResultItemWrapper>());
		mList.setAdapter((UserTaggingAdapter) mStreamAdapter);
        // Collapses the main layout to zero height so nothing shows until animateInView expands it
        // to initialHeight.
        mMainLayout.getLayoutParams().height = 0;
		// The query is null when neither arguments nor saved state held one, and then no search
		// starts.
		if (query != null) {
			search(query);
		}
        // Runs after search(), so it also hides the downloading layout if search() fell through to
        // a network fetch that showed it.
        mDownloadingLayout.setVisibility(View.GONE);
	}
	
	@Override
	public NavigationHelper.Location getCurrentLocation() {
		// This screen reports no navigation location.
		return null;
	}

	@Override
	public void resetForFragmentClass(String fragmentClass) {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the factory arguments; each missing key falls back to
		// null for the query and categoryIds and 0 for the height.
		if (savedInstanceState != null) {
            this.query = savedInstanceState.containsKey("arg") ? savedInstanceState.getString("arg") : null;
            this.initialHeight = savedInstanceState.containsKey("userTaggingFragmentHeight") ? savedInstanceState.getInt("userTaggingFragmentHeight") : 0;
            this.categoryIds = savedInstanceState.containsKey("categoryIds") ? savedInstanceState.getStringArrayList("categoryIds") : null;
        }
        else {
            Bundle args = getArguments();
            if (args != null) {
                this.query = args.containsKey("arg") ? args.getString("arg") : null;
                this.initialHeight = args.containsKey("userTaggingFragmentHeight") ? args.getInt("userTaggingFragmentHeight") : 0;
                this.categoryIds = args.containsKey("categoryIds") ? args.getStringArrayList("categoryIds") : null;
            }
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three keys mirror those onCreate reads, so a recreated fragment restores its
		// query, height and filter.
		outState.putString("arg", query);
		outState.putInt("userTaggingFragmentHeight", initialHeight);
		outState.putStringArrayList("categoryIds", categoryIds);
	}
	
	@Override
	public void resetFetchHeadFromServer(boolean scrollEvent) {
        this.start = ModelUtils.STREAM_SEQ_START;
        this.position = -1;
        this.offset = 0;
        fetchStreamDataFromNetwork(this.query, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ, null, scrollEvent);
	}
	
	/**
	 * Same rewind as resetFetchHeadFromServer, but tries the cache first; search() uses this path.
	 */
	private void resetFetchHeadFromCache(boolean scrollEvent) {
        this.start = ModelUtils.STREAM_SEQ_START;
        this.position = -1;
        this.offset = 0;
        fetchStreamDataFromCache(this.query, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ, null, scrollEvent);
	}
	
	@Override
	protected int getMaxResults() {
		return SEARCH_CONNECTED_USERS_MAX_RESULTS;
	}
	
	/**
	 * Starts a new query from the head. Passing scrollEvent true means a cache miss leads on to a
	 * network fetch.
	 */
	public void search(String queryText) {
	    mDownloadingLayout.setVisibility(View.GONE);
		if (currentAsyncTaskId != null) {
			searchConnectedUsersManager.cancelSearchConnectedUsers();
		}
		this.query = queryText;
		resetFetchHeadFromCache(true);
	}
	
	public void setUserTaggingListener(UserTaggingCallback userTaggingCallback) {
		this.userTaggingCallback = userTaggingCallback;
	}

	/**
	 * Forwards the pick and then plays the out animation; with no listener set, a pick does
	 * nothing at all.
	 */
	public void onUserSelected(IEntitySummary iEntitySummary) {
        if (userTaggingCallback != null) {
            this.userTaggingCallback.onUserSelected(iEntitySummary);
	    	animateOutView();
        }
	}
	
	@Override
	public void fetchStreamDataFromCache(String id, long start, long previous, String next, boolean scrollEvent) {
		// The network is only consulted afterwards if the caller flagged a scroll/search event and
		// the cache gave nothing usable.
		boolean fetchRemoteData = scrollEvent;
		try {
			CachedLocalSearchSummaryResults cachedLocalSearchSummaryResults;
			if (ModelUtils.isStreamSequenceStart(start)) { // head data
				cachedLocalSearchSummaryResults = searchConnectedUsersManager.getCachedHeadSearchConnectedUsers(id, this.categoryIds);
			}
			else {
				cachedLocalSearchSummaryResults = searchConnectedUsersManager.getCachedSearchConnectedUsers(id, this.categoryIds, start);
			}
			if (cachedLocalSearchSummaryResults != null) {
				LocalSearchSummaryResults localSearchSummaryResults = cachedLocalSearchSummaryResults.getLocalSearchSummaryResults();
				
				SearchSummaryResults searchSummaryResults = localSearchSummaryResults.getSearchSummaryResults();
				// A head page replaces the whole list, so old results and the scroll listener's
				// paging state are cleared first.
				if (ModelUtils.isStreamSequenceStart(localSearchSummaryResults.getStart())) {
                    mStreamAdapter.clearDataSet();
					scrollListener.reset();
				}
				if (localSearchSummaryResults != null && searchSummaryResults != null) {
					// An empty page marks the end: the last item's next pointer is set to
					// no-sequence and the scroll listener is reset, so paging stops there.
					if (searchSummaryResults.getResults().isEmpty()) {
                        ListItemWrapper last = mStreamAdapter.getAdjustedLastItem();
                        if (last != null) {
                            last.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                        }
						scrollListener.reset();
					}
					List<ListItemWrapper> items = new ArrayList<ListItemWrapper>();
					for (IEntitySummary resultSummary : searchSummaryResults.getResults()) {
						// Each item carries the page's start and previous values and a no-sequence
						// next value.
						items.add(new SearchResultItemWrapper(localSearchSummaryResults.getStart(), localSearchSummaryResults.getPrevious(), ModelUtils.STREAM_NO_SEQ, null, resultSummary));
					}
					userTaggingCallback.onUserTaggingResultsReceived(items.size());
					scrollListener.setId(query);
                    // The second argument tells updateAdapter whether this page's start comes
                    // before the current start; `start` is only advanced after the update.
                    updateAdapter(items, ModelUtils.isStreamFirstBeforeSecond(localSearchSummaryResults.getStart(), this.start), null);
                    this.start = localSearchSummaryResults.getStart();
					// A cache hit suppresses the network request below.
					fetchRemoteData = false;
				}
			}
		} catch (DatabaseException e) {
			L.e("App-Versy", "UserTaggingFragment.fetchStreamDataFromCache - an error occurred fetching from cache", e);
		}
		
        if (fetchRemoteData) {
		    // Passes scrollEvent false, so this fallback shows the downloading layout rather than
		    // the swipe spinner.
		    fetchStreamDataFromNetwork(id, start, previous, next, false);
        }
	}

	@Override
	public void fetchStreamDataFromNetwork(String id, long start, long previous, String next, boolean scrollEvent) {
		// With no connectivity, the base class's no-network handling runs and no request is made.
		if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", "UserTaggingFragment.fetchStreamDataFromNetwork - no network connection");
			handleNoNetworkConnection(scrollEvent);
		}
		else {
            try {
				// Scroll/search fetches show the swipe spinner. Other fetches show the downloading
				// layout and disable swipe until the listener or the catch block below restores
				// it.
				if (scrollEvent) {
					mSwipeRefresh.setRefreshing(true);
				}
				else {
		            mDownloadingLayout.setVisibility(View.VISIBLE);
					mSwipeRefresh.setEnabled(false);
				}
                // The listener keeps the same scrollEvent flag so it can undo exactly the progress
                // UI shown here.
                SearchConnectedUsersListener searchConnectedUsersListener = new SearchConnectedUsersListenerImpl(this, scrollEvent);
				// The head request needs no cursor; later pages pass `next`, `start` and
				// `previous` so the manager can continue from them.
				if (ModelUtils.isStreamSequenceStart(start)) {
					currentAsyncTaskId = searchConnectedUsersManager.getHeadSearchConnectedUsers(searchConnectedUsersListener, id, this.categoryIds, SEARCH_CONNECTED_USERS_MAX_RESULTS);
				}
				else {
					currentAsyncTaskId = searchConnectedUsersManager.getSearchConnectedUsers(searchConnectedUsersListener, id, this.categoryIds, next, start, previous, SEARCH_CONNECTED_USERS_MAX_RESULTS);
				}
                L.d("App-Versy", "UserTaggingFragment.fetchStreamDataFromNetwork - asyncTaskId: " + currentAsyncTaskId);
        	} catch (Exception e) {
				L.e("App-Versy", "UserTaggingFragment.fetchStreamDataFromNetwork - an error occurred fetching from network", e);
                if (scrollEvent) {
                    mSwipeRefresh.setRefreshing(false);
                }
                else {
					mDownloadingLayout.setVisibility(View.GONE);
					mSwipeRefresh.setEnabled(true);
                }
	            scrollListener.onError();
                if(isVisible()) {
                	Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
        	}
		}
	}

    /**
     * Holds the fragment through a WeakReference so a pending search does not keep a discarded
     * fragment alive; callbacks arriving after it is collected do nothing.
     */
    private static class SearchConnectedUsersListenerImpl implements SearchConnectedUsersListener {

        private final WeakReference<UserTaggingFragment> fragmentWeakRef;
        private final boolean scrollEvent;

        private SearchConnectedUsersListenerImpl(UserTaggingFragment fragmentReference, boolean scrollEvent) {
            this.fragmentWeakRef = new WeakReference<UserTaggingFragment>(fragmentReference);
            this.scrollEvent = scrollEvent;
        }

        @Override
        public void onSearchConnectedUsersUpdated(AsyncTaskId asyncTaskId, String id, List<String> categoryIds, LocalSearchSummaryResults localSearchSummaryResults) {
            L.d("App-Versy", "UserTaggingFragment.SearchConnectedUsersListenerImpl.onSearchConnectedUsersUpdated - asyncTaskId: " + asyncTaskId + ", query: " + id + ", categoryIds: " + categoryIds + ", localSearchSummaryResults: " + localSearchSummaryResults);
            UserTaggingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
				if (scrollEvent) {
					fragment.mSwipeRefresh.setRefreshing(false);
				}
				else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
				}
                if (localSearchSummaryResults != null) {
                	// The head check runs before the null check on the results, so a head response
                	// clears the list even when it carries no results.
                	if (ModelUtils.isStreamSequenceStart(localSearchSummaryResults.getStart())) {
                        fragment.mStreamAdapter.clearDataSet();
                        fragment.scrollListener.reset();
                    }
                    SearchSummaryResults searchSummaryResults = localSearchSummaryResults.getSearchSummaryResults();
                    if (searchSummaryResults != null) {
                    	if (searchSummaryResults.getResults().isEmpty()) {
                            ListItemWrapper last = fragment.mStreamAdapter.getAdjustedLastItem();
                            if (last != null) {
                                last.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                            }
                    		fragment.scrollListener.reset();
                    	}
                    	
                        List<ListItemWrapper> items = new ArrayList<ListItemWrapper>();
                        for (IEntitySummary resultSummary : searchSummaryResults.getResults()) {
                            items.add(new SearchResultItemWrapper(localSearchSummaryResults.getStart(), localSearchSummaryResults.getPrevious(), ModelUtils.STREAM_NO_SEQ, null, resultSummary));
                        }
                        // Uses the fragment's callback directly, so a listener must have been set
                        // before results arrive.
                        fragment.userTaggingCallback.onUserTaggingResultsReceived(items.size());
                        fragment.scrollListener.setId(fragment.query);
                        fragment.updateAdapter(items, ModelUtils.isStreamFirstBeforeSecond(localSearchSummaryResults.getStart(), fragment.start), null);
                        fragment.start = localSearchSummaryResults.getStart();
                    }
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "UserTaggingFragment.SearchConnectedUsersListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            UserTaggingFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
				if (scrollEvent) {
					fragment.mSwipeRefresh.setRefreshing(false);
				}
				else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
				}
				// handleServerError decides whether the error is soft; soft errors skip the
				// scroll-listener error and the snackbar.
				boolean softError = AppServerResponseUtils.handleServerError(((VersyAsyncTaskError) error), fragment.getActivity());
				if (!softError) {
		            fragment.scrollListener.onError();
		            if(fragment.isVisible()) {
		            	Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
		            }
				}
            }
        }
    }
    
    /**
     * The out animation slides to the top when the host is an Activity. Otherwise the host is cast
     * to a Fragment and its activity loads a slide to the bottom. The host is told to finish when
     * the animation ends.
     */
    public void animateOutView() {
    	Animation animation;
    	if (userTaggingCallback instanceof Activity) {
    		animation = AnimationUtils.loadAnimation((Activity) userTaggingCallback, R.anim.out_to_top);
    	} else {
    		animation = AnimationUtils.loadAnimation(((Fragment)userTaggingCallback).getActivity(), R.anim.out_to_bottom);
    	}
    	animation.setDuration(ANIMATE_VIEW_DURATION);
    	animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
		    	// Checked again at the end because the callback may have been cleared while the
		    	// animation ran.
		    	if (UserTaggingFragment.this.userTaggingCallback != null) {
		    		UserTaggingFragment.this.userTaggingCallback.onFinishRequested();
		    	}
			}
    	});
    	// If the view has not been created yet, mMainLayout is null; the resulting exception is
    	// logged and no animation or finish event follows.
    	try {
    		mMainLayout.startAnimation(animation);
    	} catch (NullPointerException e) {
    		L.e("App-Versy", "UserTaggingFragment.animateOutView - an error occurred", e);
    	}
    }
    
    /**
     * Runs a VersyHeightAnimation on the main layout with initialHeight and 0. When it ends, the
     * layout's height is set to initialHeight so it stays expanded, and the host is told the
     * entrance finished.
     */
    public void animateInView() {
    	VersyHeightAnimation animation = new VersyHeightAnimation(mMainLayout, initialHeight , 0);
    	animation.setDuration(ANIMATE_VIEW_DURATION);
    	// fillAfter keeps the animation's final state applied after it stops.
    	animation.setFillAfter(true);
    	animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The height is written straight into the existing layout params at the end of the
				// animation.
				ViewGroup.LayoutParams layoutParams = mMainLayout.getLayoutParams();
				layoutParams.height = initialHeight;
		    	if (UserTaggingFragment.this.userTaggingCallback != null) {
		    		UserTaggingFragment.this.userTaggingCallback.onTaggingAnimationInComplete();
		    	}
			}
    	});
    	try {
    		mMainLayout.startAnimation(animation);
    	} catch (NullPointerException e) {
    		L.e("App-Versy", "UserTaggingFragment.animateInView - an error occurred", e);
    	}
    }

	@Override
	public void onClick(View view) {
		if (view == mImageViewClose && userTaggingCallback != null) {
	    	Animation animation;
	    	if (userTaggingCallback instanceof Activity) {
	    		animation = AnimationUtils.loadAnimation((Activity) userTaggingCallback, R.anim.out_to_top);
	    	} else {
	    		animation = AnimationUtils.loadAnimation(((Fragment)userTaggingCallback).getActivity(), R.anim.out_to_bottom);
	    	}
	    	animation.setDuration(ANIMATE_VIEW_DURATION);
	    	animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
			    	if (UserTaggingFragment.this.userTaggingCallback != null) {
			    		UserTaggingFragment.this.userTaggingCallback.onUserCloseButtonTapped();
			    	}
				}
	    	});
	    	try {
	    		mMainLayout.startAnimation(animation);
	    	} catch (NullPointerException e) {
	    		L.e("App-Versy", "UserTaggingFragment.onClick - an error occurred", e);
	    	}
		}
	}
	
}

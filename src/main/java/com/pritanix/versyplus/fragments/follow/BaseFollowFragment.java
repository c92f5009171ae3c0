/*
 * Shared base for follow-list screens. It inflates one layout with a swipe-to-refresh list, a view
 * flipper, a search card, and the progress and no-followers layouts, and stores them in fields
 * that subclasses use. The user id is read in onCreate from the saved state or the arguments under
 * the key "arg", and it is saved back under the same key. That id is passed to the scroll
 * listener, the adapter, the navigation location and every fetch. Once the view exists, an empty
 * FollowersAdapter is installed and the first page is requested from the cache with network
 * fallback. resetFetchHeadFromServer rewinds paging to the stream head and fetches that page from
 * the network.
 */
package com.pritanix.versyplus.fragments.follow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.adapters.scrollable.FollowersAdapter;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseStreamFragment;

import java.util.ArrayList;

public abstract class BaseFollowFragment extends BaseStreamFragment {

	/**
	 * Returned by getFragmentClassIdentifier here. FollowersFragment declares its own CLASS_TAG
	 * and its own override, so this value applies only to subclasses that don't.
	 */
	public static final String CLASS_TAG = "BaseFollowFragment";
	
	/** The content view flipper. */
	protected ViewFlipper mViewFlipper;
	
	/** The layout shown when there are no followers. */
	protected RelativeLayout mNoFollowersLayout;
	
	/** The layout shown when downloading. */
	protected RelativeLayout mDownloadingLayout;
	
	/** The download progress text. */
	protected TextView mDownloadingText;
	
	/** The search for new interest CardView. */
	protected CardView mSearchCard;
	
	/** The search for new interest EditText. */
	protected EditText mInterestSearch;
	
	/** The TextView for adding a custom Category. */
	protected TextView mNewCategory;
	
	/** The user id to retrieve followers of. */
	protected String userId;
	
	/**
	 * Every id looked up here must exist in fragment_base_follow. A missing one returns null and
	 * fails on the first call made on it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_base_follow, container, false);
		
		// Setup swipe to refresh layout
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.follow_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
        mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());
        
        // Setup view flipper and content view
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        mList = (RecyclerView) view.findViewById(R.id.follow_list);
        
        mSearchCard = (CardView) view.findViewById(R.id.search);
        mInterestSearch = (EditText) view.findViewById(R.id.interest_search);
        mNewCategory = (TextView) view.findViewById(R.id.custom_category);
		
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mList.setLayoutManager(mLinearLayoutManager);

		mDownloadingLayout = (RelativeLayout) view.findViewById(R.id.download_layout_root);
		mDownloadingText = (TextView) view.findViewById(R.id.download_progress_text);
		mNoFollowersLayout = (RelativeLayout) view.findViewById(R.id.no_followers_layout);
		Button searchNoFollowersButton = (Button) view.findViewById(R.id.no_followers_button);
		// The listener reads mMainActivity only when it is clicked, so it sees the value assigned
		// further down in this method.
		searchNoFollowersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.replaceWithSearchEntitiesFragment(null, true);
			}
		});
		
		// Flag that this fragment has a menu.
		setHasOptionsMenu(true);
		
		mMainActivity = (MainActivity) getActivity();
		
		View focusView = getActivity().getCurrentFocus();
		
		// Hides the soft keyboard if some view in the activity still holds focus.
		if(focusView != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
		
		setupScrollListener();
		// userId is already set here because Fragment.onCreate runs before onCreateView.
		scrollListener.setId(userId);
		
		mInterestSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					L.i(getClass().getSimpleName(), "Edit Text has focus");
				} else {
					L.i(getClass().getSimpleName(), "Edit Text has lost focus");
				}
			}
			
		});
		
		return view;
	}
	
	/**
	 * Saved state takes priority: after a restore the arguments are not read. A missing "arg" key
	 * gives null. With no saved state and no arguments, userId keeps its earlier value.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retrieve the fragment's userId from the saved state or the arguments
		if(savedInstanceState != null) {
			userId = savedInstanceState.containsKey("arg") ? savedInstanceState.getString("arg") : null;
		} else {
			Bundle args = getArguments();
			if (args != null) {
				userId = args.containsKey("arg") ? args.getString("arg") : null;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the same "arg" key that onCreate reads, so a recreated fragment shows the same
		// user.
		outState.putString("arg", userId);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The adapter starts empty and the cache fetch below fills it. The final true lets a cache
		// miss go on to the network.
		mStreamAdapter = new FollowersAdapter(this, new ArrayList<>(), userId);
		mList.setAdapter((FollowersAdapter) mStreamAdapter);
		// Hidden at first; a non-refresh network fetch shows it again while loading.
		mDownloadingLayout.setVisibility(View.GONE);
		
		fetchStreamDataFromCache(userId, start, ModelUtils.STREAM_NO_SEQ, null, true);
	}
	
	/* (non-Javadoc)
	 * @see com.pritanix.versyplus.fragments.BaseStreamFragment#getCurrentLocation()
	 */
	@Override
	public final NavigationHelper.Location getCurrentLocation() {
		// Adds the user id to the location built by the superclass, so the location names whose
		// list this is.
		final NavigationHelper.Location location = super.getCurrentLocation();
        location.setArg(userId);
        return location;
	}
	
	@Override
	public void resetForFragmentClass(String arg) {
		// Resets the saved navigation state for this class and arg to the stream start, position
		// -1 and offset 0. These are the same defaults FollowersFragment.newInstance uses.
		NavigationHelper.getInstance().resetForFragmentClass(this.getClass(), arg, ModelUtils.STREAM_SEQ_START, -1, 0);
	}
	
	@Override
	public void resetFetchHeadFromServer(boolean isRefresh) {
		// The paging fields are reset before the navigation state and the request, so all three
		// describe the stream head. FollowersFragment's head request does not use the
		// STREAM_NO_SEQ and null passed for previous and nextState.
		start = ModelUtils.STREAM_SEQ_START;
		position = -1;
		offset = 0;
		resetForFragmentClass(userId);
		fetchStreamDataFromNetwork(userId, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ, null, isRefresh);
	}
	
	@Override
	public String getFragmentClassIdentifier() {
		return CLASS_TAG;
	}

}

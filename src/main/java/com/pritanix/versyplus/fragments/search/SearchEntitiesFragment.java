/*
 * Shows a searchable list of entity summaries in two tabs, INTERESTS_VIEW and NEW_INTERESTS_VIEW;
 * an empty or null query shows that tab's trending list instead of search results. Text typed into
 * the toolbar SearchView updates the query field and calls search(), which calls
 * fetchStreamDataFromCache. That method picks the trending or entities manager for the current
 * tab, reads a cached page, and goes to the network only when no usable cached page exists.
 * Network replies come back through two weak-reference listener classes, which fill the same
 * adapter, start field and scroll listener that the cache path uses. When no result name equals
 * the query, a create row launches CreateCommunityActivity.
 */
package com.pritanix.versyplus.fragments.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.CreateCommunityActivity;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.adapters.scrollable.SearchEntitiesAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalSearchSummaryResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.SearchResultItemWrapper;
import com.pritanix.versyplus.common.type.search.CachedLocalSearchSummaryResults;
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesListener;
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesManager;
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesManager.EntitySearchType;
import com.pritanix.versyplus.common.type.search.trending.SearchTrendingListener;
import com.pritanix.versyplus.common.type.search.trending.SearchTrendingManager;
import com.pritanix.versyplus.common.type.search.trending.SearchTrendingManager.TrendingSearchType;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.fragments.BaseStreamFragment;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.SearchSummaryResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paging state (start, position, offset), the adapter, the swipe layout and the scroll listener
 * come from BaseStreamFragment; this class reads and resets them from several places.
 */
public final class SearchEntitiesFragment extends BaseStreamFragment
	implements OnClickListener {

	/**
	 * Returned by getFragmentClassIdentifier.
	 */
	public static final String CLASS_TAG = "SearchEntitiesFragment";

	private ServiceManager serviceManager;
	private SearchTrendingManager searchTrendingManager;
	private SearchEntitiesManager searchEntitiesManager;
	/**
	 * Selects which manager search type is used and which title displayTrending shows; holds
	 * INTERESTS_VIEW or NEW_INTERESTS_VIEW.
	 */
	private int currentView;
	/**
	 * The tab used by the previous fetchStreamDataFromCache call; 0 means no fetch has run yet,
	 * and a change of tab between fetches clears the list.
	 */
	private int lastView;
	/**
	 * Current search text; null means trending. fetchStreamDataFromCache also overwrites it, so a
	 * trending fetch sets it back to null.
	 */
	private String query;
	/**
	 * Carries only the "view" key (the tab) across saved state and navigation; recreateState reads
	 * it.
	 */
	private HashMap<String, Object> properties;
	private static final int INTERESTS_VIEW = 1;
	private static final int NEW_INTERESTS_VIEW = 2;
	private LinearLayout mSearchFilterLayout;
	private TextView mTrendingTitle;
	private View mDivider;
	private SearchView mSearchView;
	private View mInterestsIndicator;
	private View mNewInterestsIndicator;
	private RelativeLayout createInterestLayout;
	private LinearLayout createButton;
	private TextView createTitle;
	private RelativeLayout mDownloadingLayout;
	
	/**
	 * Read from client config in the constructor; a non-empty query shorter than this clears the
	 * list and is not fetched.
	 */
	private int minCharsToSearch;

	/**
	 * Both limits are read from VersyApplication.instance when the class is loaded, so that
	 * instance must already exist the first time this class is touched.
	 */
	private static final int SEARCH_ENTITIES_CACHE_TIMEOUT_MILLIS = VersyApplication.instance.getResources().getInteger(R.integer.search_entities_cache_timeout_millis);
  private static final int SEARCH_ENTITIES_MAX_RESULTS = VersyApplication.instance.getResources().getInteger(R.integer.search_entities_max_results);

	/**
	 * Opens at the head of the stream, with position -1, offset 0 and no saved tab, so
	 * recreateState falls back to INTERESTS_VIEW.
	 */
	public static SearchEntitiesFragment newInstance(String query) {
		return newInstance(query, ModelUtils.STREAM_SEQ_START, -1, 0, null);
	}

	/**
	 * onCreate reads back the "arg" and "properties" entries; the properties map must be
	 * Serializable, which HashMap is.
	 */
	public static SearchEntitiesFragment newInstance(String query, long start, int position, int offset, HashMap<String, Object> properties) {
		SearchEntitiesFragment fragment = new SearchEntitiesFragment();
		Bundle bundle = new Bundle();
		bundle.putString("arg", query);
		bundle.putLong("start", start);
		bundle.putInt("position", position);
		bundle.putInt("offset", offset);
		bundle.putSerializable("properties", properties);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Managers and the minimum query length are fetched at construction, so they are in place
	 * before any lifecycle callback runs; the default tab is INTERESTS_VIEW.
	 */
	public SearchEntitiesFragment() {
		super();
		serviceManager = ServiceManager.getInstance();
		searchTrendingManager = serviceManager.getSearchTrendingManager();
		searchEntitiesManager = serviceManager.getSearchEntitiesManager();
		currentView = INTERESTS_VIEW;
		minCharsToSearch = VersyClientConfigHelper.getInstance()
				.getMinRequiredSearchCharacters();
	}

	/**
	 * Looks up and wires the views; both tab rows route clicks to this fragment's onClick, and the
	 * create row opens the create screen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
	    
		View root = inflater.inflate(R.layout.fragment_search_entities,
				container, false);
		
		mSearchFilterLayout = (LinearLayout) root.findViewById(R.id.filter_search_layout);
		
		// Pull-to-refresh uses the base class listener; a refresh reaches
		// resetFetchHeadFromServer, whose clearState becomes isRefreshCall.
		mSwipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.stream_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
		mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());

		mTrendingTitle = (TextView) root.findViewById(R.id.trending_title);
		mDivider = root.findViewById(R.id.divider);
		
		LinearLayout interestsLayout = (LinearLayout) root.findViewById(R.id.interests_layout);
		interestsLayout.setOnClickListener(this);
		mInterestsIndicator = root.findViewById(R.id.interests_indicator);
				
		LinearLayout allLayout = (LinearLayout) root.findViewById(R.id.new_interests_layout);
		allLayout.setOnClickListener(this);
		mNewInterestsIndicator = root.findViewById(R.id.new_interests_indicator);
		
		mList = (RecyclerView) root.findViewById(R.id.stream_list);
		createInterestLayout = (RelativeLayout) root.findViewById(R.id.interest_create_root_layout);
		createTitle = (TextView) root.findViewById(R.id.create_title);
		createButton = (LinearLayout) root.findViewById(R.id.linearLayout_search_create_tag_layout);
		createButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				launchCreateCommunity();
			}
		});
		// The layout manager is attached here; the adapter is attached later in onViewCreated.
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mList.setLayoutManager(mLinearLayoutManager);

		mDownloadingLayout = (RelativeLayout) root.findViewById(R.id.download_layout_root);

		setHasOptionsMenu(true);

		// The host activity must be a MainActivity, or this cast throws; later code uses it for
		// the action bar, search service, navigation and transitions.
		mMainActivity = (MainActivity) getActivity();

		// Runs only after mList and its layout manager are assigned.
		setupScrollListener();

		return root;
	}

	/**
	 * The adapter must exist before recreateState, because tab selection and the first search call
	 * clearDataSet on it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mStreamAdapter = new SearchEntitiesAdapter(this, new ArrayList<>());
		mList.setAdapter((SearchEntitiesAdapter) mStreamAdapter);
		// set initial visibility
		mDownloadingLayout.setVisibility(View.GONE);
		mMainActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		recreateState();
	}
		
	/**
	 * The menu's SearchView is configured after the view exists; the stored query is written back
	 * into it after the listeners are installed.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflate the menu and set up the SearchView.
		inflater.inflate(R.menu.menu_search, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);

		mSearchView = (SearchView) searchItem.getActionView();
		showSearchViewForNormalAndAboveScreenSize();    
		
		// Swaps the collapsed-state search icon for a black variant.
		int searchImgId = R.id.search_button;
		ImageView v = (ImageView) mSearchView.findViewById(searchImgId);
		v.setImageResource(R.drawable.ic_search_black);

		// SearchView setup
		searchViewSetup();

		// Because searchViewSetup has already installed the query listener, this text change goes
		// through onQueryTextChange, which clears the list and searches again.
		if (query != null) {
			mSearchView.setQuery(query, false);
		}

		super.onCreateOptionsMenu(menu, inflater);

	}
	
	/**
	 * The mask isolates the size bits of screenLayout; only SCREENLAYOUT_SIZE_SMALL collapses,
	 * while normal, large, xlarge and undefined sizes all take the else branch.
	 */
	private void showSearchViewForNormalAndAboveScreenSize() {
    // small screens start with the search view collapsed, larger ones expanded
      if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
      == Configuration.SCREENLAYOUT_SIZE_SMALL) {
        mSearchView.setIconified(true);
      } else {
        mSearchView.setIconified(false);
      }
	}
	
	/**
	 * Binds the SearchView to the activity's searchable configuration and installs the click, text
	 * and close listeners that drive every search.
	 */
	private void searchViewSetup() {

		SearchManager searchManager = (SearchManager) mMainActivity.getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(mMainActivity.getComponentName()));
		// Opening the search field hides the toolbar back arrow; onClose shows it again.
		mSearchView.setOnSearchClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				IToolBarListener iToolBarListener = getToolBarListener();
				if (iToolBarListener != null) {
					iToolBarListener.toggleBackArrowVisibility(false);
				}
			}
			
		});
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				L.i(getClass().getSimpleName(), query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String queryStr) {
				// The field is updated before search() so search() reads the new text. Example:
				// clearing the box gives "", so the trending title is shown, the list is cleared,
				// and search() takes its trending branch, which resets query to null.
				query = queryStr;
				if (queryStr.length() < 1) {
					displayTrending();
				}
				
				// Resets start to the stream head, so each change of text fetches the first page
				// rather than continuing the old query's paging.
				forceClearAdapter();
				search();
				return false;
			}
		});

		// Restores the back arrow, shows the title, and runs search() again with whatever query is
		// stored; start is not reset here.
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				IToolBarListener iToolBarListener = getToolBarListener();
				if (iToolBarListener != null) {
					iToolBarListener.toggleBackArrowVisibility(true);
				}
					
				displayTrending();
				search();
				return false;
			}
		});
	}
	
	/**
	 * Rebuilds the screen from the restored tab and query and then runs the first search. Example:
	 * properties {"view": 2} selects NEW_INTERESTS_VIEW, clears the list and fetches that tab;
	 * with no properties the tab is INTERESTS_VIEW. An unknown value leaves both indicators
	 * untouched.
	 */
	private void recreateState() {
		if (properties != null && properties.containsKey("view")) {
			// The value was stored as a boxed int by onSaveInstanceState or getCurrentLocation.
			currentView = (Integer) properties.get("view");
		} else {
			currentView = INTERESTS_VIEW;
		}

		scrollListener.setId(query);

		L.d("App-Versy", "SearchEntitiesFragment.recreateState - currentView: " + currentView + ", mQueryStr: " + query);
		// Only a null query shows the title here; a short non-null query is cleared by search()
		// and leaves the title as it was.
		if (query == null) {
			displayTrending();
		}
		switch(currentView) {
		case INTERESTS_VIEW:
			interestsSelected();
			break;
		case NEW_INTERESTS_VIEW:
			newInterestsSelected();
			break;
		default:
			break;
		}
		search();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			query = savedInstanceState.containsKey("arg") ? savedInstanceState.getString("arg") : null;
			properties = (HashMap<String, Object>) (savedInstanceState.containsKey("properties") ? savedInstanceState.getSerializable("properties") : null);
		} else {
			Bundle bundle = getArguments();
			if (bundle != null) {
				query = bundle.containsKey("arg") ? bundle.getString("arg") : null;
				properties = (HashMap<String, Object>) (bundle.containsKey("properties") ? bundle.getSerializable("properties") : null);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("arg", query);
		properties = new HashMap<String, Object>();
		properties.put("view", currentView);
		outState.putSerializable("properties", properties);
	}

	@Override
	public NavigationHelper.Location getCurrentLocation() {
		NavigationHelper.Location location = super.getCurrentLocation();
		location.setArg(query);
		properties = new HashMap<String, Object>();
		properties.put("view", currentView);
		location.setProperties(properties);
		return location;
	}

	@Override
	public void resetForFragmentClass(String arg) {
		NavigationHelper.getInstance().resetForFragmentClass(getClass(), arg, ModelUtils.STREAM_SEQ_START, -1, 0);
	}

	@Override
	public void resetFetchHeadFromServer(boolean clearState) {
		start = ModelUtils.STREAM_SEQ_START;
		position = -1;
		offset = 0;

		resetForFragmentClass(query);
		fetchStreamDataFromNetwork(query, ModelUtils.STREAM_SEQ_START,
				ModelUtils.STREAM_NO_SEQ, null, clearState);
	}

	@Override
	protected int getMaxResults() {
			return SEARCH_ENTITIES_MAX_RESULTS;   
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Resets start to the head, empties the list and resets the scroll listener's paging, so the
	 * next fetch begins from the first page.
	 */
	private void forceClearAdapter() {
		start = ModelUtils.STREAM_SEQ_START;
		mStreamAdapter.clearDataSet();
		scrollListener.reset();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.interests_layout:
			interestsSelected();
			search();
			break;
		case R.id.new_interests_layout:
			newInterestsSelected();
			search();
			break;
		}

	}

	/**
	 * Three outcomes, shown with minCharsToSearch = 3: "ab" clears the list and fetches nothing;
	 * "abc" hides the title and fetches results; null or "" shows the title and fetches trending
	 * with a null query. Both fetches allow a network fallback.
	 */
	private void search() {
		if (query != null && !query.equals("")) {
			if (query.length() >= minCharsToSearch) {
				hideTrending();
				// Uses the current start field; callers that need the first page reset it
				// beforehand through forceClearAdapter.
				fetchStreamDataFromCache(query, start,
						ModelUtils.STREAM_NO_SEQ, null, true);
			} else {
				forceClearAdapter();
			}
		} else {
			displayTrending();
			fetchStreamDataFromCache(null, start,
					ModelUtils.STREAM_NO_SEQ, null, true);
		}
	}

	/**
	 * The title follows the tab: NEW_INTERESTS_VIEW shows the recently created text, and any other
	 * value shows the trending text.
	 */
	private void displayTrending() {

		mDivider.setVisibility(View.VISIBLE);
		mTrendingTitle.setVisibility(View.VISIBLE);
		switch(currentView) {
		case NEW_INTERESTS_VIEW:
		  mTrendingTitle.setText(getString(R.string.recently_created));
			break;
		default:
		  mTrendingTitle.setText(getString(R.string.trending));
			break;
		}

	}

	private void hideTrending() {
		mDivider.setVisibility(View.GONE);
		mTrendingTitle.setVisibility(View.GONE);
	}

	/**
	 * Clearing here also resets start, so the search that follows fetches this tab's first page.
	 */
	private void interestsSelected() {
		currentView = INTERESTS_VIEW;
		forceClearAdapter();
		mSearchFilterLayout.setVisibility(View.VISIBLE);
		mNewInterestsIndicator.setVisibility(View.GONE);
		mInterestsIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of interestsSelected with the indicators swapped.
	 */
	private void newInterestsSelected() {
		currentView = NEW_INTERESTS_VIEW;
		forceClearAdapter();
		mSearchFilterLayout.setVisibility(View.VISIBLE);
		mNewInterestsIndicator.setVisibility(View.VISIBLE);
		mInterestsIndicator.setVisibility(View.GONE);		
	}

	/**
	 * Shows the create row only when there is a query, the tab is not NEW_INTERESTS_VIEW, and no
	 * result name equals the query ignoring case. Example: for query "Chess", results ["chess
	 * club", "CHESS"] hide the row, while ["chess club"] or no results show it titled "Chess". A
	 * trending fetch has already set query to null, so the row hides.
	 */
	private void setupCreateLayout(List<IEntitySummary> items) {
		if (query != null && currentView != NEW_INTERESTS_VIEW) {
			createTitle.setText(query);
			if (!items.isEmpty()) {
				boolean isMatch = false;
				for (IEntitySummary item : items) {
					if (item.getName().equalsIgnoreCase(query)) {
						isMatch = true;
						break;
					}
				}
				if (isMatch) {
					createInterestLayout.setVisibility(View.GONE);
					return; // bail
				}
			}
			// do display create
			createInterestLayout.setVisibility(View.VISIBLE);
		} else {
			// hide create
			createInterestLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the create screen with the query as "searchString" and "isCreateNow" set to true; the
	 * request id routes the reply to onActivityResult.
	 */
	private void launchCreateCommunity() {
		
		Intent intent = new Intent(mMainActivity, CreateCommunityActivity.class);
		Bundle extras = new Bundle();
		extras.putString("searchString", query);
		extras.putBoolean("isCreateNow", true);
		intent.putExtras(extras);
		
		startActivityForResult(intent, VersyConstants.CREATE_COMMUNITY_REQUEST_ID);
		mMainActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == VersyConstants.CREATE_COMMUNITY_REQUEST_ID && resultCode == Activity.RESULT_OK) {  
      Bundle params = data.getExtras();
      String newCommunityId = params.getString("categoryId");
      if (!TextUtils.isEmpty(newCommunityId)) {
        mMainActivity.replaceWithCategoryFragment(newCommunityId, true,
        false);
      }
    }
  }
	
	@Override
	public void fetchStreamDataFromCache(final String query, long start,
			long previous, String nextState, boolean useNetworkFallback) {
		boolean isTrending = query == null;
		
		// trending fetches are not logged as searches
		if (!VersyApplicationUtils.isDebugBuild() && !isTrending) {
			Answers.getInstance().logSearch(
					new SearchEvent()
							.putQuery(query));
		}
		
		// hack set on instance 
		this.query = query;
		
		// Keys the scroll listener to the query, so its paging state follows the query being
		// shown.
		scrollListener.setId(query);
		// clear the adapter when the view type changed since the last fetch
		if (lastView != 0) {
			if (lastView != currentView) {
				mStreamAdapter.clearDataSet();
				scrollListener.reset();
				lastView = currentView;
			}
		} else {
			lastView = currentView;
		}

		switch (currentView) {
		case INTERESTS_VIEW:
			if (isTrending) {
				fetchTrendingDataFromCache(TrendingSearchType.INTERESTS, start, previous, nextState, useNetworkFallback);				
			} else {
				fetchEntitiesDataFromCache(EntitySearchType.INTERESTS, query, start, previous, nextState, useNetworkFallback);
			}
			break;
		case NEW_INTERESTS_VIEW:
			if (isTrending) {
				fetchTrendingDataFromCache(TrendingSearchType.NEW_INTERESTS, start, previous, nextState, useNetworkFallback);				
			} else {
				fetchEntitiesDataFromCache(EntitySearchType.NEW_INTERESTS, query, start, previous, nextState, useNetworkFallback);
			}
			break;
		default:
			L.e("App-Versy", "SearchEntitiesFragment.fetchStreamDataFromCache - unsupported view type: " + currentView);
			break;
		}
	}

	@Override
	public void fetchStreamDataFromNetwork(String query, long start, long previous, String nextState,
			boolean isRefreshCall) {
		boolean isTrending = query == null;
		switch (currentView) {
		case INTERESTS_VIEW:
			if (isTrending) {
				fetchTrendingDataFromNetwork(TrendingSearchType.INTERESTS, start, previous, nextState, isRefreshCall);
			} else {
				fetchEntitiesDataFromNetwork(EntitySearchType.INTERESTS, query, start, previous, nextState, isRefreshCall);
			}
			break;
		case NEW_INTERESTS_VIEW:
			if (isTrending) {
				fetchTrendingDataFromNetwork(TrendingSearchType.NEW_INTERESTS, start, previous, nextState, isRefreshCall);				
			} else {
				fetchEntitiesDataFromNetwork(EntitySearchType.NEW_INTERESTS, query, start, previous, nextState, isRefreshCall);
			}
			break;
		default:
			L.e("App-Versy", "SearchEntitiesFragment.fetchStreamDataFromNetwork - unsupported view type: " + currentView);
			break;
		}
	}

	/**
	 * Loads the head page when start is the stream start, otherwise the cached page at start. The
	 * network is used only when fallback was requested and no usable cached page came back: a null
	 * result, a missing inner result, or a DatabaseException.
	 */
	private void fetchTrendingDataFromCache(TrendingSearchType searchType, long start,
			long previous, String nextState, boolean useNetworkFallback) {
		CachedLocalSearchSummaryResults cachedLocalSearchSummaryResults;
		boolean isFallBackToNetwork = useNetworkFallback;

		try {
			if (ModelUtils.isStreamSequenceStart(start)) {
				cachedLocalSearchSummaryResults = searchTrendingManager.getCachedHeadSearchTrending(searchType);
			} else {
				cachedLocalSearchSummaryResults = searchTrendingManager.getCachedSearchTrending(searchType, start);
			}

			if (cachedLocalSearchSummaryResults != null) {
				LocalSearchSummaryResults localSearchSummaryResults = cachedLocalSearchSummaryResults.getLocalSearchSummaryResults();
				SearchSummaryResults searchSummaryResults = localSearchSummaryResults != null ? localSearchSummaryResults.getSearchSummaryResults() : null;
				if (localSearchSummaryResults != null && searchSummaryResults != null) {
					// An empty page sets the last shown item's next sequence to STREAM_NO_SEQ and
					// resets the scroll listener.
					if (searchSummaryResults.getResults().isEmpty()){
						ListItemWrapper listItemWrapper = mStreamAdapter.getAdjustedLastItem();
						if (listItemWrapper != null) {
							listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
						}
						scrollListener.reset();
					}
					setupCreateLayout(searchSummaryResults.getResults());
					List<SearchResultItemWrapper> searchResultItemWrappers = new ArrayList<SearchResultItemWrapper>();
					SearchResultItemWrapper searchResultItemWrapper;

					// Each item is wrapped with its page's start, previous, next and nextState, so
					// later paging can continue from any item.
					for (IEntitySummary item : searchSummaryResults.getResults()) {
						searchResultItemWrapper = new SearchResultItemWrapper(localSearchSummaryResults.getStart(), localSearchSummaryResults.getPrevious(), localSearchSummaryResults.getNext(), localSearchSummaryResults.getNextState(), item);
						searchResultItemWrappers.add(searchResultItemWrapper);
					}
					// Compared against the previous start, so this has to run before the field is
					// overwritten below.
					boolean newSearch = ModelUtils.isStreamFirstBeforeSecond(localSearchSummaryResults.getStart(), this.start);

					updateAdapter(searchResultItemWrappers, newSearch, null);
					
					this.start = localSearchSummaryResults.getStart();
					isFallBackToNetwork = false; // We got back a valid result
				}
			}
		} catch (DatabaseException e) {
			L.e("App-Versy", "SearchEntitiesFragment.fetchTrendingDataFromCache - an error occurred fetching from cache", e);
		}

		if (isFallBackToNetwork) {
			// The fallback fetch is never a refresh, so the download layout is shown instead of
			// the swipe spinner.
			fetchTrendingDataFromNetwork(searchType, start, previous, nextState, false);
		}
	}

	/**
	 * Without network, the base class handles the refresh flag. Otherwise this shows a progress
	 * indicator and starts an async request, for the head page when start is the stream start or
	 * for the next page using nextState, start and previous.
	 */
	private void fetchTrendingDataFromNetwork(TrendingSearchType searchType, long start, long previous,
			String nextState, boolean isRefreshCall) {

		if (!networkConnectivityManager.isNetworkAvailable()) {
			L.w("App-Versy", "SearchEntitiesFragment.fetchTrendingDataFromNetwork - no network connection");
			handleNoNetworkConnection(isRefreshCall);

		} else {
			try {

				// show the refresh spinner or the download indicator
				if (isRefreshCall) {
					mSwipeRefresh.setRefreshing(true);
				} else {
					mDownloadingLayout.setVisibility(View.VISIBLE);
					mSwipeRefresh.setEnabled(false);
				}

				// The listener keeps isRefreshCall so its callback hides the same indicator that
				// was shown here.
				SearchTrendingListener searchTrendingListener = new SearchTrendingListenerImpl(this, isRefreshCall);
				AsyncTaskId asyncTaskId;
				if (ModelUtils.isStreamSequenceStart(start)) {
					asyncTaskId = searchTrendingManager.getHeadSearchTrending(searchTrendingListener, searchType, SEARCH_ENTITIES_MAX_RESULTS);
				} else {
					asyncTaskId = searchTrendingManager.getSearchTrending(searchTrendingListener, searchType, nextState, start, previous, SEARCH_ENTITIES_MAX_RESULTS);
				}
				L.d("App-Versy", "SearchEntitiesFragment.fetchTrendingDataFromNetwork - asyncTaskId: " + asyncTaskId);
			} catch (Exception e) {
				L.e("App-Versy", "SearchEntitiesFragment.fetchTrendingDataFromNetwork - an error occurred fetching from network", e);
				if (isRefreshCall)
					mSwipeRefresh.setRefreshing(false);
				else {
					mDownloadingLayout.setVisibility(View.GONE);
					mSwipeRefresh.setEnabled(true);
				}
				scrollListener.onError();

				if (isVisible()) {
					Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Same flow as the trending cache read, with the query added to the cache lookup and the
	 * scroll listener keyed to it.
	 */
	private void fetchEntitiesDataFromCache(EntitySearchType searchType, String query, long start,
			long previous, String nextState, boolean useNetworkFallback) {
		CachedLocalSearchSummaryResults cachedLocalSearchSummaryResults;
		boolean isFallBackToNetwork = useNetworkFallback;

		try {
			if (ModelUtils.isStreamSequenceStart(start)) {
				cachedLocalSearchSummaryResults = searchEntitiesManager.getCachedHeadSearchEntities(searchType, query);
			} else {
				cachedLocalSearchSummaryResults = searchEntitiesManager.getCachedSearchEntities(searchType, query, start);
			}

			if (cachedLocalSearchSummaryResults != null) {
				LocalSearchSummaryResults localSearchSummaryResults = cachedLocalSearchSummaryResults.getLocalSearchSummaryResults();
				SearchSummaryResults searchSummaryResults = localSearchSummaryResults != null ? localSearchSummaryResults.getSearchSummaryResults() : null;
				if (localSearchSummaryResults != null && searchSummaryResults != null) {
					if (searchSummaryResults.getResults().isEmpty()){
						ListItemWrapper listItemWrapper = mStreamAdapter.getAdjustedLastItem();
						if (listItemWrapper != null) {
							listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
						}
						scrollListener.reset();
					}
					setupCreateLayout(searchSummaryResults.getResults());
					List<SearchResultItemWrapper> searchResultItemWrappers = new ArrayList<SearchResultItemWrapper>();
					SearchResultItemWrapper searchResultItemWrapper;

					for (IEntitySummary entitySummary : searchSummaryResults.getResults()) {
						searchResultItemWrapper = new SearchResultItemWrapper(localSearchSummaryResults.getStart(), localSearchSummaryResults.getPrevious(), localSearchSummaryResults.getNext(), localSearchSummaryResults.getNextState(), entitySummary);
						searchResultItemWrappers.add(searchResultItemWrapper);
					}
					// assume new query
					scrollListener.setId(query);
					boolean newSearch = ModelUtils.isStreamFirstBeforeSecond(localSearchSummaryResults.getStart(), this.start);
					updateAdapter(searchResultItemWrappers, newSearch, null);
					this.start = localSearchSummaryResults.getStart();
					isFallBackToNetwork = false; // We got back a valid result
				}
			}
		} catch (DatabaseException e) {
			L.e("App-Versy", "SearchEntitiesFragment.fetchEntitiesDataFromCache - an error occurred fetching from cache", e);
		}

		if (isFallBackToNetwork) {
			fetchEntitiesDataFromNetwork(searchType, query, start, previous, nextState, false);
		}
	}

	/**
	 * Same flow as the trending network fetch; the listener created here records the query as it
	 * is at this moment.
	 */
	private void fetchEntitiesDataFromNetwork(EntitySearchType searchType, String query,
			long start, long previous, String nextState, boolean isRefreshCall) {
		
		if (!networkConnectivityManager.isNetworkAvailable()) {
			L.w("App-Versy", "SearchEntitiesFragment.fetchEntitiesDataFromNetwork - no network connection");
			handleNoNetworkConnection(isRefreshCall);

		} else {			
			try {

				// show the refresh spinner or the download indicator
				if (isRefreshCall) {
					mSwipeRefresh.setRefreshing(true);
				} else {
					mDownloadingLayout.setVisibility(View.VISIBLE);
					mSwipeRefresh.setEnabled(false);
				}

				SearchEntitiesListener searchEntitiesListener = new SearchEntitiesListenerImpl(this, isRefreshCall);
				AsyncTaskId asyncTaskId;
				if (ModelUtils.isStreamSequenceStart(start)) {
					asyncTaskId = searchEntitiesManager.getHeadSearchEntities(searchEntitiesListener, searchType, query, SEARCH_ENTITIES_MAX_RESULTS);
				} else {
					asyncTaskId = searchEntitiesManager.getSearchEntities(searchEntitiesListener, searchType, query, nextState, start, previous, SEARCH_ENTITIES_MAX_RESULTS);
				}
				L.d("App-Versy", "SearchEntitiesFragment.fetchEntitiesDataFromNetwork - asyncTaskId: " + asyncTaskId);
			} catch (Exception e) {
				L.e("App-Versy", "SearchEntitiesFragment.fetchEntitiesDataFromNetwork - an error occurred fetching from network", e);
				if (isRefreshCall)
					mSwipeRefresh.setRefreshing(false);
				else {
					mDownloadingLayout.setVisibility(View.GONE);
					mSwipeRefresh.setEnabled(true);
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
		return SearchEntitiesFragment.CLASS_TAG;
	}

	/**
	 * Handles trending replies. The weak reference lets a pending request finish without keeping
	 * the fragment alive; once the fragment is collected, each callback does nothing.
	 */
	private static class SearchTrendingListenerImpl
			implements SearchTrendingListener {

		private final WeakReference<SearchEntitiesFragment> fragmentWeakRef;
		private final boolean isRefreshing;

		private SearchTrendingListenerImpl(
				SearchEntitiesFragment fragment,
				boolean isRefreshing) {
			this.fragmentWeakRef = new WeakReference<SearchEntitiesFragment>(fragment);
			this.isRefreshing = isRefreshing;
		}

		@Override
		public void onSearchTrendingUpdated(
				AsyncTaskId asyncTaskId,
				TrendingSearchType trendingSearchType,
				LocalSearchSummaryResults localSearchSummaryResults) {
			L.d("App-Versy", "SearchEntitiesFragment.SearchTrendingListenerImpl.onSearchTrendingUpdated - asyncTaskId: " + asyncTaskId + ", trendingSearchType: " + trendingSearchType + ", localSearchSummaryResults: " + localSearchSummaryResults);
			SearchEntitiesFragment fragment = fragmentWeakRef.get();

			if (fragment != null) {
				// For a refresh, the old list is cleared before the new page is added, so the
				// refreshed page replaces it; unlike the entities listener, the reply is not
				// compared against the current query.
				if (isRefreshing) {
					fragment.mStreamAdapter.clearDataSet();
					fragment.scrollListener.reset();
					
					fragment.mSwipeRefresh.setRefreshing(false);
				} else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
				}

				if (localSearchSummaryResults != null) {
					SearchSummaryResults entity = localSearchSummaryResults.getSearchSummaryResults();

					if (entity != null) {

						if (entity.getResults().isEmpty()){
							ListItemWrapper listItemWrapper = fragment.mStreamAdapter.getAdjustedLastItem();
							if (listItemWrapper != null) {
								listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
							}
							fragment.scrollListener.reset();
						}
						
						fragment.setupCreateLayout(entity.getResults());
						List<SearchResultItemWrapper> searchResultItemWrappers = new ArrayList<SearchResultItemWrapper>();
						SearchResultItemWrapper searchResultItemWrapper;

						for (IEntitySummary item : entity.getResults()) {
							searchResultItemWrapper = new SearchResultItemWrapper(localSearchSummaryResults.getStart(), localSearchSummaryResults.getPrevious(), localSearchSummaryResults.getNext(), localSearchSummaryResults.getNextState(), item);
							searchResultItemWrappers.add(searchResultItemWrapper);
						}
						// Compared against the fragment's start before that start is replaced.
						boolean newSearch = ModelUtils.isStreamFirstBeforeSecond(localSearchSummaryResults.getStart(), fragment.start);

						fragment.updateAdapter(searchResultItemWrappers, newSearch, null);
						fragment.start = localSearchSummaryResults.getStart();
					}
				}
			}
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("App-Versy", "SearchEntitiesFragment.SearchTrendingListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
			SearchEntitiesFragment fragment = fragmentWeakRef.get();

			if (fragment != null) {

				if (isRefreshing) {
					fragment.mSwipeRefresh.setRefreshing(false);
				} else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
				}

				// handleServerError returns true when it dealt with the error itself; only
				// otherwise does the scroll listener get the error and the user see a snackbar.
				// The cast expects the error to be a VersyAsyncTaskError.
				if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error,
						fragment.getActivity())) {
					fragment.scrollListener.onError();
					if (fragment.isVisible()) {
						Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Handles entity search replies; replies for a query the user has since changed are dropped.
	 */
	private static class SearchEntitiesListenerImpl
			implements SearchEntitiesListener {

		private final WeakReference<SearchEntitiesFragment> fragmentWeakRef;
		private final boolean isRefreshing;
		private final String query;

		private SearchEntitiesListenerImpl(
				SearchEntitiesFragment fragment,
				boolean isRefreshing) {
			this.fragmentWeakRef = new WeakReference<SearchEntitiesFragment>(fragment);
			this.isRefreshing = isRefreshing;
			// Snapshot of the query at request time. Example: a reply for "ca" that arrives after
			// the user typed "cat" does not match and is ignored.
			this.query = fragment.query;
		}

		@Override
		public void onSearchEntitiesUpdated(
				AsyncTaskId asyncTaskId,
				EntitySearchType searchType,
				LocalSearchSummaryResults localSearchSummaryResults) {
			L.d("App-Versy", "SearchEntitiesFragment.SearchEntitiesListenerImpl.onSearchEntitiesUpdated - asyncTaskId: " + asyncTaskId + ", entitySearchType: " + searchType + ", localSearchSummaryResults: " + localSearchSummaryResults);
			SearchEntitiesFragment fragment = fragmentWeakRef.get();

			if (fragment != null) {
				// Indicators are reset before the query check, so a dropped reply still stops the
				// spinner.
				if (isRefreshing) {
					fragment.mSwipeRefresh.setRefreshing(false);
				} else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
				}

				// Results for a query other than the one now shown are dropped.
				if (localSearchSummaryResults != null && TextUtils.equals(query, fragment.query)) {

					// A head page replaces the list rather than being appended to it.
					if (ModelUtils.isStreamSequenceStart(localSearchSummaryResults.getStart())){
						fragment.mStreamAdapter.clearDataSet();
						fragment.scrollListener.reset();
					}
					SearchSummaryResults entity = localSearchSummaryResults.getSearchSummaryResults();

					if (entity != null) {
						
						if (entity.getResults().isEmpty()){
							ListItemWrapper listItemWrapper = fragment.mStreamAdapter.getAdjustedLastItem();
							if (listItemWrapper != null) {
								listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
							}
							fragment.scrollListener.reset();
						}
						
						fragment.setupCreateLayout(entity.getResults());
						List<SearchResultItemWrapper> searchResultItemWrappers = new ArrayList<SearchResultItemWrapper>();
						SearchResultItemWrapper searchResultItemWrapper;

						for (IEntitySummary item : entity.getResults()) {
							searchResultItemWrapper = new SearchResultItemWrapper(localSearchSummaryResults.getStart(), localSearchSummaryResults.getPrevious(), localSearchSummaryResults.getNext(), localSearchSummaryResults.getNextState(), item);
							searchResultItemWrappers.add(searchResultItemWrapper);
						}
						// assume new query
						fragment.scrollListener.setId(fragment.query);
						boolean newSearch = ModelUtils.isStreamFirstBeforeSecond(localSearchSummaryResults.getStart(), fragment.start);
						fragment.updateAdapter(searchResultItemWrappers, newSearch, null);
						fragment.start = localSearchSummaryResults.getStart();
					}
				}
			}
		}

		/**
		 * Same handling as the trending listener's onError, but with no query check.
		 */
		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("App-Versy", "SearchEntitiesFragment.SearchEntitiesListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
			SearchEntitiesFragment fragment = fragmentWeakRef.get();

			if (fragment != null) {
				if (isRefreshing) {
					fragment.mSwipeRefresh.setRefreshing(false);
				} else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
					fragment.mSwipeRefresh.setEnabled(true);
				}

				if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error,
						fragment.getActivity())) {
					fragment.scrollListener.onError();
					if (fragment.isVisible()) {
						Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}

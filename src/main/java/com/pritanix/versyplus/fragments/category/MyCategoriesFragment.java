/*
 * Shows the user's categories (interests) in a reorderable list. The list loads from the user
 * category cache and falls back to the network only when the cache returns nothing, and
 * swipe-to-refresh always reloads from the server. A search box drives a text watcher that cancels
 * the previous lookup, reuses earlier results for an identical query, and otherwise starts a
 * category search whose results fill a suggested-tag view. Tapping a tag moves it between the
 * suggested and selected views, within configured minimum and maximum counts. The done item saves
 * the selected tag names as category bookmarks, re-reads them and reloads the list; async
 * callbacks hold the fragment only weakly.
 */
package com.pritanix.versyplus.fragments.category;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.adapters.reoder.MyCategoriesAdapter;
import com.pritanix.versyplus.adapters.reoder.helper.OnStartDragListener;
import com.pritanix.versyplus.adapters.reoder.helper.SimpleItemTouchHelperCallback;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupManager;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.custom.NavigationRecyclerOnScrollListener;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.fragments.NavigationFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.tag.OnTagClickListener;
import com.pritanix.versyplus.tag.Tag;
import com.pritanix.versyplus.tag.TagHelper;
import com.pritanix.versyplus.tag.TagView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IDefaultCategory;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IUserCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own drag-start listener: the adapter calls onStartDrag, which hands the view holder
 * to the ItemTouchHelper built in onViewCreated.
 */
public final class MyCategoriesFragment extends BaseNavigationListFragment implements NavigationFragment, OnStartDragListener {

	public static final String CLASS_TAG = "MyCategoriesFragment";

    /**
     * Singletons are fetched once, when the fragment object is constructed, and reused by every
     * request it starts.
     */
    private NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();

    private ServiceManager serviceManager = ServiceManager.getInstance();
    private CategoryLookupManager categoryLookupManager = serviceManager.getCategoryLookupManager();
    private UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();
	private BookmarkManager bookmarkManager = serviceManager.getBookmarkManager();

	private RelativeLayout mDownloadingLayout;
    private MyCategoriesAdapter mAdapter;
	private EditText mInterestSearch;
	private ViewFlipper mViewFlipper;
    /**
     * Static so the static bookmark listener can reach it without a fragment reference; it is
     * reassigned each time the options menu is prepared.
     */
    private static MenuItem mDone;
	/**
	 * Id of the latest category search; search callbacks carrying any other id are ignored, so
	 * only the newest query updates the suggestions.
	 */
	private AsyncTaskId currentAsyncTaskId;
    private NavigationRecyclerOnScrollListener mScrollListener;
	private ItemTouchHelper mItemTouchHelper;
	/**
	 * Y of the finger within the drag handle at ACTION_DOWN; ACTION_MOVE compares against it to
	 * tell an upward drag from a downward one.
	 */
	private float dragYCoordinate = 0;
	private RelativeLayout mExpandLayout;
	private ScrollView mSelectedTagViewScroll;
	private ScrollView mSuggestedTagViewScroll;
	private TagView mSelectedTagView;
	private TagView mSuggestedTagView;
	private LinearLayout mNoCategoryFoundLayout;
	/**
	 * Raw screen Y at touch-down minus the selected scroll view's height, so raw Y minus this
	 * value gives a height that keeps the handle under the finger.
	 */
	private float mSelectedTagsOffset;
	private List<IUserCategory> mIUserCategories;
	private List<ICategory> mCachedFirstUseCategories;
	private TextWatcherImpl mSearchTextWatcher;

    /**
     * A position of -1 means no scroll restore is pending; offset is the pixel offset applied with
     * it.
     */
    private int position = -1;
    private int offset = 0;
	private TagHelper mTagHelper = new TagHelper();
    /**
     * Keyed by the exact query text, so "News" and "news " are separate entries; it lives as long
     * as this fragment instance.
     */
    private Map<String, List<ICategory>> searchResultsCache = new HashMap<String, List<ICategory>>();
	/**
	 * Both limits are read once from the client config when the fragment is constructed.
	 */
	private int mMaxInterests = VersyClientConfigHelper.getInstance().getMaxNumberOfCategories();
	private int mMinInterests = VersyClientConfigHelper.getInstance().getMinNumberOfCategories();


    /**
     * -1 and 0 mean the list opens at the top with no restore pending.
     */
    public static MyCategoriesFragment newInstance() {
		return newInstance(-1, 0);
	}

    public static MyCategoriesFragment newInstance(int position, int offset) {
        MyCategoriesFragment fragment = new MyCategoriesFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("offset", offset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over arguments; a missing position keeps the -1 default and a missing
		// offset becomes 0.
		if (savedInstanceState != null) {
            position = savedInstanceState.containsKey("position") ? savedInstanceState.getInt("position") : position;
            offset = savedInstanceState.containsKey("offset") ? savedInstanceState.getInt("offset") : 0;
		} else {
            Bundle args = getArguments();
            if (args != null) {
                position = args.containsKey("position") ? args.getInt("position") : position;
                offset = args.containsKey("offset") ? args.getInt("offset") : 0;
            }
        }
        L.i("App-Versy", "MyCategoriesFragment.onCreate - position: " + position);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_categories, container, false);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.follow_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
        mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());

		mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);

		mList = (RecyclerView) view.findViewById(R.id.follow_list);

		mInterestSearch = (EditText) view.findViewById(R.id.interest_search);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);

		mDownloadingLayout = (RelativeLayout) view.findViewById(R.id.download_layout_root);

		setHasOptionsMenu(true);

        mMainActivity = (MainActivity) getActivity();

        // Hides any soft keyboard left open by the previous screen before this one is shown.
        View focusView = getActivity().getCurrentFocus();
		if (focusView != null) {
			// hide the soft keyboard
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}

		// The focus listener only logs focus changes and alters no state.
		mInterestSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					L.i(getClass().getSimpleName(), "Edit Text has focus");

				} else {
					L.i(getClass().getSimpleName(), "Edit Text has lost focus");
				}
			}
		});

        mScrollListener = new NavigationRecyclerOnScrollListener(mLinearLayoutManager);
        mList.addOnScrollListener(mScrollListener);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter starts empty and is filled later by the cache or network fetch.
        mAdapter = new MyCategoriesAdapter(this, new ArrayList<IUserCategory>(), this);
		setHasOptionsMenu(true);
		mList.setAdapter(mAdapter);
		mDownloadingLayout.setVisibility(View.GONE);
		mSearchTextWatcher = new TextWatcherImpl(this);
		mInterestSearch.addTextChangedListener(mSearchTextWatcher);
		IToolBarListener toolBarListener = getToolBarListener();
		if (toolBarListener != null) {
			toolBarListener.setToolBarTitle(getString(R.string.interests));
		}
		mExpandLayout = (RelativeLayout) view.findViewById(R.id.hide_reveal_layout);
		mSuggestedTagViewScroll = (ScrollView) view.findViewById(R.id.scrollView_suggested_tags_select_community);
		mSelectedTagViewScroll = (ScrollView) view.findViewById(R.id.scrollView_selected_tags);
		// The expand layout acts as a drag handle that resizes the selected-tags scroll view.
		mExpandLayout.setOnTouchListener(selectedTagsTouchListener);

		mSuggestedTagView = (TagView) view.findViewById(R.id.suggested_tags);
		mSuggestedTagView.setOnTagClickListener(suggestedVersyTagClickListener);

		mSelectedTagView = (TagView) view.findViewById(R.id.selected_tags);
		mSelectedTagView.setOnTagClickListener(selectedVersyTagClickListener);
		mNoCategoryFoundLayout = (LinearLayout) view.findViewById(R.id.linearLayout_no_community);
		// Touching the search box asks the main activity to show the search entities screen;
		// returning false lets the EditText still handle the touch.
		mInterestSearch.setOnTouchListener(interestsSearchClickListener);
		// First-use categories from the cache are the fallback suggestions when no search is
		// active; on a database error the field stays null and the error is only logged.
		try {
			mCachedFirstUseCategories = categoryLookupManager.getCachedFirstUseCategories();
			mTagHelper.setCachedFirstUseCategories(mCachedFirstUseCategories);
		} catch (DatabaseException e) {
			L.e("App-Versy", "MyCategoriesFragment.onViewCreated - an error occurred fetching first use categories from cache", e);
		}

		// Drag and swipe gestures on the list are routed to the adapter through this callback.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(mList);

		// Passing true lets the network fetch run when the cache has no categories.
		fetchStreamDataFromCache(true);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The listener is created in onCreateView, so nothing is saved if the view was never
        // built.
        if (mScrollListener != null) {
            outState.putInt("position", mScrollListener.getFirstVisibleItemPosition());
            outState.putInt("offset", mScrollListener.getOffsetY());
        }
    }

    /**
     * Reports the first visible item and its pixel offset so navigation can later reopen this
     * screen at the same place.
     */
    @Override
    public NavigationHelper.Location getCurrentLocation() {
        NavigationHelper.Location location = new NavigationHelper.Location(getClass());
        location.setPosition(mScrollListener.getFirstVisibleItemPosition());
        location.setOffset(mScrollListener.getOffsetY());
        L.i("App-Versy", "MyCategoriesFragment.getCurrentLocation - location: " + location);
        return location;
    }

    /**
     * Applies a pending restore once, then clears it so later reloads do not jump back; e.g.
     * position 5 and offset 30 scroll item 5 to 30 px, after which position returns to -1.
     */
    private void updateScollPosition() {
        if (position > -1) {
            mLinearLayoutManager.scrollToPositionWithOffset(position, offset);
            resetScrollPosition();
        }
    }
    private void resetScrollPosition(){
        position = -1;
        offset = 0;
    }

    @Override
    public void resetForFragmentClass(String fragmentClassName) {
        // Ignores its argument and always resets the stored navigation entry for this class to
        // position -1, offset 0.
        NavigationHelper.getInstance().resetForFragmentClass(getClass(), -1, 0);
    }

	/**
	 * Clears both the local and the navigation-stored positions before fetching, so the reloaded
	 * list starts at the top.
	 */
	@Override
	public void resetFetchHeadFromServer(boolean isRefresh) {
		position = -1;
		offset = 0;
		resetForFragmentClass(null);
		fetchStreamDataFromNetwork(isRefresh);
	}

	private SwipeRefreshLayout.OnRefreshListener getSwipeRefreshLayoutListener() {
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				resetFetchHeadFromServer(true);
			}
		};
	}

    /**
     * During a swipe refresh it only stops the spinner; otherwise it shows a snackbar when
     * visible, or a toast when attached but hidden.
     */
    private final void handleNoNetworkConnection(boolean isRefreshing) {
        if (isRefreshing) {
            mSwipeRefresh.setRefreshing(false);

        } else if (isVisible()) {
            displayNoNetworkSnackBar(getView());

        } else if (isAdded()) {
            displayNoNetworkToast(getView());
        }
    }

    @Override
    public final RecyclerView.Adapter getListAdapter() {
        return mAdapter;
    }

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
    public void onPrepareOptionsMenu(Menu menu) {
		// The done item is looked up again on every menu preparation, replacing the static
		// reference.
		mDone = menu.findItem(R.id.action_done);
		toggleSearchIconVisibility(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				L.d("App-Versy", "MyCategoriesFragment.onOptionsItemSelected - home pressed");
				break;
			// Returns false straight away, so the superclass never sees the search badge
			// selection.
			case R.id.search_badge:
				L.d("App-Versy", "MyCategoriesFragment.onOptionsItemSelected - search");
				return handled;
			case R.id.action_done:

                // Disabled while the request runs to prevent a second submission; the failure
                // paths enable it again.
                mDone.setEnabled(false);
                try {
                    L.d("App-Versy", "MyCategoriesFragment.onOptionsItemSelected - setting category bookmarks: " +
                            mSelectedTagView.getTagNameList());

                    // A full-screen overlay blocks the screen while the bookmarks are saved.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
					mDownloadingLayout.setLayoutParams(params);
                    mDownloadingLayout.setVisibility(View.VISIBLE);

                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // The selected tag names are sent as the new category bookmarks; the result
                    // continues in ReplaceCategoryBookmarksListenerImpl.
                    AsyncTaskId asyncTaskId = bookmarkManager.setCategoryBookmarks(new ReplaceCategoryBookmarksListenerImpl(this),
                            mSelectedTagView.getTagNameList());

                    L.d("App-Versy", "MyCategoriesFragment.onOptionsItemSelected - asyncTaskId: " + asyncTaskId);

                } catch (Exception e) {
                    L.e("App-Versy", "MyCategoriesFragment.onOptionsItemSelected - exception", e);
                    mDownloadingLayout.setVisibility(View.GONE);
                    mDone.setEnabled(true);
                    Snackbar.make(getView(), getString(R.string.adding_interests_bookmarks_failed), Snackbar.LENGTH_SHORT).show();
                }
                break;

			default:
				break;
		}
		// Every item except the search badge, including done, is also passed to the superclass.
		handled = super.onOptionsItemSelected(item);
		return handled;
	}

    private ViewFlipper getViewFlipper() {
        return mViewFlipper;
    }

    private MenuItem getMenuItemDone() {
        return mDone;
    }

	/**
	 * A null cache result means nothing is cached, so the network fetch runs when
	 * useNetworkFallback is true. A non-null list, even an empty one, fills the adapter and
	 * suppresses the network call, and a cache exception also falls back to the network.
	 */
	public void fetchStreamDataFromCache(boolean useNetworkFallback) {

		boolean fetchFromNetwork = useNetworkFallback;
		try {

			mIUserCategories = userCategoryManager.getCachedCurrentUserCategories();
			if (mIUserCategories != null) {
				mAdapter.clearDataSet();
				mAdapter.addToDataSet(mIUserCategories);
                updateScollPosition();
                fetchFromNetwork = false;
			}

		} catch (Exception e) {
			L.e("App-Versy", "MyCategoriesFragment.fetchStreamDataFromCache - an error occurred fetching from cache", e);
		}

		if (fetchFromNetwork) {
			fetchStreamDataFromNetwork(false);
		}
	}

	public void fetchStreamDataFromNetwork(boolean isRefreshing) {

        // Without a network no request is started, and only the indicators and messages are
        // updated.
        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", "MyCategoriesFragment.fetchStreamDataFromNetwork - no network connection");
            handleNoNetworkConnection(isRefreshing);

        } else {

            try {
                if (isRefreshing) {
                    mSwipeRefresh.setRefreshing(true);
                } else {
                    // Display download layout, which signals to the user that something is going on
                    // and disable the swipe refresh layout from allowing user interaction
                    RelativeLayout.LayoutParams params;
                    // With an empty list the overlay covers the screen on a gray background; with
                    // items it is a small centered progress box.
                    if (mAdapter.getItemCount() == 0) {
                        // The list is not populated, make layout fullscreen & gray color
                        params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                    } else {
                        // The list is populated, show a small centered progress layout
                        params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                    }


					mDownloadingLayout.setLayoutParams(params);
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    // Swipe refresh is disabled while the overlay shows; the listener callbacks or
                    // the catch below enable it again.
                    mSwipeRefresh.setEnabled(false);
                }



				// The listener remembers isRefreshing so its callbacks clear the same indicator
				// that was shown here.
				UserCategoryListener userCategoryListener = new RefreshUserCategoryListenerImpl(this, isRefreshing);

				AsyncTaskId asyncTaskId = userCategoryManager.getCurrentUserCategories(userCategoryListener, false);
				L.d("App-Versy", "MyCategoriesFragment.fetchStreamDataFromNetwork - asyncTaskId: " + asyncTaskId);

			} catch (Exception e) {
				L.e("App-Versy", "MyCategoriesFragment.fetchStreamDataFromNetwork - an error occurred fetching from network", e);

				if (isRefreshing) {
					mSwipeRefresh.setRefreshing(false);
				} else {
					mDownloadingLayout.setVisibility(View.GONE);
					mSwipeRefresh.setEnabled(true);
				}
                // Dropping the pending restore keeps a failed load from leaving a stale position
                // for a later one.
                resetScrollPosition();

                if (isVisible()) {
					Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Holds the fragment through a weak reference so a pending request does not keep it alive;
	 * callbacks that arrive after it is collected do nothing.
	 */
	private static class RefreshUserCategoryListenerImpl implements UserCategoryListener {

		private final WeakReference<MyCategoriesFragment> fragmentWeakRef;
        private final boolean isRefreshing;

		private RefreshUserCategoryListenerImpl(MyCategoriesFragment fragment, boolean isRefreshing) {
			fragmentWeakRef = new WeakReference<MyCategoriesFragment>(fragment);
            this.isRefreshing = isRefreshing;
		}

		@Override
		public void onUserCategoriesUpdated(AsyncTaskId asyncTaskId, List<IUserCategory> userCategories) {
            L.d("App-Versy", "MyCategoriesFragment.RefreshUserCategoryListenerImpl.onUserCategoriesUpdated - asyncTaskId: " + asyncTaskId);

			MyCategoriesFragment fragment = fragmentWeakRef.get();
			if (fragment != null) {
				// Shows the toolbar search and bell icons again once the categories have arrived.
				fragment.toggleSearchIconVisibility(true);
                if (isRefreshing) {
					fragment.mSwipeRefresh.setRefreshing(false);
                } else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                }

                // A null result leaves the current list unchanged; otherwise the adapter is
                // replaced and any pending scroll restore is applied.
                if (userCategories != null) {
					fragment.mIUserCategories = userCategories;
                    fragment.mAdapter.clearDataSet();
                    fragment.mAdapter.addToDataSet(userCategories);
                    fragment.updateScollPosition();
                }
			}
		}

		@Override
		public void onUserCategoriesAdded(AsyncTaskId asyncTaskId) {
			// nothing to do
		}

		@Override
		public void onAcceptCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean success) {
			// nothing to do
		}

		@Override
		public void onRejectCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean success) {
			// nothing to do
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("App-Versy", "MyCategoriesFragment.RefreshUserCategoryListenerImpl.onError - asyncTaskId: "
					+ asyncTaskId + ", error: " + error);

			MyCategoriesFragment fragment = fragmentWeakRef.get();
			if (fragment != null) {
                if (isRefreshing) {
					fragment.mSwipeRefresh.setRefreshing(false);
                } else {
					fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                }

                // The error must be a VersyAsyncTaskError, since the cast throws
                // ClassCastException for any other AsyncTaskError type.
                boolean handled = AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity());
				// The snackbar appears only when the shared server-error handler did not handle
				// the error itself.
				if (!handled) {
                    fragment.resetScrollPosition();
                    if (fragment.isVisible()) {
						Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Negative heights are clamped to 0, so a height of -40 becomes 0 before it is applied.
	 */
	private void setScrollViewHeight(int newScrollViewHeight, ScrollView scrollView) {
		newScrollViewHeight = Math.max(0, newScrollViewHeight);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		if (newScrollViewHeight >= 0) {
			params.height = newScrollViewHeight;
		}
		scrollView.setLayoutParams(params);
	}

	private View.OnTouchListener interestsSearchClickListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mMainActivity.replaceWithSearchEntitiesFragment(null, true);
			return false;
		}
	};

	/**
	 * Moves a suggested tag into the selected view while fewer than the maximum are selected; e.g.
	 * with a maximum of 10, the 9-selected case adds the tag and clears the search, and the
	 * 10-selected case shows the limit snackbar.
	 */
	private OnTagClickListener suggestedVersyTagClickListener = new OnTagClickListener() {
		@Override
		public void onTagClick(Tag tag, int position) {

			if (mSelectedTagView.getTagViewCount() < mMaxInterests) {
				mTagHelper.suggestedTagClicked(mSelectedTagView, mSuggestedTagView, tag);
				if (mInterestSearch.getText().toString().length() > 0) {
					// Clearing the text fires the search watcher with an empty query, which
					// restores the default suggestions.
					mInterestSearch.setText("");
				}
			} else if (mSelectedTagView.getTagViewCount() >= mMaxInterests) {
				Snackbar.make(mSelectedTagView,
						getString(R.string.categories_max_follow_limit_detailed, String.valueOf(mMaxInterests)), Snackbar.LENGTH_LONG).show();

			}
			L.i(getClass().getSimpleName(), "SELECTED TAG LIST SIZE: " + String.valueOf(mSelectedTagView.getTagViewCount()));

		}
	};

	/**
	 * Removes a selected tag only while more than the minimum remain; e.g. with a minimum of 3,
	 * tapping when exactly 3 are selected shows the limit snackbar.
	 */
	private OnTagClickListener selectedVersyTagClickListener = new OnTagClickListener() {
		@Override
		public void onTagClick(Tag tag, int position) {

			if (mSelectedTagView.getTagViewCount() > mMinInterests) {
				mTagHelper.selectedTagClicked(mSelectedTagView, mSuggestedTagView, tag);
			} else {
				Snackbar.make(mSelectedTagView,
						getString(R.string.categories_min_follow_limit_detailed, String.valueOf(mMinInterests)), Snackbar.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Resizes the selected-tags scroll view as the handle is dragged, and only while at least one
	 * tag is selected. Returning true consumes every event so the handle keeps receiving
	 * ACTION_MOVE.
	 */
	private View.OnTouchListener selectedTagsTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					dragYCoordinate = event.getY();
					int selectedHeight = mSelectedTagViewScroll.getHeight();
					// E.g. raw Y 800 and height 300 give an offset of 500, so the finger later at
					// raw Y 850 yields a height of 350.
					mSelectedTagsOffset = event.getRawY() - selectedHeight;
					break;

				case MotionEvent.ACTION_MOVE:
					float deltaY = event.getY() - dragYCoordinate;
					int selectedScrollViewHeight = mSelectedTagViewScroll.getHeight();
					int selectedTagsRowHeight = mSelectedTagView.getRowHeight();
					int suggestedTagsRowHeight = mSuggestedTagView.getRowHeight();
					if (mSelectedTagView.getTagViewCount() > 0) {
						// Dragging up shrinks the view, but never below one selected-tag row and
						// only while it is taller than that row.
						if (selectedScrollViewHeight > selectedTagsRowHeight && deltaY < 0) {
							int newHeight = Math.max((int) event.getRawY() - (int) mSelectedTagsOffset, selectedTagsRowHeight);
							setScrollViewHeight(newHeight, mSelectedTagViewScroll);
						} else if (deltaY > 0) {
							ViewGroup parent = (ViewGroup) mSelectedTagViewScroll.getParent();
							// Dragging down grows the view up to the parent height minus the
							// handle and one suggested-tag row; e.g. parent 1200, handle 60 and
							// row 90 cap it at 1050.
							int newHeight = Math.min((int) event.getRawY() - (int) mSelectedTagsOffset, parent.getHeight() - v.getHeight()
									- suggestedTagsRowHeight);
							setScrollViewHeight(newHeight, mSelectedTagViewScroll);
						}
					}
					break;
			}
			return true;
		}

	};

	/**
	 * Turns each text change into a suggestions update from a short-query rule, the results cache
	 * or a new category search.
	 */
	private static class TextWatcherImpl implements TextWatcher {

		private final WeakReference<MyCategoriesFragment> fragmentWeakRef;
		/**
		 * The minimum query length is read from the client config once for each watcher.
		 */
		private int minCharsToSearch = VersyClientConfigHelper.getInstance().getMinRequiredSearchCharacters();

		private TextWatcherImpl(MyCategoriesFragment fragment) {
			fragmentWeakRef = new WeakReference<MyCategoriesFragment>(fragment);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			try {
				final MyCategoriesFragment fragment = fragmentWeakRef.get();
				if (fragment != null) {
					// Any search still in flight is cancelled before the new text is handled.
					if (fragment.currentAsyncTaskId != null) {
						fragment.categoryLookupManager.cancelSearchCategories();
					}
					final String query = s.toString();
					if (query.equals("")) {
						fragment.handleSearchResultCategories(query, null);
					}
					// A query shorter than the minimum starts no search: empty text passes null
					// and any other text passes an empty list.
					if (query == null || query.length() < minCharsToSearch) {
						if (query.equals("")) {
							fragment.handleSearchResultCategories(query, null);
						} else {
							fragment.handleSearchResultCategories(query, new ArrayList<ICategory>());
						}
						L.d("App-Versy", "MyCategoriesFragment.TextWatcher.onTextChanged - ignore too short, query: " + query);

					} else {
						// A query already answered is served from the map with no network call.
						if (fragment.searchResultsCache.containsKey(query)) {
							L.d("App-Versy", "MyCategoriesFragment.TextWatcher.onTextChanged - retrieved from cache, query: " + query);
							fragment.handleSearchResultCategories(query, fragment.searchResultsCache.get(query));

						} else {
							L.d("App-Versy", "MyCategoriesFragment.TextWatcher.onTextChanged - new search using query: " + query);
							CategoryLookupListener categoryLookupListener = new CategoryLookupListener() {

								@Override
								public void onFirstUseCategoriesUpdated(AsyncTaskId asyncTaskId, List<ICategory> firstUseCategories, List<String> selectedIds) {
									// nothing to do
								}

								@Override
								public void onCategorySearchResults(AsyncTaskId asyncTaskId, String query, List<ICategory> resultCategories) {

									// only handle the most recent search results
									if (!fragment.currentAsyncTaskId.equals(asyncTaskId)) {

										// Results for an older query are logged and dropped, since
										// the user has typed something newer.
										L.i("App-Versy", "MyCategoriesFragment.TextWatcher.onTextChanged.onCategorySearchResults - ignore, not most " +
												"recent search, currentAsyncTaskId: " + fragment.currentAsyncTaskId +
												", asyncTaskId: " + asyncTaskId + ", query: " + query);

									} else {
										L.i("App-Versy", "MyCategoriesFragment.TextWatcher.onTextChanged.onCategorySearchResults - latest " +
												"search results, asyncTaskId: " + asyncTaskId + ", query: " + query +", resultCategories: "+resultCategories);
										// Results are stored under the query echoed back by the
										// callback, then shown.
										fragment.searchResultsCache.put(query, resultCategories);
										fragment.handleSearchResultCategories(query, resultCategories);
										// The search is reported to Answers analytics only in
										// non-debug builds.
										if (!VersyApplicationUtils.isDebugBuild()) {
											Answers.getInstance().logSearch(new SearchEvent().putQuery(query));
										}
									}
								}

								@Override
								public void onDefaultCategoriesUpdated(AsyncTaskId asyncTaskId, List<IDefaultCategory> defaultCategories) {
									// nothing to do
								}

								@Override
								public void onContentCategoriesUpdated(AsyncTaskId asyncTaskId, List<ICategory> content) {
									// nothing to do
								}

								@Override
								public void onCategoryExists(AsyncTaskId asyncTaskId, String categoryName, String categoryId, boolean exists) {
									// nothing to do
								}

								@Override
								public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
									L.e("App-Versy", "MyCategoriesFragment.TextWatcher.onTextChanged.onError - asyncTaskId: " + asyncTaskId + ", error: "
											+ error);

									// The fragment is re-read from the weak reference so the error
									// handler gets its current activity.
									MyCategoriesFragment fragment = fragmentWeakRef.get();
									if (fragment != null) {
										AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity());
									}
								}
							};
							// Asks for at most 10 results and stores the returned id so
							// onCategorySearchResults can recognise the newest search.
							fragment.currentAsyncTaskId = fragment.categoryLookupManager.searchCategories(categoryLookupListener, false, query, 10);
						}
					}
				}
			} catch (Exception e) {
				L.e("App-Versy", "MyCategoriesFragment.TextWatcher.onTextChanged - exception", e);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * A query longer than one character shows the no-results layout when the suggested view ends
	 * up empty. Shorter queries hide it, and when both tag views are empty the cached first-use
	 * categories are restored as suggestions; e.g. "a" counts as no query.
	 */
	private void handleSearchResultCategories(String query, List<ICategory> resultCategories) {
		mTagHelper.populateSuggestedTagViewWithICategory(mSuggestedTagView, mSelectedTagView, resultCategories);

		if ((query != null && query.length() > 1)) {
			if (mSuggestedTagView.getTagNameList().size() == 0) {
				mNoCategoryFoundLayout.setVisibility(View.VISIBLE);
			} else {
				mNoCategoryFoundLayout.setVisibility(View.GONE);
			}
		} else {
			if (mSuggestedTagView.getTagNameList().size() == 0 && mSelectedTagView.getTagNameList().size() == 0) {
				mTagHelper.setCachedFirstUseCategories(mCachedFirstUseCategories);
			}
			mNoCategoryFoundLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Saving runs in two steps on one listener: the set call completes in onCategoryBookmarksSet,
	 * which then fetches the bookmarks and completes in onCategoryBookmarksUpdated.
	 */
	private static class ReplaceCategoryBookmarksListenerImpl implements BookmarkListener {

		private final WeakReference<MyCategoriesFragment> fragmentWeakRef;

		private ReplaceCategoryBookmarksListenerImpl(MyCategoriesFragment fragment) {
			fragmentWeakRef = new WeakReference<MyCategoriesFragment>(fragment);
		}

		@Override
		public void onCategoryBookmarksSet(AsyncTaskId asyncTaskId) {
			L.i("App-Versy", "MyCategoriesFragment.ReplaceCategoryBookmarksListenerImpl.onCategoryBookmarksSet - asyncTaskId: " + asyncTaskId);

			MyCategoriesFragment fragment = fragmentWeakRef.get();
			if (fragment != null) {
				// fetch the updated category bookmark list
				try {
					// Passing this sends the fetched bookmarks back to onCategoryBookmarksUpdated
					// on this same listener.
					AsyncTaskId newAsyncTaskId = fragment.bookmarkManager.getCategoryBookmarks(this);
					L.d("App-Versy", "MyCategoriesFragment.ReplaceCategoryBookmarksListenerImpl.onCategoryBookmarksSet - " +
							"newAsyncTaskId: " + newAsyncTaskId);

				} catch (Exception e) {
					L.e("App-Versy", "MyCategoriesFragment.ReplaceCategoryBookmarksListenerImpl.onCategoryBookmarksSet - " +
							"exception", e);

					fragment.mDownloadingLayout.setVisibility(View.GONE);
					// The static done item is reached directly because this nested class has no
					// fragment instance of its own.
					mDone.setEnabled(true);
					if (fragment.isVisible()) {
						Snackbar.make(fragment.getView(), fragment.getString(R.string.adding_interests_bookmarks_failed), Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onCategoryBookmarksUpdated(AsyncTaskId asyncTaskId, List<IFeedBookmark> categoryBookmarks) {
			L.i("App-Versy", "MyCategoriesFragment.ReplaceCategoryBookmarksListenerImpl.onCategoryBookmarksUpdated - asyncTaskId: " + asyncTaskId);

			MyCategoriesFragment fragment = fragmentWeakRef.get();
			if (fragment != null) {
				// On success the overlay and done item are hidden, the search is cleared, the
				// flipper returns to the list page and the list reloads from the server with the
				// swipe spinner.
				fragment.mDownloadingLayout.setVisibility(View.GONE);
				mDone.setVisible(false);
				fragment.mInterestSearch.setText("");
				fragment.mInterestSearch.clearFocus();
				fragment.mViewFlipper.showPrevious();
				fragment.resetFetchHeadFromServer(true);
			}
		}

		@Override
		public void onCategoryBookmarkAdded(AsyncTaskId asyncTaskId, IFeedBookmark categoryBookmark) {
			// nothing to do
		}

		@Override
		public void onCategoryBookmarkDeleted(AsyncTaskId asyncTaskId, String categoryName, boolean success) {
			// nothing to do
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("App-Versy", "MyCategoriesFragment.ReplaceCategoryListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);

			MyCategoriesFragment fragment = fragmentWeakRef.get();
			if (fragment != null) {
				// The overlay is hidden and done re-enabled so the user can retry; the snackbar
				// appears only when the shared handler did not handle the error.
				fragment.mDownloadingLayout.setVisibility(View.GONE);
				mDone.setEnabled(true);

				boolean handled = AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity());
				if (!handled) {
					if (fragment.isVisible()) {
						Snackbar.make(fragment.getView(), fragment.getString(R.string.adding_interests_bookmarks_failed), Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * A missing toolbar listener makes this a no-op.
	 */
	private void toggleSearchIconVisibility(boolean visible) {
		IToolBarListener toolBarListener = getToolBarListener();
		if (toolBarListener != null) {
			toolBarListener.toggleSearchIconPlusBellVisibility(visible);
		}
	}

	@Override
	public boolean handledBackPress() {
		// A displayed child above 0 means the flipper is past its first page, so Back returns to
		// it, hides done and restores the icons instead of leaving the screen.
		if (getViewFlipper().getDisplayedChild() > 0) {
			getViewFlipper().showPrevious();
			getMenuItemDone().setVisible(false);
			IToolBarListener toolBarListener = getToolBarListener();
			if (toolBarListener != null) {
				toolBarListener.toggleSearchIconPlusBellVisibility(true);
			}
			return true;
		}
		return false;
	}
	/**
	 * Replaces only the stored list; the adapter is not updated here.
	 */
	public void setIUserCategories(List<IUserCategory> userCategories) {
		mIUserCategories = userCategories;
	}

	@Override
	public String getFragmentClassIdentifier() {
		return CLASS_TAG;
	}


}

/*
 * Lets the user pick communities (categories) for a piece of content, with a selected-tag cloud, a
 * search view and a way to create a new community. Arguments carry JSON for already chosen
 * categories; these are parsed, then the user's subscribed categories are loaded from cache or
 * network into SelectCommunityAdapter, with already chosen ones removed. Typing in the search
 * field runs a category lookup whose latest result fills the suggested-tag cloud, or slides up a
 * "create community" banner when nothing matches. The adapter, both tag clouds and
 * mNewCategoryList share the selection state, and Done sends the adapter's contents back to
 * SelectCommunityActivity.
 */
package com.pritanix.versyplus.fragments.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.CreateCommunityActivity;
import com.pritanix.versyplus.activities.SelectCommunityActivity;
import com.pritanix.versyplus.adapters.SelectCommunityAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupManager;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.custom.NavigationRecyclerOnScrollListener;
import com.pritanix.versyplus.custom.TextViewRobotoRegular;
import com.pritanix.versyplus.fragments.BaseFragment;
import com.pritanix.versyplus.fragments.IOnBackPressedListener;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.tag.OnTagClickListener;
import com.pritanix.versyplus.tag.SelectCommunityTagHelper;
import com.pritanix.versyplus.tag.Tag;
import com.pritanix.versyplus.tag.TagView;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IDefaultCategory;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IUserCategory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hosts the selection screen and handles clicks on the cancel icon and Done; back presses are
 * consumed while the search view is showing.
 */
public final class SelectCommunityFragment extends BaseFragment implements View.OnClickListener, IOnBackPressedListener {

    public static final String CLASS_TAG = "SelectCommunityFragment";

    /**
     * Child indices of mViewFlipper: 0 is the category list, 1 is the search view with the tag
     * clouds.
     */
    private static final int mSELECT_COMMUNITY_VIEW = 0;
    private static final int mSEARCH_COMMUNITY_VIEW = 1;

    private SelectCommunityActivity mActivity;
    TextViewRobotoRegular mUserInformationTextView;
    private ImageView mCancelIcon;
    private TextViewRobotoRegular mDone;
    private RecyclerView mList;
    private RelativeLayout mDownloadingLayout;
    private LinearLayout mNoCategoryFoundLayout;
    private EditText mInterestSearch;
    private TextWatcherImpl mSearchTextWatcher;
    /**
     * These three limits are read from the client config when the fragment object is built, not
     * when its view is created.
     */
    private int mMaxInterests = VersyClientConfigHelper.getInstance().getMaxNumberOfCategories();
    private int mMinInterests = VersyClientConfigHelper.getInstance().getMinNumberOfCategories();
    private int minCharsToSearch = VersyClientConfigHelper.getInstance().getMinRequiredSearchCharacters();
    private SelectCommunityAdapter mAdapter;
    private String mParentId;
    private LinearLayoutManager mLinearLayoutManager;
    private NavigationRecyclerOnScrollListener mScrollListener;
    private TextView mTextViewNoCommunity;

    /**
     * Communities created during this session; onCreate fills it from arguments and
     * onActivityResult appends each one returned by CreateCommunityActivity.
     */
    private ArrayList<CategoryInput> mNewCategoryList;
    private List<ICategory> mSelectedICategories;
    private List<IUserCategory> mSelectedIUserCategories;
    private List<IUserCategory> mUserSubscribedCategories;

    private TextView mTextViewCommunityTitle;

    private RelativeLayout mExpandLayout;
    private LinearLayout mAllTagsCloudLayout;
    private TagView mSuggestTagsTagView;
    private TagView mSelectedTagsTagView;
    private List<IFeedBookmark> mSuggestedBookmarks;
    private ScrollView mSuggestedTagViewScroll;
    /**
     * Gap between the finger's raw Y and the selected cloud's height, recorded on touch-down so
     * each move can turn the finger position into a new height.
     */
    private float mSelectedTagsOffset;
    /**
     * The latest search results shown as suggestions; the suggested-tag click handler looks up the
     * matching ICategory here.
     */
    private List<ICategory> mSearchResultCategories;

    /**
     * Id of the most recent network search; result callbacks with any other id are ignored as
     * stale.
     */
    private AsyncTaskId currentAsyncTaskId;

    private NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private CategoryLookupManager categoryLookupManager = serviceManager.getCategoryLookupManager();
    private UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();
    private BookmarkManager bookmarkManager = serviceManager.getBookmarkManager();

    /**
     * A pending scroll restore; -1 means none, and updateScollPosition applies it once and then
     * clears it.
     */
    private int position = -1;
    private int offset = 0;
    private LinearLayout mCreateCommunityLayout;

    private RelativeLayout mRootLayout;

    private SelectCommunityTagHelper mTagHelper = new SelectCommunityTagHelper();

    /**
     * Search results keyed by the exact query text, so retyping a query already answered skips the
     * network; entries live as long as the fragment.
     */
    private Map<String, List<ICategory>> searchResultsCache = new HashMap<String, List<ICategory>>();

    private ViewFlipper mViewFlipper;

    /**
     * Upper bound on selected tags per content, read from config in onCreateView and passed to the
     * adapter.
     */
    private int mMaxTags;

    /*******************************************************************************
     * LISTENERS
     ******************************************************************************/

    private View.OnTouchListener interestsSearchClickListener = new View.OnTouchListener() {
        // Flips to the search view on the first touch, unless it is already shown. Returning false
        // leaves the event unconsumed so the EditText still gets focus and the cursor.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mViewFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
                mViewFlipper.setOutAnimation(getActivity(), R.anim.out_to_left);
                if (mViewFlipper.getDisplayedChild() == 0) {
                    mCancelIcon.setVisibility(android.view.View.INVISIBLE);
                    mViewFlipper.showNext();
                    mDone.setEnabled(true);
                }
            }
            return false;
        }
    };

    /**
     * Opens CreateCommunityActivity after three checks, in order: no private community may already
     * be selected, the banner title may not contain '#', and the selection must be under mMaxTags.
     * The new community comes back through onActivityResult.
     */
    View.OnClickListener newCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (mAdapter.isAnyPrivateCategorySelected()) {
                showSinglePrivateCatMessage();
            } else {
                // The title holds either the default prompt or the text offered for a new
                // community; the prompt is treated as empty so it never fails the '#' check.
                String newCategoryText = "";
                if (mTextViewCommunityTitle.getText() != null
                        && !mTextViewCommunityTitle.getText().toString()
                            .equals(getString(R.string.community_want_to_start))) {
                    newCategoryText = mTextViewCommunityTitle.getText().toString();
                }

                if (newCategoryText.contains("#")) {
                    Utils.hideKeyboard(mViewFlipper, mActivity);

                    Snackbar.make(mViewFlipper,
                        getResources().getString(R.string.interest_error_disallowed_character), Snackbar.LENGTH_LONG)
                        .show();
                } else if (mAdapter.getCurrentlySelectedCount() >= mMaxTags) {
                    Snackbar.make(mSelectedTagsTagView,
                            getString(R.string.categories_max_post_limit, String.valueOf(mMaxTags)),
                            Snackbar.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(mActivity, CreateCommunityActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the current search text so the create screen can prefill it, plus the
                    // display names of communities already created here.
                    bundle.putString("searchString", mInterestSearch.getText().toString());

                    if (!mNewCategoryList.isEmpty()) {
                        ArrayList<String> existingNewCommunities = new ArrayList<>();
                        for (final CategoryInput categoryInput : mNewCategoryList) {
                            existingNewCommunities.add(categoryInput.getDisplayName());
                        }

                        bundle.putStringArrayList("existingNewCommunities", existingNewCommunities);
                    }

                    intent.putExtras(bundle);
                    startActivityForResult(intent, VersyConstants.CREATE_COMMUNITY_REQUEST_ID);
                    mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        }
    };

    private int keyboardHeight;

    public SelectCommunityFragment() {
    }

    public static SelectCommunityFragment newInstance(Bundle args) {
        SelectCommunityFragment fragment = new SelectCommunityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*******************************************************************************
     * LIFECYCLE METHODS
     ******************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each list argument holds JSON strings. An entry that fails to parse is logged and
        // dropped, so the result may be shorter than the input. With no arguments at all, the
        // selection lists and mParentId stay null.
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> newCategoryList = args.getStringArrayList("newCategoryList");
            ArrayList<String> iUserCategories = args.getStringArrayList("iUserCategoryList");
            ArrayList<String> allCategories = args.getStringArrayList("allCategoriesKey");
            ArrayList<CategoryInput> finalCategoryInputs = new ArrayList<CategoryInput>();

            if (newCategoryList != null && newCategoryList.size() > 0) {
                for (String json : newCategoryList) {
                    try {
                        CategoryInput categoryInput = JSONUtils.jsonToObject(json, CategoryInput.class);
                        finalCategoryInputs.add(categoryInput);
                    } catch (IOException e) {
                        L.e("App-Versy",
                                getFragmentClassIdentifier() + ".onCreate IOException creating CategoryInput", e);
                    }
                }
            }

            mNewCategoryList = finalCategoryInputs;

            ArrayList<ICategory> finalICategories = new ArrayList<ICategory>();

            if (allCategories != null && allCategories.size() > 0) {
                for (String json : allCategories) {
                    try {
                        ICategory category =
                                JSONUtils.jsonToObject(json, ICategory.class);
                        finalICategories.add(category);
                    } catch (IOException e) {
                        L.e("App-Versy",
                                getFragmentClassIdentifier() + ".onCreate IOException creating ICategory", e);
                    }
                }
            }
            mSelectedICategories = finalICategories;

            ArrayList<IUserCategory> finalIUserCategories = new ArrayList<IUserCategory>();

            if (iUserCategories != null && iUserCategories.size() > 0) {
                for (String json : iUserCategories) {
                    try {
                        IUserCategory iUserCategory =
                                JSONUtils.jsonToObject(json, IUserCategory.class);
                        finalIUserCategories.add(iUserCategory);
                    } catch (IOException e) {
                        L.e("App-Versy",
                                getFragmentClassIdentifier() + ".onCreate IOException creating IUserCategory", e);
                    }
                }
            }

            mSelectedIUserCategories = finalIUserCategories;

            mParentId = args.getString("parentId");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views only; the adapter, text watcher and tag clouds are set up in onViewCreated,
        // so listeners that touch them must not run before then.
        View view = inflater.inflate(R.layout.fragment_select_community, container, false);

        mRootLayout = (RelativeLayout) view.findViewById(R.id.select_community_root);

        mUserInformationTextView = (TextViewRobotoRegular) view.findViewById(R.id.textView_select_community_information);
        mCancelIcon = (ImageView) view.findViewById(R.id.imageView_cancel_select_community);
        mCancelIcon.setOnClickListener(this);
        mDone = (TextViewRobotoRegular) view.findViewById(R.id.textView_select_community_done);
        mDone.setOnClickListener(this);
        
        mAllTagsCloudLayout = (LinearLayout) view.findViewById(R.id.linearLayout_all_tagClouds_layout);
        mTextViewNoCommunity = (TextView) view.findViewById(R.id.textView_community_does_not_exist);
        mTextViewCommunityTitle = (TextView) view.findViewById(R.id.textView_community_title);
        LinearLayout createCommunityButtonLayout = (LinearLayout) view.findViewById(R.id.create_community_button_layout);
        createCommunityButtonLayout.setOnClickListener(newCategoryClickListener);
        mCreateCommunityLayout = (LinearLayout) view.findViewById(R.id.linearLayout_create_community);

        // Read here rather than in a field initializer like the other limits.
        mMaxTags = VersyClientConfigHelper.getInstance().getMaxCategoriesPerContent();

        mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);

        mList = (RecyclerView) view.findViewById(R.id.recyclerView_select_community);

        mInterestSearch = (EditText) view.findViewById(R.id.interest_search);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);

        mDownloadingLayout = (RelativeLayout) view.findViewById(R.id.download_layout_root);

        mActivity = (SelectCommunityActivity) getActivity();

        //hide the keyboard if it's open.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // The scroll listener tracks the first visible item and its offset, which
        // onSaveInstanceState stores.
        mScrollListener = new NavigationRecyclerOnScrollListener(mLinearLayoutManager);
        mList.addOnScrollListener(mScrollListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter starts empty; fetchStreamDataFromCache fills it.
        mAdapter = new SelectCommunityAdapter(this, new ArrayList<>(), mMaxTags);
        setHasOptionsMenu(true);
        mList.setAdapter(mAdapter);

        mDownloadingLayout.setVisibility(View.GONE);

        mSearchTextWatcher = new TextWatcherImpl(this);
        mInterestSearch.addTextChangedListener(mSearchTextWatcher);
        mSuggestedBookmarks = bookmarkManager.getCachedCategoryBookmarks();

        mExpandLayout = (RelativeLayout) view.findViewById(R.id.hide_reveal_layout);
        mExpandLayout.setOnTouchListener(selectedTagsTouchListener);

        mSuggestedTagViewScroll = (ScrollView) view.findViewById(R.id.scrollView_suggested_tags_select_community);
        // event listener on expand layout that resizes the selected tags view
        mExpandLayout.setOnTouchListener(selectedTagsTouchListener);
        mSelectedTagsTagView = (TagView) view.findViewById(R.id.selected_tags);
        mSelectedTagsTagView.setOnTagClickListener(selectedTagClickListener);
        mSuggestTagsTagView = (TagView) view.findViewById(R.id.suggested_tags);
        mSuggestTagsTagView.setOnTagClickListener(suggestedTagsClickListener);
        mNoCategoryFoundLayout = (LinearLayout) view.findViewById(R.id.linearLayout_no_community);

        // Loads from cache and falls back to the network on a miss. The keyboard listener goes on
        // after views are bound because its callback uses the banner and tag views.
        fetchStreamDataFromCache(true);
        initKeyboardHeightListener();
    }

    @Override
    public void onDestroy() {
        // The listener is on the activity's decor view, which can outlive this fragment, so it is
        // removed here to stop callbacks into a destroyed fragment.
        if (keyboardHeightListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardHeightListener);
        }
        super.onDestroy();
    }

    /**
     * A change in visible height larger than this is treated as the keyboard opening or closing;
     * smaller changes are ignored.
     */
    final int MIN_KEYBOARD_HEIGHT_PX = 150;
    private boolean hasAnimatedBannerUp;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardHeightListener;

    /**
     * Exact, case-sensitive match against the tag names in either cloud.
     */
    private boolean isStringInTagCloud(String text) {
        return mSelectedTagsTagView.getTagNameList().contains(text) || mSuggestTagsTagView.getTagNameList().contains(text);
    }

    /**
     * Watches layout passes to detect the soft keyboard by the change in visible window height.
     * Example: visible height drops from 1800 to 1000, more than 150, so the keyboard opened; with
     * decor height 1920 and visible bottom 1100, keyboardHeight becomes 820. When the height grows
     * by more than 150 while the banner is up, the banner slides down, and its text resets if
     * suggestions are showing.
     */
    private void initKeyboardHeightListener() {
        final View decorView = getActivity().getWindow().getDecorView();
        keyboardHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // The first pass only records a baseline, since there is nothing to compare with
                // yet.
                if (lastVisibleDecorViewHeight != 0) {
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                        // Calculate the current height of the keyboard
                        int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;

                        // Publish the keyboard height
                        keyboardHeight = currentKeyboardHeight;
                    } else if ((lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight)
                            && hasAnimatedBannerUp) {
                        animateBannerDown();

                        if (mSuggestTagsTagView.getTagViewCount() != 0) {
                            resetBannerToDefaultText();
                        }
                    }
                }
                // Save the current height as the last one
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardHeightListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores where the list was scrolled, under the keys "position" and "offset".
        if (mScrollListener != null) {
            outState.putInt("position", mScrollListener.getFirstVisibleItemPosition());
            outState.putInt("offset", mScrollListener.getOffsetY());
        }
    }

    /*******************************************************************************
     * UTILITY METHODS
     ******************************************************************************/

    private void updateScollPosition() {
        // Restores the saved position once, then clears it so later reloads keep the user's
        // scroll.
        if (position > -1) {
            mLinearLayoutManager.scrollToPositionWithOffset(position, offset);
            resetScrollPosition();
        }
    }

    private void resetScrollPosition() {
        position = -1;
        offset = 0;
    }

    /**
     * Drops any pending scroll restore before reloading, so the new data starts at the top.
     */
    private void resetFetchHeadFromServer(boolean isRefresh) {
        position = -1;
        offset = 0;
        fetchStreamDataFromNetwork(isRefresh);
    }

    /**
     * handle scenario where we have no network connection
     */
    private final void handleNoNetworkConnection(boolean isRefreshing) {
        // Shows a snackbar when the fragment is visible, and a toast when it is attached but not
        // visible; when detached, nothing is shown.
        if (isVisible()) {
            displayNoNetworkSnackBar(getView());
        } else if (isAdded()) {
            displayNoNetworkToast(getView());
        }
    }

    private ViewFlipper getViewFlipper() {
        return mViewFlipper;
    }

    /**
     * On a cache hit, rebuilds the adapter and tag clouds and cancels the network fallback. On a
     * miss or an exception the fallback flag stays as passed, so true still triggers a network
     * load.
     */
    public void fetchStreamDataFromCache(boolean fallbackToNetwork) {
        try {
            mUserSubscribedCategories = userCategoryManager.getCachedCurrentUserCategories();
            if (mUserSubscribedCategories != null) {
                mAdapter.clearDataSet();

                // remove any selected categories from the list of available categories
                if (mSelectedIUserCategories != null && mSelectedIUserCategories.size() > 0) {
                    for (IUserCategory selectedIUserCategory : mSelectedIUserCategories) {
                        Iterator<IUserCategory> it = mUserSubscribedCategories.iterator();

                        while (it.hasNext()) {
                            IUserCategory result = it.next();

                            if (result.getId().equalsIgnoreCase(selectedIUserCategory.getId())) {
                                it.remove();
                            }
                        }
                    }
                }
                mAdapter.addToDataSet(mUserSubscribedCategories, mSelectedICategories, mNewCategoryList,
                    mSelectedIUserCategories);
                updateScollPosition();
                fallbackToNetwork = false;
                
                populateInitialSelectedTags();
            }
        } catch (Exception exception) {
            L.e("App-Versy",
                "MyCategoriesFragment.fetchStreamDataFromCache - an error occurred fetching from cache", exception);
        }

        if (fallbackToNetwork) {
            fetchStreamDataFromNetwork(false);
        }
    }

    /**
     * Clears both clouds, then rebuilds the selected one from the three selection lists; the
     * suggested cloud stays empty until a search fills it.
     */
    private void populateInitialSelectedTags() {
        mTagHelper.clearTagViews(mSuggestTagsTagView, mSelectedTagsTagView);
        
        // Populate Selected Tag Cloud
        mTagHelper.populateSelectedTagView(mSelectedTagsTagView, mSelectedICategories, mNewCategoryList, mSelectedIUserCategories);
    }

    /**
     * Without a connection, only the no-network message is shown. Otherwise a progress layer
     * appears and the user categories are requested; RefreshUserCategoryListenerImpl hides the
     * layer and fills the adapter, or reports the error.
     */
    public void fetchStreamDataFromNetwork(final boolean isRefresh) {
        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy",
                "MyCategoriesFragment.fetchStreamDataFromNetwork - no network connection");
            handleNoNetworkConnection(isRefresh);
        } else {
            try {
                RelativeLayout.LayoutParams layoutParams;
                // An empty list gets a full-screen progress cover; a list that already has rows
                // gets a small centred spinner over it.
                if (mAdapter.getItemCount() == 0) {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                    mDownloadingLayout.setBackground(getResources().getDrawable(
                        R.drawable.progress_background_fullscreen));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                }
                mDownloadingLayout.setLayoutParams(layoutParams);
                mDownloadingLayout.setVisibility(View.VISIBLE);

                UserCategoryListener listener = new RefreshUserCategoryListenerImpl(this, isRefresh);
                AsyncTaskId asyncTaskId = userCategoryManager.getCurrentUserCategories(listener, true);

                L.d("App-Versy",
                    "MyCategoriesFragment.fetchStreamDataFromNetwork - asyncTaskId: " + asyncTaskId);
            } catch (Exception exception) {
                L.e("App-Versy",
                    "MyCategoriesFragment.fetchStreamDataFromNetwork - an error occurred fetching from network",
                    exception);
                // If the request could not even start, the spinner is hidden and the pending
                // scroll discarded, because no callback will arrive.
                mDownloadingLayout.setVisibility(View.GONE);
                resetScrollPosition();

                if (isVisible()) {
                    Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Clamps a dragged height to between one tag row and the space left for the selected cloud.
     * Example: tag height 40 and maxHeight 300; an offset of 25 becomes 40, 500 becomes 300, and
     * -10 becomes 0 and then 40.
     */
    private void setSelectedTagsHeight(int heightOffset) {
        heightOffset = Math.max(0, heightOffset);
        // maxHeight is the whole clouds layout minus the drag handle minus one row of the
        // suggested cloud, so at least one row of suggestions always stays visible.
        int maxHeight = mAllTagsCloudLayout.getMeasuredHeight() - mExpandLayout.getMeasuredHeight() - mSuggestTagsTagView.getTagHeight();
        ViewGroup.LayoutParams layoutParams = mSelectedTagsTagView.getLayoutParams();

        if (heightOffset >= 0) {
            // minimum height should be 1 row of tags
            if (heightOffset <= mSelectedTagsTagView.getTagHeight()) {
                heightOffset = mSelectedTagsTagView.getTagHeight();
            }

            // max height is the height of the linear layout minus the expand layout minus 1 row of suggestion cloud
            layoutParams.height = heightOffset >= maxHeight ? maxHeight : heightOffset;
        }
        mSelectedTagsTagView.setLayoutParams(layoutParams);
    }

    /*******************************************************************************
     * OTHER METHODS
     ******************************************************************************/

    private void flipToSearchView() {
        // Checks that the activity is still present and not finishing before animating, since this
        // can run from a search callback after the user has left.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            mViewFlipper.setInAnimation(activity, R.anim.in_from_right);
            mViewFlipper.setOutAnimation(activity, R.anim.out_to_left);
            if (mViewFlipper.getDisplayedChild() == 0) {
                mCancelIcon.setVisibility(android.view.View.INVISIBLE);
                mViewFlipper.showNext();
                mDone.setEnabled(true);
            }
        }
    }
    
    /**
     * Acts only when the query has at least minCharsToSearch characters; shorter queries leave the
     * views unchanged. It shows the results as suggestions. If nothing matched, the query is in
     * neither cloud and there is room for another tag, it offers the query as a new community by
     * sliding the banner up.
     */
    private void handleSearchResultCategories(String query, List<ICategory> searchResultCategories) {
        if (query.length() >= minCharsToSearch) {
            if (mViewFlipper.getDisplayedChild() == mSELECT_COMMUNITY_VIEW) {
                flipToSearchView();
            }

            mSearchResultCategories = searchResultCategories;

            mTagHelper.populateSuggestedTagViewWithICategory(mSuggestTagsTagView, mSelectedTagsTagView, searchResultCategories);

            if (!isStringInTagCloud(query)
                    && mSuggestTagsTagView.getTagViewCount() == 0
                    && mSelectedTagsTagView.getTagViewCount() < mMaxTags) {
                String communityText = null;

                // Queries longer than 10 characters are cut to their first 9 plus "...":
                // "photography" (11) becomes "photograp...". A query of exactly 10 stays whole.
                if (query.length() > 10) {
                    communityText = query.substring(0, 9) + "...";
                } else {
                    communityText = query;
                }

                mTextViewNoCommunity.setText(getString(R.string.community_possible_prompt, communityText));
                mTextViewNoCommunity.setVisibility(View.VISIBLE);
                mTextViewCommunityTitle.setText(communityText);

                animateBannerUp();
            } else if (hasAnimatedBannerUp && mSuggestTagsTagView.getTagViewCount() != 0) {
                animateBannerDown();

                resetBannerToDefaultText();
            }
        }
    }

    /**
     * Puts the banner just above the keyboard: root bottom 1800, keyboardHeight 800 and banner
     * height 120 give y = 880. Before the keyboard has been measured, keyboardHeight is 0 and the
     * banner sits at the bottom.
     */
    private void animateBannerUp() {
        hasAnimatedBannerUp = true;

        mCreateCommunityLayout.animate()
                .y(mRootLayout.getBottom() - keyboardHeight
                        - mCreateCommunityLayout
                            .getMeasuredHeight());
    }

    private void animateBannerDown() {
        hasAnimatedBannerUp = false;

        mCreateCommunityLayout.animate()
                .y(mRootLayout.getBottom() - mCreateCommunityLayout
                        .getMeasuredHeight());
    }

    /**
     * Restores the prompt text that newCategoryClickListener treats as having no new community
     * name.
     */
    private void resetBannerToDefaultText() {
        mTextViewNoCommunity.setVisibility(View.GONE);
        mTextViewNoCommunity.setText("");
        mTextViewCommunityTitle.setText(getString(R.string.community_want_to_start));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == VersyConstants.CREATE_COMMUNITY_REQUEST_ID) {
            if (resultCode == Activity.RESULT_OK) {
                // The created community comes back as CategoryInput JSON under "iCategory"; a
                // parse failure is logged and the selection is left unchanged.
                String newCategoryInput = (String) data.getExtras().get("iCategory");
                try {
                    CategoryInput categoryInput = JSONUtils.jsonToObject(newCategoryInput, CategoryInput.class);
                    L.i("App-Versy",
                        getFragmentClassIdentifier() + ".onActivityResult - received new community: "
                            + categoryInput);

                    mNewCategoryList.add(categoryInput);
                    mAdapter.addNewlyCreatedCategory(categoryInput);

                    // Tag text is lowercased, the same form the click handlers and
                    // removeFromSelectedTagCloud compare against.
                    Tag tag = new Tag(categoryInput.getDisplayName().toLowerCase());
                    tag.setSelected(true);
                    tag.setIsCategoryInput(true);

                    // Type "PRIVATE" is matched case-insensitively. The community is still added,
                    // but if anything else is already selected, the one-private-community rule is
                    // shown as a warning.
                    if (categoryInput.getType() != null && categoryInput.getType().equalsIgnoreCase("PRIVATE")) {
                        tag.setIsPrivate(true);

                        if (mAdapter.getCurrentlySelectedCount() > 1) {
                            showSinglePrivateCatMessage();
                        }
                    }

                    // New tags go to the front of the selected cloud so the user sees them first.
                    mSelectedTagsTagView.addTagAtLocation(tag, 0);

                    resetBannerToDefaultText();
                } catch (Exception e) {
                    L.e("App-Versy",
                        getFragmentClassIdentifier()
                            + ".onActivityResult, RETURNING FROM CREATE COMMUNITY - couldn't parse JSON", e);
                }
            }
        }
    }

    @Override
    public boolean handledBackPress() {
        boolean handledBackPress = false;

        if (getViewFlipper().getDisplayedChild() > 0) {
            flipBack();
            handledBackPress = true;
        }

        return handledBackPress;
    }

    /**
     * Steps run in order: lower the banner, hide the keyboard, clear the search text (which also
     * cancels any pending search through the text watcher), set reverse animations, restore the
     * cancel icon and banner text, then flip back.
     */
    private void flipBack() {
        if (hasAnimatedBannerUp) {
            animateBannerDown();
        }

        hideKeyboard();

        mInterestSearch.setText("");
        mViewFlipper.setInAnimation(mActivity, R.anim.in_from_left);
        mViewFlipper.setOutAnimation(mActivity, R.anim.out_to_right);
        mCancelIcon.setVisibility(android.view.View.VISIBLE);
        resetBannerToDefaultText();
        getViewFlipper().showPrevious();
    }

    /*******************************************************************************
     * INNER CLASSES
     ******************************************************************************/

    private static class TextWatcherImpl implements TextWatcher {

        /**
         * Held weakly so a pending text event does not keep a destroyed fragment alive.
         */
        private final WeakReference<SelectCommunityFragment> fragmentWeakRef;

        private TextWatcherImpl(SelectCommunityFragment fragment) {
            this.fragmentWeakRef = new WeakReference<SelectCommunityFragment>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                final SelectCommunityFragment fragment = fragmentWeakRef.get();
                if (fragment != null) {
                    if (fragment.currentAsyncTaskId != null) {
                        fragment.categoryLookupManager.cancelSearchCategories();
                    }

                    final String query = s.toString();

                    if (query.equals("")) {
                        fragment.handleSearchResultCategories(query, null);
                    } else if (query == null || query.length() < fragment.minCharsToSearch) {
                        if (query.equals("")) {
                            fragment.handleSearchResultCategories(query, null);
                        } else {
                            fragment.handleSearchResultCategories(query, new ArrayList<ICategory>()); 
                        }
                        L.d("App-Versy",
                                "MyCategoriesFragment.TextWatcher.onTextChanged - ignore too short, query: " + query);
                    } else if (fragment.searchResultsCache.containsKey(query)) {
                        L.d("App-Versy",
                                "MyCategoriesFragment.TextWatcher.onTextChanged - retrieved from cache, query: " + query);

                        fragment.handleSearchResultCategories(query, fragment.searchResultsCache.get(query));
                    } else {

                        L.d("App-Versy",
                                "MyCategoriesFragment.TextWatcher.onTextChanged - new search using query: " + query);

                        // Only the search-results and error callbacks do work; the others belong
                        // to CategoryLookupListener but are not used on this screen.
                        CategoryLookupListener listener = new CategoryLookupListener() {

                            @Override
                            public void onDefaultCategoriesUpdated(AsyncTaskId asyncTaskId,
                                    List<IDefaultCategory> defaultCategories) {
                            }

                            @Override
                            public void onCategorySearchResults(AsyncTaskId asyncTaskId, String searchText,
                                    List<ICategory> categories) {
                                // Only the result of the most recent search is cached and shown;
                                // replies to searches replaced by later typing are dropped.
                                if (!fragment.currentAsyncTaskId.equals(asyncTaskId)) {
                                    L.i("App-Versy",
                                            "MyCategoriesFragment.TextWatcher.onTextChanged.onCategorySearchResults - ignore, not most recent search, currentAsyncTaskId: "
                                                    + fragment.currentAsyncTaskId + ", asyncTaskId: " + asyncTaskId + ", query: "
                                                    + searchText);
                                } else {

                                    L.i("App-Versy",
                                            "MyCategoriesFragment.TextWatcher.onTextChanged.onCategorySearchResults - latest search results, asyncTaskId: "
                                                    + asyncTaskId + ", query: " + searchText + ", resultCategories: "
                                                    + categories);

                                    // Cached under the query the server echoes back, which is the
                                    // text sent with this search.
                                    fragment.searchResultsCache.put(searchText, categories);
                                    fragment.handleSearchResultCategories(searchText, categories);

                                    // Search analytics are logged only outside debug builds.
                                    if (!VersyApplicationUtils.isDebugBuild()) {
                                        Answers.getInstance().logSearch(new SearchEvent().putQuery(searchText));
                                    }
                                }
                            }

                            @Override
                            public void onContentCategoriesUpdated(AsyncTaskId asyncTaskId,
                                    List<ICategory> contentCategories) {
                            }

							@Override
							public void onFirstUseCategoriesUpdated(
									AsyncTaskId asyncTaskId,
									List<ICategory> firstUseCategories, 
									List<String> selectedIds) {
							}

                            @Override
                            public void onCategoryExists(AsyncTaskId asyncTaskId, String searchText,
                                    String categoryId, boolean exists) {
							}

                            @Override
                            public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
                                L.e("App-Versy",
                                    "MyCategoriesFragment.TextWatcher.onTextChanged.onError - asyncTaskId: " + asyncTaskId + ", error: "
                                        + error);
                                SelectCommunityFragment fragment = fragmentWeakRef.get();
                                if (fragment != null) {
                                    if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error,
                                        fragment.getActivity())) {
                                    }
                                }
                            }

                        };

                        fragment.currentAsyncTaskId = fragment.categoryLookupManager.searchCategories(listener, true, query, 10);
                    }
                }
            } catch (Exception exception) {
                L.e("App-Versy", "MyCategoriesFragment.TextWatcher.onTextChanged - exception", exception);
            }
        }
    }

    /**
     * Receives the network load started by fetchStreamDataFromNetwork. The fragment is held
     * weakly, so a reply after the fragment is gone is dropped.
     */
    private static class RefreshUserCategoryListenerImpl implements UserCategoryListener {

        private final WeakReference<SelectCommunityFragment> fragmentWeakRef;
        private final boolean isRefreshing;

        private RefreshUserCategoryListenerImpl(SelectCommunityFragment fragment, boolean isRefreshing) {
            this.fragmentWeakRef = new WeakReference<SelectCommunityFragment>(fragment);
            this.isRefreshing = isRefreshing;
        }

        @Override
        public void onUserCategoriesUpdated(AsyncTaskId asyncTaskId, List<IUserCategory> userCategories) {
            L.d("App-Versy",
                "MyCategoriesFragment.RefreshUserCategoryListenerImpl.onUserCategoriesUpdated - asyncTaskId: "
                    + asyncTaskId);

            SelectCommunityFragment fragment = fragmentWeakRef.get();

            if (fragment != null) {
                fragment.mDownloadingLayout.setVisibility(View.GONE);

                // A null list leaves the adapter and clouds as they were; the spinner is already
                // hidden above.
                if (userCategories != null) {
                    fragment.mAdapter.clearDataSet();

                    // remove any selected categories from the list of available categories
                    if (fragment.mSelectedIUserCategories != null && fragment.mSelectedIUserCategories.size() > 0) {
                        for (IUserCategory selectedIUserCategory : fragment.mSelectedIUserCategories) {
                            Iterator<IUserCategory> it = userCategories.iterator();

                            while (it.hasNext()) {
                                IUserCategory result = it.next();

                                if (result.getId().equalsIgnoreCase(selectedIUserCategory.getId())) {
                                    it.remove();
                                }
                            }
                        }
                    }
                    
                    fragment.mAdapter.addToDataSet(userCategories, fragment.mSelectedICategories,
                        fragment.mNewCategoryList, fragment.mSelectedIUserCategories);
                    
                    fragment.updateScollPosition();
                    
                    fragment.populateInitialSelectedTags();
                }
            }

        }

        @Override
        public void onUserCategoriesAdded(AsyncTaskId asyncTaskId) {
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy",
                "MyCategoriesFragment.RefreshUserCategoryListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: "
                    + error);

            SelectCommunityFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                fragment.mDownloadingLayout.setVisibility(View.GONE);

                // A snackbar is shown only when handleServerError does not handle the error itself
                // and the fragment is visible.
                if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
                    fragment.resetScrollPosition();

                    if (fragment.isVisible()) {
                        Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue),
                                Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onAcceptCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean isAccepted) {
        	
        }

        @Override
        public void onRejectCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean isRejected) {
        	
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.imageView_cancel_select_community:
            if (mActivity != null) {
                mActivity.cancelSelectCommunity();
            }
            break;
        case R.id.textView_select_community_done:
            if (getViewFlipper().getDisplayedChild() > mSELECT_COMMUNITY_VIEW) {
                flipBack();
            } else {
                final int totalSelected = mAdapter.getCurrentlySelectedCount();

                // At least one category is required, and a private community can't be combined
                // with others. Example: two selected with one private gives the private-tag
                // message, not a result.
                if (totalSelected == 0) {
                    Snackbar.make(mViewFlipper, getString(R.string.too_few_categories_on_post), Snackbar.LENGTH_LONG)
                            .show();
                } else if (totalSelected > 1 && mAdapter.isAnyPrivateCategorySelected()) {
                    showSinglePrivateCatMessage();
                } else {
                    returnResult();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Hands the adapter's selected contents to the activity, which decides what happens next.
     */
    private void returnResult() {
        if (mActivity != null) {
            mActivity.returnResult(mAdapter.getListItemContents());
        }
    }

    public void showMaxReachedMessage() {
        // The limit is passed as an int here; newCategoryClickListener passes it as a String to
        // the same format.
        Snackbar.make(mList, getString(R.string.categories_max_post_limit, mMaxTags), Snackbar.LENGTH_LONG).show();
    }

    public void showSinglePrivateCatMessage() {
        Snackbar.make(mList, getString(R.string.error_message_multiple_private_tags), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }

    /**
     * Dragging the handle resizes the selected cloud. Example: cloud height 120 and touch at rawY
     * 500 give an offset of 380; a move to 560 sets the height to 180 before clamping. Returning
     * true consumes the event so the following move events keep coming here.
     */
    public View.OnTouchListener selectedTagsTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSelectedTagsOffset = event.getRawY() - mSelectedTagsTagView.getMeasuredHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // Resizing happens only when the cloud holds at least one tag.
                if (mSelectedTagsTagView.getTagViewCount() > 0) {
                    setSelectedTagsHeight((int) (event.getRawY() - mSelectedTagsOffset));

                    break;
                }
            }
            return true;
        }
    };

    public void addToSelectedTagCloud(Tag tag) {
        mSelectedTagsTagView.addTagAtLocation(tag, 0);
    }
    
    public void removeFromSelectedTagCloud(String displayName) {
        // Tags are stored lowercased, so the name is lowercased before matching.
        mSelectedTagsTagView.remove(displayName.toLowerCase());
    }

    public OnTagClickListener selectedTagClickListener = new OnTagClickListener() {
        @Override
        public void onTagClick(Tag tag, int position) {
        	// Moves the tag out of the selected cloud through the helper, then clears the same
        	// selection in the adapter so both stay in step.
        	mTagHelper.selectedTagClicked(mSelectedTagsTagView, mSuggestTagsTagView, tag);
        	mAdapter.removeSelectionForTagName(tag.getText());
        }
    };

    public OnTagClickListener suggestedTagsClickListener = new OnTagClickListener() {
        @Override
        public void onTagClick(Tag tag, int position) {
            // A private community must be the only selection. It is refused when anything is
            // already selected, and nothing can be added while a private one is selected.
            // Otherwise the tag moves to the selected cloud and its ICategory is added to the
            // adapter.
            if (mSelectedTagsTagView.getTagViewCount() < mMaxTags) {
                L.i("SELECTED TAGS SIZE: ", String.valueOf(mSelectedTagsTagView.getTagViewCount()));
                L.i("MAX TAGS ALLOWED: ", String.valueOf(mMaxTags));

                if (mSelectedTagsTagView.getTagNameList().size() > 0
                        && mAdapter.isTagNamePrivate(tag.getText())) {
                    hideKeyboard();
                    showSinglePrivateCatMessage();
                }

                else {
                    for (String tagName : mSelectedTagsTagView.getTagNameList()) {
                        if (mAdapter.isTagNamePrivate(tagName)) {
                            hideKeyboard();
                            showSinglePrivateCatMessage();
                            return;
                        }
                    }

                    mTagHelper.suggestedTagClicked(mSelectedTagsTagView, mSuggestTagsTagView, tag);

                    // Matches on lowercased display name against the tag text; with no match, the
                    // tag moves to the selected cloud but nothing is added to the adapter.
                    for (ICategory category : mSearchResultCategories) {
                        if (category.getDisplayName().toLowerCase().equals(tag.getText())) {
                        	mAdapter.addSuggestedICategory(category);
                        	break;
                        }
                    }
                }
            } else if (mSelectedTagsTagView.getTagViewCount() >= mMaxTags) {
                hideKeyboard();
                Snackbar.make(mSelectedTagsTagView, getString(R.string.categories_max_post_limit, String.valueOf(mMaxTags)),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    };

}

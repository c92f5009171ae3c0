/*
 * Reads the starting community and scroll point from the arguments or the saved state. It then
 * loads the cached community list and builds a CategoryPagerAdapter over it. The adapter's
 * setPrimaryItem and finishUpdate call selectPage, which deselects the old page, records the new
 * community, sets the toolbar title and tells the page it is selected. onPause deselects the page,
 * and onResume either rebuilds everything after setValid(false) or selects the primary page again.
 * Navigation requests are passed on only to the selected page.
 */
package com.pritanix.versyplus.fragments.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.fragments.BaseFragment;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.fragments.NavigationFragment;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUserCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipes through the user's communities, one SwipeCategoryFragment page each, starting at the
 * community given under the "arg" key. Only the shown page is selected: it fetches and polls,
 * the pages beside it stay quiet. A page that changes the user's communities, or posts, marks the
 * pager invalid, and the pages are built again when the pager is next resumed.
 */
public final class CategoryViewPagerFragment extends BaseFragment implements NavigationFragment {

    public static final String CLASS_TAG = "CategoryViewPagerFragment";

    private UserCategoryManager userCategoryManager = ServiceManager.getInstance().getUserCategoryManager();

    private ViewPager mViewPager;
    private CategoryPagerAdapter mPagerAdapter;
    /**
     * Adapter positions index into this list, so it is replaced only together with a new adapter,
     * in onViewCreated and rebuildPages.
     */
    private List<IUserCategory> userCategories = new ArrayList<IUserCategory>();
    /**
     * At most one page is selected at a time. The field is null while paused, and until the
     * primary page has a view.
     */
    private SwipeCategoryFragment selectedFragment;
    /**
     * Set from the arguments, updated by every selection and saved in onSaveInstanceState.
     * getSelectedIndex and getItem match pages against it.
     */
    private String selectedCategoryId;
    /**
     * The saved scroll point, handed only to the page of the category first shown.
     */
    private long start = ModelUtils.STREAM_SEQ_START;
    /**
     * Both this field and offset belong to the scroll point in start and are cleared together with
     * it.
     */
    private int position = -1;
    private int offset = 0;
    /**
     * Set to false through setValid; onResume then rebuilds the pages and sets it back.
     */
    private boolean isValid = true;
    /**
     * Updated by the page-change listener in onCreateView and only read back through
     * getViewPagerState.
     */
    private int viewPagerState = ViewPager.SCROLL_STATE_IDLE;

    public static CategoryViewPagerFragment newInstance(String categoryId) {
        return newInstance(categoryId, ModelUtils.STREAM_SEQ_START, -1, 0);
    }

    public static CategoryViewPagerFragment newInstance(String categoryId, long start, int position, int offset) {
        CategoryViewPagerFragment fragment = new CategoryViewPagerFragment();
        Bundle args = new Bundle();
        args.putString("arg", categoryId);
        args.putLong("start", start);
        args.putInt("position", position);
        args.putInt("offset", offset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments. It holds only "arg", so after a restore the getters
        // fall back to STREAM_SEQ_START, -1 and 0, and the argument scroll point is not applied
        // again.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            selectedCategoryId = args.getString("arg");
            start = args.getLong("start", ModelUtils.STREAM_SEQ_START);
            position = args.getInt("position", -1);
            offset = args.getInt("offset", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pages keep their own scroll points, so only the shown category is kept here.
        outState.putString("arg", selectedCategoryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_view_pager, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.category_view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                viewPagerState = state;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userCategories = userCategoryManager.getCachedCurrentUserCategories();
        mPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // No smooth scroll, so the pager opens directly on the chosen page.
        mViewPager.setCurrentItem(getSelectedIndex(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause left no page selected, so when the pages stay valid the current primary page is
        // selected again, if its view exists.
        if (!isValid) {
            rebuildPages();
        } else if (mPagerAdapter.primaryFragment != null && mPagerAdapter.primaryFragment.getView() != null) {
            selectPage(mPagerAdapter.primaryFragment, mPagerAdapter.primaryPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shown page stops polling while the pager is not on screen.
        deselectPage();
    }

    public void setValid(boolean valid) {
        L.d("App-Versy", CLASS_TAG + ".setValid - valid: " + valid);
        isValid = valid;
    }

    public int getViewPagerState() {
        return viewPagerState;
    }

    /**
     * Reloads the user's communities and builds every page again, staying on the shown community
     * if the user still has it.
     */
    private void rebuildPages() {
        // Cleared first, so a setValid(false) made during the rebuild is not lost.
        isValid = true;
        // The old page is deselected before its adapter is replaced, so it stops its work.
        deselectPage();
        userCategories = userCategoryManager.getCachedCurrentUserCategories();
        mPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(getSelectedIndex(), false);
    }

    /**
     * The first page stands in for a community the user no longer has.
     */
    private int getSelectedIndex() {
        // For ids [x, y, z], a selected id "y" gives 1 and an unknown id gives 0. An empty list
        // also gives 0.
        for (int i = 0; i < userCategories.size(); i++) {
            if (userCategories.get(i).getId().equals(selectedCategoryId)) {
                return i;
            }
        }
        return 0;
    }

    private void selectPage(SwipeCategoryFragment fragment, int pagePosition) {
        // setPrimaryItem and finishUpdate can both fire for the same page, and this check keeps
        // onFragmentSelected from running twice.
        if (fragment == selectedFragment) {
            return;
        }
        // The previous page is deselected first, so two pages are never selected together.
        deselectPage();
        selectedFragment = fragment;
        // pagePosition must index the same list the current adapter was built from.
        IUserCategory userCategory = userCategories.get(pagePosition);
        selectedCategoryId = userCategory.getId();
        L.d("App-Versy", CLASS_TAG + ".selectPage - position: " + pagePosition + ", categoryId: " + selectedCategoryId);

        IToolBarListener toolBarListener = getToolBarListener();
        if (toolBarListener != null) {
            toolBarListener.setToolBarTitle(Utils.setWordCutOffPoint(userCategory.getDisplayName(), VersyConstants.ACTIONBAR_MAX_CHARACTERS));
        }
        // Called last, so the page is selected only after selectedCategoryId and the title are up
        // to date.
        fragment.onFragmentSelected();
    }

    private void deselectPage() {
        if (selectedFragment != null) {
            selectedFragment.onFragmentDeselected();
            selectedFragment = null;
        }
    }

    /**
     * Kept under the pager's class with the shown community, so going back opens the pager on the
     * same community at the same point of its stream.
     */
    @Override
    public NavigationHelper.Location getCurrentLocation() throws Exception {
        NavigationHelper.Location location = new NavigationHelper.Location(CategoryViewPagerFragment.class);
        location.setArg(selectedCategoryId);
        // Head defaults are used when no page is selected, for example while paused.
        location.setStart(ModelUtils.STREAM_SEQ_START);
        location.setPosition(-1);
        location.setOffset(0);
        if (selectedFragment != null) {
            // Only the scroll point is taken from the page; the location stays under the pager's
            // class and the shown community.
            NavigationHelper.Location pageLocation = selectedFragment.getCurrentLocation();
            location.setStart(pageLocation.getStart());
            location.setPosition(pageLocation.getPosition());
            location.setOffset(pageLocation.getOffset());
        }
        return location;
    }

    @Override
    public void resetForFragmentClass(String categoryId) {
        // Records the given community at the head of its stream, so the next return to the pager
        // opens there.
        NavigationHelper.getInstance().resetForFragmentClass(CategoryViewPagerFragment.class, categoryId, ModelUtils.STREAM_SEQ_START, -1, 0);
    }

    @Override
    public void resetFetchHeadFromServer(boolean showDialog) {
        // This and the next three methods do nothing without a selected page; in that case a back
        // press is reported as not handled.
        if (selectedFragment != null) {
            selectedFragment.resetFetchHeadFromServer(showDialog);
        }
    }

    @Override
    public void scrollToHead() {
        if (selectedFragment != null) {
            selectedFragment.scrollToHead();
        }
    }

    @Override
    public boolean handledBackPress() {
        return selectedFragment != null && selectedFragment.handledBackPress();
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }

    /**
     * One page per user community. The page becomes selected once the pager makes it primary and
     * its view exists; a page made primary before its view exists is selected when the pager's
     * update, which makes the views, is finished.
     */
    private final class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Kept even when the page cannot be selected yet, so that finishUpdate and onResume can
         * select it later.
         */
        private SwipeCategoryFragment primaryFragment;
        private int primaryPosition;

        private CategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int pagePosition) {
            String categoryId = userCategories.get(pagePosition).getId();
            // Pages other than the first one shown start at the head of their stream.
            if (!categoryId.equals(selectedCategoryId)) {
                return SwipeCategoryFragment.newInstance(categoryId);
            }
            SwipeCategoryFragment fragment = SwipeCategoryFragment.newInstance(categoryId, start, position, offset, null);
            // The saved scroll point is used once.
            start = ModelUtils.STREAM_SEQ_START;
            position = -1;
            offset = 0;
            return fragment;
        }

        /**
         * Pages restored by the fragment manager do not pass through getItem, so every page is
         * tied to the pager and its community here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int pagePosition) {
            SwipeCategoryFragment fragment = (SwipeCategoryFragment) super.instantiateItem(container, pagePosition);
            // Runs for new and restored pages alike, and again every time a page is instantiated.
            fragment.init(CategoryViewPagerFragment.this, userCategories.get(pagePosition));
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int pagePosition, Object object) {
            super.setPrimaryItem(container, pagePosition, object);
            primaryFragment = (SwipeCategoryFragment) object;
            primaryPosition = pagePosition;
            // Before this fragment is resumed, selection is left to onResume.
            if (isResumed() && primaryFragment != null && primaryFragment.getView() != null) {
                selectPage(primaryFragment, pagePosition);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (isResumed() && primaryFragment != null && primaryFragment.getView() != null) {
                selectPage(primaryFragment, primaryPosition);
            }
        }

        @Override
        public int getCount() {
            // An empty community list gives a pager with no pages.
            return userCategories.size();
        }

        /**
         * Every page is rebuilt when the pager is notified, since the list may have changed order.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}

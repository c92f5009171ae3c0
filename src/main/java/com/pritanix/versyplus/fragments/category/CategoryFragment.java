/*
 * Builds a community page in onViewCreated. It fills the cover area from the cached category,
 * loads the post stream from cache and starts the leaderboard load, which shows the cached
 * leaderboard first and then the server's. onStart and onStop must stay paired, so that polling
 * and pending-post listeners exist only while the page is started. The nested listeners hold the
 * fragment weakly and touch it only while its view exists, because their answers can outlive the
 * view.
 */
package com.pritanix.versyplus.fragments.category;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.adapters.scrollable.CategoryLeaderboardAdapter;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IUserWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.CachedCategoryLeaderboard;
import com.pritanix.versyplus.common.type.category.CategoryListener;
import com.pritanix.versyplus.common.type.category.CategoryManager;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.CategoryLeaderboard;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A community's own page: its cover area, its leaderboard (the best ranked members, the first
 * one crowned), a link to all its members and its posts. Polling and pending posts run while the
 * page is started.
 */
public final class CategoryFragment extends BaseCategoryFragment {

    /**
     * Used as the prefix of every log line here and returned as the fragment class identifier.
     */
    public static final String CLASS_TAG = "CategoryFragment";

    /**
     * Taken from the ServiceManager singleton when the fragment is constructed, and used here only
     * for the leaderboard.
     */
    private CategoryManager categoryManager = ServiceManager.getInstance().getCategoryManager();
    private RecyclerView mLeaderboardList;
    private CategoryLeaderboardAdapter mLeaderboardAdapter;

    /**
     * Opens at the head of the stream with position -1 and offset 0, the same defaults the pager
     * uses when it has no scroll point to restore.
     */
    public static CategoryFragment newInstance(String categoryId) {
        return newInstance(categoryId, ModelUtils.STREAM_SEQ_START, -1, 0);
    }

    public static CategoryFragment newInstance(String categoryId, long start, int position, int offset) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        // These four keys are the ones CategoryViewPagerFragment reads back in onCreate.
        args.putString("arg", categoryId);
        args.putLong("start", start);
        args.putInt("position", position);
        args.putInt("offset", offset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLeaderboardList = (RecyclerView) view.findViewById(R.id.category_leaderboard_list);
        // The list scrolls horizontally, left to right.
        mLeaderboardList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts empty; showLeaderboard is the only code here that fills it.
        mLeaderboardAdapter = new CategoryLeaderboardAdapter(this, new ArrayList<IUserWrapper>(), R.layout.list_item_category_leaderboard);
        mLeaderboardList.setAdapter(mLeaderboardAdapter);

        // The click handler keeps only a weak reference and checks the host activity before it
        // navigates.
        mCategoryMembers.setOnClickListener(new MembersListenerImpl(this));

        // The cached category fills the cover area at once; the head page brings the current one.
        category = categoryContentManager.getCachedCategory(query);
        initCategoryCoverArea(category);

        fetchStreamDataFromCache(query, start, ModelUtils.STREAM_NO_SEQ, null, true);
        // Must come after the adapter is created above, since the cached leaderboard is shown
        // synchronously through mLeaderboardAdapter.
        fetchLeaderboard();
        showInvitePopup();
    }

    @Override
    protected void initCategoryCoverArea(ICategory category) {
        super.initCategoryCoverArea(category);
        IToolBarListener toolBarListener = getToolBarListener();
        // With no category there is no name to show, so the toolbar keeps its current title. A
        // long name is cut to VersyConstants.ACTIONBAR_MAX_CHARACTERS by Utils.setWordCutOffPoint.
        if (category != null && toolBarListener != null) {
            toolBarListener.setToolBarTitle(Utils.setWordCutOffPoint(category.getDisplayName(), VersyConstants.ACTIONBAR_MAX_CHARACTERS));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered while started and undone in onStop, so a page in the back stack neither polls
        // nor takes pending posts.
        categoryPollingManager.registerListener(query, categoryPollingListener);
        categoryPollingManager.startPolling(query, false);
        pendingContentManager.addPendingContentListenerMyFeed(this);
        // Runs after the listener is added, so pending content that arrives later is also
        // delivered to this page.
        replacePendingContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        categoryPollingManager.stopPolling(query);
        categoryPollingManager.unregisterListener(query);
        // Mirrors onStart; if a registration were left in place, a stopped page would keep
        // receiving updates.
        pendingContentManager.removePendingContentListenerMyFeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetAutoPlayScrollTrigger();
    }

    /**
     * Shows the cached leaderboard, then asks the server for the current one.
     */
    private void fetchLeaderboard() {
        // A failed cache read is caught and logged, so the server request below is still made.
        try {
            CachedCategoryLeaderboard cachedLeaderboard = categoryManager.getCachedCategoryLeaderboard(query);
            if (cachedLeaderboard != null) {
                showLeaderboard(cachedLeaderboard.getCategoryLeaderboard());
            }
        } catch (Exception e) {
            L.e("App-Versy", CLASS_TAG + ".fetchLeaderboard[" + query + "] - an error occurred reading the cached leaderboard", e);
        }

        // When the network is down, only the cached leaderboard, if there is one, stays on screen.
        if (isNetworkAvailable()) {
            try {
                // The result comes back later through
                // LeaderboardListenerImpl.onLeaderboardUpdated, which calls showLeaderboard again.
                AsyncTaskId asyncTaskId = categoryManager.getCategoryLeaderboard(new LeaderboardListenerImpl(this), query);
                L.d("App-Versy", CLASS_TAG + ".fetchLeaderboard[" + query + "] - asyncTaskId: " + asyncTaskId);
            } catch (Exception e) {
                L.e("App-Versy", CLASS_TAG + ".fetchLeaderboard[" + query + "] - an error occurred fetching the leaderboard", e);
            }
        }
    }

    /**
     * Rank follows the order the server gives, starting at 1.
     */
    private void showLeaderboard(CategoryLeaderboard categoryLeaderboard) {
        // For users [a, b, c] the wrappers get ranks 1, 2 and 3. A null leaderboard or a null user
        // list gives an empty list.
        List<IUserWrapper> users = new ArrayList<IUserWrapper>();
        if (categoryLeaderboard != null && categoryLeaderboard.getUsers() != null) {
            int ranking = 1;
            for (IUser user : categoryLeaderboard.getUsers()) {
                users.add(new IUserWrapper(user, ranking++));
            }
        }
        // Clearing first makes the server list replace the cached one instead of adding to it.
        mLeaderboardAdapter.clearDataSet();
        mLeaderboardAdapter.addToDataSet(users, false, null);
        // An empty result hides the row with GONE, so it takes no space in the layout.
        mLeaderboardList.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }

    /**
     * The host activity must be a MainActivity, or the cast in onClick throws ClassCastException.
     * A finishing activity is not asked to navigate.
     */
    private static final class MembersListenerImpl implements View.OnClickListener {
        private final WeakReference<CategoryFragment> fragmentWeakRef;

        private MembersListenerImpl(CategoryFragment fragment) {
            this.fragmentWeakRef = new WeakReference<CategoryFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            CategoryFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                MainActivity activity = (MainActivity) fragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Opens the followers screen for this page's category id, which is held in
                    // query.
                    activity.replaceWithFollowersFragment(fragment.query, true);
                }
            }
        }
    }

    /**
     * Holds the fragment weakly, so a slow leaderboard request does not keep a closed page in
     * memory.
     */
    private static final class LeaderboardListenerImpl implements CategoryListener {
        private final WeakReference<CategoryFragment> fragmentWeakRef;

        private LeaderboardListenerImpl(CategoryFragment fragment) {
            this.fragmentWeakRef = new WeakReference<CategoryFragment>(fragment);
        }

        @Override
        public void onMetadataUpdated(AsyncTaskId asyncTaskId, String categoryId, boolean success) {
        }

        @Override
        public void onLeaderboardUpdated(AsyncTaskId asyncTaskId, String categoryId, CategoryLeaderboard categoryLeaderboard) {
            L.d("App-Versy", CLASS_TAG + ".LeaderboardListenerImpl.onLeaderboardUpdated - categoryId: " + categoryId);
            CategoryFragment fragment = fragmentWeakRef.get();
            // Without its view, the fragment's list and adapter belong to a destroyed layout, so
            // the answer is dropped.
            if (fragment != null && fragment.getView() != null) {
                fragment.showLeaderboard(categoryLeaderboard);
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            // The leaderboard is extra to the page, so a failure leaves the cached one in place.
            L.e("App-Versy", CLASS_TAG + ".LeaderboardListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
        }
    }
}

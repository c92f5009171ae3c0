/*
 * Shows the list returned by BlockUsersManager.getBlockedUsers in a swipe-to-refresh RecyclerView,
 * reloading the full list from the network on every fetch. The first load runs from onViewCreated
 * through fetchStreamDataFromCache, which has no cache and always delegates to
 * fetchStreamDataFromNetwork. resetFetchHeadFromServer also ends in fetchStreamDataFromNetwork.
 * fetchStreamDataFromNetwork shows one of two loading indicators, then hands a
 * FetchBlockUsersListenerImpl to the manager. That listener carries the same overwrite flag as
 * isRefreshing, so the callback hides exactly the indicator that was shown before it replaces the
 * adapter contents or reports the error.
 */
package com.pritanix.versyplus.fragments.blocked;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.ManageBlockedUsersActivity;
import com.pritanix.versyplus.adapters.scrollable.ManageBlockedUsersAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.RichUserBlockWrapper;
import com.pritanix.versyplus.common.type.user.block.BlockUsersListener;
import com.pritanix.versyplus.common.type.user.block.BlockUsersManager;
import com.pritanix.versyplus.fragments.BaseStreamFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUser;
import io.swagger.client.model.RichUserBlock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ManageBlockedUsersFragment extends BaseStreamFragment {

    /**
     * Field initializers run in declaration order, so serviceManager must stay above
     * blockUsersManager, which is read from it.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private BlockUsersManager blockUsersManager = this.serviceManager.getBlockUsersManager();

    private RelativeLayout mProgressLayout;
    private TextView mProgressText;
    private TextView mManageBlockedTitle;
    private RelativeLayout mNoBlockedUsersLayout;


    /**
     * The Bundle is left empty because this fragment reads no arguments.
     */
    public static ManageBlockedUsersFragment newInstance() {
        ManageBlockedUsersFragment fragment = new ManageBlockedUsersFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public NavigationHelper.Location getCurrentLocation() {
        // No NavigationHelper location is reported for this screen.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_blocked_users, container, false);
        Toolbar mToolBar = (Toolbar) view.findViewById(R.id.tool_bar);
        mToolBar.setContentInsetsAbsolute(0,0);
        ((ManageBlockedUsersActivity)getActivity()).setSupportActionBar(mToolBar);
        ((ManageBlockedUsersActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ManageBlockedUsersActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((ManageBlockedUsersActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.manage_blocked_users_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
        mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());
        mList = (RecyclerView) view.findViewById(R.id.manage_blocked_users_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);
        mProgressLayout = (RelativeLayout)view.findViewById(R.id.download_layout_root);
        mProgressText = (TextView)view.findViewById(R.id.download_progress_text);
        mManageBlockedTitle = (TextView)view.findViewById(R.id.manage_blocked_users_title);
        mManageBlockedTitle.setTypeface(Utils.RobotoRegular(getActivity()));
        mNoBlockedUsersLayout = (RelativeLayout)view.findViewById(R.id.no_blocked_users_layout);


        // Without this call the home/up click would never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        setupScrollListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter must exist before the first fetch, because fetchStreamDataFromNetwork reads
        // mStreamAdapter.size() to size its progress overlay.
        mStreamAdapter = new ManageBlockedUsersAdapter(this, new ArrayList<>(), R.layout.list_item_manage_blocked_users);
        mList.setAdapter((ManageBlockedUsersAdapter)mStreamAdapter);
        mProgressLayout.setVisibility(RelativeLayout.GONE);
        // The trailing true is not forwarded, because fetchStreamDataFromCache always passes
        // false. The first load therefore uses the progress overlay rather than the swipe spinner.
        fetchStreamDataFromCache(null, start, ModelUtils.STREAM_NO_SEQ, null, true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            // The toolbar up arrow acts like the back button; any other item falls through to the
            // superclass.
            case android.R.id.home: {
                getActivity().onBackPressed();
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }


    @Override
    public void resetForFragmentClass(String arg) {

    }

    @Override
    public void resetFetchHeadFromServer(boolean restart) {
        // Resets the inherited paging state before reloading. The restart value becomes the
        // overwrite flag, so true shows the swipe spinner and false shows the overlay.
        start = ModelUtils.STREAM_SEQ_START;
        position = -1;
        offset = 0;
        this.resetForFragmentClass(null);
        this.fetchStreamDataFromNetwork(null, start, ModelUtils.STREAM_NO_SEQ, null, restart);
    }

    public void toggleNoBlockedUsersLayout(boolean show){
        if(show){
            mNoBlockedUsersLayout.setVisibility(RelativeLayout.VISIBLE);
        }
        else{
            mNoBlockedUsersLayout.setVisibility(RelativeLayout.GONE);
        }

    }
    @Override
    protected int getMaxResults() {
        return 20;
    }

    @Override
    public void fetchStreamDataFromCache(String arg, long start, long most_recent, String next, boolean networkFallback) {
        // no cache for blocked users, always fetch from the network
        this.fetchStreamDataFromNetwork(null, start, most_recent, next, false);
    }


    @Override
    public void fetchStreamDataFromNetwork(String arg, long start, long most_recent, String next, boolean overwriteCurrentData) {
        // With no network, no indicator is shown and the overwrite flag is passed on so
        // handleNoNetworkConnection can react to the kind of fetch.
        if(!networkConnectivityManager.isNetworkAvailable()){
            L.w("App-Versy", "ManageBlockedUsersFragment.fetchStreamDataFromNetwork - no network connection");
            handleNoNetworkConnection(overwriteCurrentData);
        }
        else{

            try {

                // A refresh uses the swipe spinner. Otherwise the overlay is shown and swipe is
                // disabled, so a second refresh cannot start while the overlay is up.
                if (overwriteCurrentData) {
                    mSwipeRefresh.setRefreshing(true);
                } else {
                    RelativeLayout.LayoutParams params;
                    // fill the screen if streamAdapter list is empty, otherwise center a small indicator
                    if (mStreamAdapter.size() == 0) {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        mProgressLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                        mProgressText.setTextColor(getResources().getColor(R.color.lightGrey));
                    } else {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        mProgressLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                        mProgressText.setTextColor(getResources().getColor(R.color.darkGrey));
                    }
                    // show progress layout
                    mProgressLayout.setLayoutParams(params);
                    mProgressLayout.setVisibility(RelativeLayout.VISIBLE);
                    mSwipeRefresh.setEnabled(false);
                }

                // The listener keeps the overwrite flag so the callback can undo the matching
                // indicator.
                BlockUsersListener blockUsersListener = new FetchBlockUsersListenerImpl(this, overwriteCurrentData);
                AsyncTaskId asyncTaskId = this.blockUsersManager.getBlockedUsers(blockUsersListener);
                L.d("App-Versy", "ManageBlockedUsersFragment.fetchStreamDataFromNetwork - asyncTaskId: " + asyncTaskId);
            }
            catch (Exception e){
                L.e("App-Versy", "ManageBlockedUsersFragment.fetchStreamDataFromNetwork - an error occurred fetching from network", e);
                if (overwriteCurrentData) {
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    mProgressLayout.setVisibility(RelativeLayout.GONE);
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
     * Static, with only a WeakReference to the fragment, so a pending request does not keep the
     * fragment alive. If the fragment has been collected, every callback does nothing.
     */
    private static class FetchBlockUsersListenerImpl implements BlockUsersListener {

        private final WeakReference<ManageBlockedUsersFragment> fragmentWeakRef;
        private final boolean isRefreshing;

        private FetchBlockUsersListenerImpl(ManageBlockedUsersFragment fragment, boolean isRefreshing) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.isRefreshing = isRefreshing;
        }


        @Override
        public void onBlockedUsersUpdated(AsyncTaskId asyncTaskId,List<RichUserBlock> blockedUsers) {
            L.d("App-Versy", "ManageBlockedUsersFragment.FetchBlockUsersListenerImpl.onBlockedUsersUpdated - asyncTaskId: " + asyncTaskId + ", blockedUsers: " + blockedUsers);
            ManageBlockedUsersFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {

                if(isRefreshing){
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mProgressLayout.setVisibility(RelativeLayout.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                }

                if(blockedUsers != null) {

                    fragment.mStreamAdapter.clearDataSet();
                    fragment.scrollListener.reset();

                    // no Blocked users, display no users blocked message.
                    if(fragment.mStreamAdapter.size() == 0 && blockedUsers.isEmpty()) {
                        fragment.toggleNoBlockedUsersLayout(true);
                    }
                    else{
                        fragment.toggleNoBlockedUsersLayout(false);
                    }
                    // Each RichUserBlock is wrapped in a RichUserBlockWrapper before updateAdapter
                    // receives the list.
                    List<RichUserBlockWrapper> blockList = new ArrayList<>();
                    for(RichUserBlock richUserBlock : blockedUsers){
                        blockList.add(new RichUserBlockWrapper(richUserBlock));
                    }
                    fragment.updateAdapter(blockList, false, null);
                }
            }
        }

        /**
         * Blocking and unblocking events are ignored because this listener is only used for the
         * fetch.
         */
        @Override
        public void onUserBlocked(AsyncTaskId asyncTaskId,IUser blockedUser) {
        }

        @Override
        public void onUserUnblocked(AsyncTaskId asyncTaskId,IUser unblockedUser) {
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId,AsyncTaskError error) {
            L.e("App-Versy", "ManageBlockedUsersFragment.FetchBlockUsersListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            ManageBlockedUsersFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {

                if(isRefreshing){
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mProgressLayout.setVisibility(RelativeLayout.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                }


                if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError)error, fragment.getActivity())) {
                    fragment.scrollListener.onError();

                    if (fragment.isVisible()) {
                        Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}

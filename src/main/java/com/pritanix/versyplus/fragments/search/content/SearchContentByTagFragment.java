/*
 * Shows content results for one tag as a paged stream, reading each page from the tag content
 * manager's cache first and falling back to an asynchronous network request. A page is identified
 * by its start sequence, and the head page uses the manager's separate head calls. Cached pages
 * and network results go through the same steps. An empty result marks the last adapter item as
 * having no next sequence, each result is wrapped with the page's start, previous, next and next
 * state, the list is handed to updateAdapter, and the fragment's start moves to the page's start.
 * Network results arrive through a static listener that holds the fragment only weakly.
 */
package com.pritanix.versyplus.fragments.search.content;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.search.content.CachedLocalSearchContentResults;
import com.pritanix.versyplus.common.type.search.content.TagContentListener;
import com.pritanix.versyplus.common.type.search.content.TagContentManager;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.SearchContentResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SearchContentByTagFragment extends BaseSearchContentFragment {

    /**
     * Both limits are read from application resources once, when the class is initialised, so
     * VersyApplication.instance must already be set by then.
     */
    private static final int TAG_CONTENT_CACHE_TIMEOUT_MILLIS = VersyApplication.instance.getResources().getInteger(R.integer.tag_content_cache_timeout_millis);
    private static final int TAG_CONTENT_MAX_RESULTS = VersyApplication.instance.getResources().getInteger(R.integer.tag_content_max_results);

    public static SearchContentByTagFragment newInstance(String query) {
        // Default entry point: the head page (STREAM_SEQ_START), position -1 and offset 0, the
        // same values that a reset uses.
        return newInstance(query, ModelUtils.STREAM_SEQ_START, -1, 0);
    }

    public static SearchContentByTagFragment newInstance(String query, long start, int position, int offset) {
        SearchContentByTagFragment fragment = new SearchContentByTagFragment();
        Bundle args = new Bundle();
        // The query goes under "arg", which the base onCreate reads back; start, position and
        // offset are stored beside it under their own keys.
        args.putString("arg", query);
        args.putLong("start", start);
        args.putInt("position", position);
        args.putInt("offset", offset);
        fragment.setArguments(args);
        return fragment;
    }

    private TagContentManager tagContentManager;

    public SearchContentByTagFragment() {
        // The manager is taken from the ServiceManager singleton in the constructor, which runs
        // before onCreate, so the singleton must be ready whenever the system recreates this
        // fragment.
        tagContentManager = ServiceManager.getInstance().getTagContentManager();
    }


    @Override
    protected int getMaxResults() {
        // This is the same constant that fetchStreamDataFromNetwork passes to the manager as the
        // page size.
        return TAG_CONTENT_MAX_RESULTS;
    }

    @Override
    public void fetchStreamDataFromCache(String tag, long start, long previous, String nextState, boolean resetFeedOnError) {
        try {
            CachedLocalSearchContentResults cachedLocalSearchContentResults;
            // The head page is looked up by tag alone; later pages are looked up by tag and start
            // sequence.
            if (ModelUtils.isStreamSequenceStart(start)) {
                cachedLocalSearchContentResults = tagContentManager.getCachedHeadTagContent(tag);
            } else {
                cachedLocalSearchContentResults = tagContentManager.getCachedTagContent(tag, start);
            }

            // A cache miss leads to a network fetch only if the caller asked for one through
            // resetFeedOnError.
            boolean fetchNew = resetFeedOnError;
            if (cachedLocalSearchContentResults != null) {
                LocalSearchContentResults localSearchContentResults = cachedLocalSearchContentResults.getLocalSearchContentResults();
                SearchContentResults searchContentResults = localSearchContentResults != null ? localSearchContentResults.getSearchContentResults() : null;

                // Both the wrapper and its inner results must be present for a hit; otherwise
                // fetchNew keeps the caller's value.
                if (localSearchContentResults != null && searchContentResults != null) {
                    // An empty page marks the end of the stream. The last adapter item's next is
                    // set to STREAM_NO_SEQ and the scroll listener is reset, but the empty list
                    // still goes through updateAdapter below.
                    if (searchContentResults.getResults().isEmpty()) {
                        ListItemWrapper listItemWrapper = mStreamAdapter.getAdjustedLastItem();
                        if (listItemWrapper != null) {
                            listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                        }
                        scrollListener.reset();
                    }

                    // create the stream content and append the next data set
                    List<IFeedEntryWrapper> wrapperList = new ArrayList<IFeedEntryWrapper>();
                    for (IUserFeedContent userFeed : searchContentResults.getResults()) {
                        // Every entry carries its page's start, previous, next and next state, so
                        // each item can later supply the sequence data of the page it came from.
                        wrapperList.add(new IFeedEntryWrapper(
                                localSearchContentResults.getStart(), localSearchContentResults.getPrevious(),
                                localSearchContentResults.getNext(), localSearchContentResults.getNextState(), userFeed));
                    }

                    // update the adapter with the new list
                    updateAdapter(wrapperList,
                            ModelUtils.isStreamFirstBeforeSecond(localSearchContentResults.getStart(), this.start), null);
                    // Updated only after updateAdapter, because the flag passed to updateAdapter
                    // compares the page's start with the previous value of this.start.
                    this.start = localSearchContentResults.getStart();

                    // cached data was found, no network fetch needed
                    fetchNew = false;
                }
            }

            if (fetchNew) {
                // The fallback uses isRefreshing false, so the downloading overlay is shown
                // instead of the swipe spinner.
                fetchStreamDataFromNetwork(tag, start, previous, nextState, false);
            }
        } catch (DatabaseException e) {
            // A database failure is logged, and the network is tried only under the same
            // resetFeedOnError rule that applies to a miss.
            L.e("App-Versy", "SearchContentByTagFragment.fetchStreamDataFromCache - an error occurred fetching from cache", e);
            if (resetFeedOnError) {
                fetchStreamDataFromNetwork(tag, start, previous, nextState, false);
            }
        }
    }

    @Override
    public void fetchStreamDataFromNetwork(String tag, long start, long previous, String nextState, boolean isRefreshing) {
        // check for network connection
        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", "SearchContentByTagFragment.fetchStreamDataFromNetwork - no network connection");
            handleNoNetworkConnection(isRefreshing);
        } else {
            try {
                // update ui
                if (isRefreshing) {
                    // A refresh reuses the swipe spinner. Other loads show the downloading overlay
                    // and disable swipe-to-refresh until the listener re-enables it.
                    mSwipeRefresh.setRefreshing(true);
                } else {
                    RelativeLayout.LayoutParams layoutParams;
                    // An empty adapter gets a full-screen overlay; when items are already shown, a
                    // small centred overlay is used instead.
                    if (mStreamAdapter.size() == 0) {
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
                    }
                    mDownloadingLayout.setLayoutParams(layoutParams);
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    mSwipeRefresh.setEnabled(false);
                }

                // The listener keeps isRefreshing so the callback undoes the same progress UI that
                // was switched on above.
                TagContentListener tagContentListener = new TagContentListenerImpl(this, isRefreshing);
                AsyncTaskId asyncTaskId;
                if (ModelUtils.isStreamSequenceStart(start)) {
                    // Head requests send only the tag and page size; later pages also pass
                    // nextState, start and previous.
                    asyncTaskId = tagContentManager.getHeadTagContent(tagContentListener, tag, TAG_CONTENT_MAX_RESULTS);
                } else {
                    asyncTaskId = tagContentManager.getTagContent(tagContentListener, tag, nextState, start, previous, TAG_CONTENT_MAX_RESULTS);
                }

                L.d("App-Versy", "SearchContentByTagFragment.fetchStreamDataFromNetwork - asyncTaskId: " + asyncTaskId);
            } catch (Exception e) {
                // Any exception while starting the request undoes the progress UI, reports the
                // error to the scroll listener, and shows a snackbar only while the fragment is
                // visible.
                L.e("App-Versy", "SearchContentByTagFragment.fetchStreamDataFromNetwork - an error occurred fetching from network", e);

                if (isRefreshing) {
                    mSwipeRefresh.setRefreshing(false);
                } else {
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
     * Static and holding only a weak reference, so a pending request does not keep the fragment
     * reachable; each callback does nothing once the fragment has been collected.
     */
    private static class TagContentListenerImpl implements TagContentListener {

        private final WeakReference<SearchContentByTagFragment> fragmentWeakRef;
        private final boolean isRefreshing;

        private TagContentListenerImpl(final SearchContentByTagFragment fragment, boolean isRefreshing) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.isRefreshing = isRefreshing;
        }

        /**
         * Stops the progress UI matching the load type, then applies the same page steps as the
         * cache path. A null result or null inner results only stop the progress UI.
         */
        @Override
        public void onTagContentUpdated(AsyncTaskId asyncTaskId, LocalSearchContentResults localSearchContentResults) {
            L.d("App-Versy", "SearchContentByTagFragment.TagContentListenerImpl.onTagContentUpdated - asyncTaskId: " + asyncTaskId + ", localSearchContentResults: " + localSearchContentResults);

            final SearchContentByTagFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                // stop refreshing
                if (isRefreshing) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                }

                if (localSearchContentResults != null) {
                    // clear the existing items if were on page one
                    if (ModelUtils.isStreamSequenceStart(localSearchContentResults.getStart())) {
                        fragment.mStreamAdapter.clearDataSet();
                        fragment.scrollListener.reset();
                    }

                    SearchContentResults searchContentResults = localSearchContentResults.getSearchContentResults();
                    if (searchContentResults != null) {
                        if (searchContentResults.getResults().isEmpty()) {
                            ListItemWrapper listItemWrapper = fragment.mStreamAdapter.getAdjustedLastItem();
                            if (listItemWrapper != null) {
                                listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                            }
                            fragment.scrollListener.reset();
                        }

                        // create the stream content and append the next data set
                        List<IFeedEntryWrapper> wrapperList = new ArrayList<IFeedEntryWrapper>();
                        for (IUserFeedContent userFeed : searchContentResults.getResults()) {
                            wrapperList.add(new IFeedEntryWrapper(
                                    localSearchContentResults.getStart(), localSearchContentResults.getPrevious(),
                                    localSearchContentResults.getNext(), localSearchContentResults.getNextState(), userFeed));
                        }

                        // update the adapter with the new list
                        fragment.updateAdapter(wrapperList,
                                ModelUtils.isStreamFirstBeforeSecond(localSearchContentResults.getStart(), fragment.start), null);
                        // As in the cache path, start moves only after updateAdapter has compared
                        // against the old value.
                        fragment.start = localSearchContentResults.getStart();
                    }
                }
            }
        }

        /**
         * The progress UI is always undone. The error is cast to VersyAsyncTaskError, so any other
         * AsyncTaskError type throws ClassCastException here.
         */
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "SearchContentByTagFragment.TagContentListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);

            SearchContentByTagFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                // stop refreshing
                if (isRefreshing) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                }

                // When handleServerError returns false, the scroll listener is told of the error
                // and a connection snackbar is shown if the fragment is visible.
                if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
                    fragment.scrollListener.onError();
                    if (fragment.isVisible()) {
                        Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}

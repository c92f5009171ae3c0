/*
 * Shows the home stream of feed entries. On view creation it reads the page at the current start
 * position from the local cache, and only on that initial load, and only if no cached page was
 * rendered, it asks the stream manager for a page over the network. Network results come back
 * through a static listener that holds the fragment weakly and mirrors the cache path: it hides
 * the loading indicator, toggles the empty-state layout, wraps each entry with its page's start,
 * previous, next and nextState values and hidden flag, pushes the wrappers into the adapter and
 * records the page start. Both paths mutate the same inherited state (mStreamAdapter,
 * scrollListener, isFetching, start and the loading views), and a head page arriving from the
 * network clears the adapter first, so it replaces the list instead of appending.
 */
package com.pritanix.versyplus.fragments.stream;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedManager;
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedManager;
import com.pritanix.versyplus.common.type.publish.PendingContentListener;
import com.pritanix.versyplus.common.type.stream.CachedLocalIStreamPage;
import com.pritanix.versyplus.common.type.stream.VersyStreamListener;
import com.pritanix.versyplus.common.type.stream.VersyStreamManager;
import com.pritanix.versyplus.fragments.BaseContentStreamFragment;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.fragments.conversation.ConversationFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.notification.helper.GenericNotificationHelper;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserFeedContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class VersyStreamFragment extends BaseContentStreamFragment implements PendingContentListener {

    public static final String CLASS_TAG = "VersyStreamFragment";

    /**
     * Read from resources when the class is first loaded, through the application singleton, so
     * VersyApplication.instance must already be set before this fragment class is touched.
     */
    private static final int VERSY_STREAM_CACHE_TIMEOUT_MILLIS =
            VersyApplication.instance.getResources().getInteger(R.integer.versy_stream_cache_timeout_millis);
    /**
     * Page size passed to both the head and the positioned network request, and returned by
     * getMaxResults to the base fragment.
     */
    private static final int VERSY_STREAM_MAX_RESULTS =
            VersyApplication.instance.getResources().getInteger(R.integer.versy_stream_max_results);

    /**
     * All managers are fetched from singletons when the fragment is constructed; the network
     * listener reaches contentFeedManager, navigationHelper and deltaManager through its fragment
     * reference.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private VersyStreamManager versyStreamManager = serviceManager.getVersyStreamManager();
    private MyBroadcastFeedManager myBroadcastFeedManager = serviceManager.getMyBroadcastFeedManager();
    private ContentFeedManager contentFeedManager = serviceManager.getContentFeedManager();
    private DeltaManager deltaManager = serviceManager.getDeltaManager();
    private NavigationHelper navigationHelper = NavigationHelper.getInstance();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host may not supply a toolbar listener, in which case the title is left unchanged.
        IToolBarListener listener = getToolBarListener();
        if (listener != null){
            listener.setToolBarTitle(getString(R.string.versystream_home));
        }

        // override new posts text
        TextView newPosts = (TextView)view.findViewById(R.id.news_text);
        newPosts.setText(R.string.new_posts);
        mAddContent.setVisibility(View.VISIBLE);

        // The banner is hidden before the reload is triggered; fetchStreamDataFromNetwork also
        // hides it whenever a head page is requested.
        mUpdatesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("App-Versy", String.format("%s.onViewCreated - pressed new posts", VersyStreamFragment.class.getSimpleName()));
                mUpdatesLayout.setVisibility(View.GONE);
                resetFetchHeadFromServer(true);
            }
        });

        GenericNotificationHelper.getInstance().removeNotification();

        // Initial load: isInit true lets the cache lookup fall back to the network when no page is
        // cached for start; previous is STREAM_NO_SEQ and nextState null because no earlier page
        // exists yet.
        fetchStreamDataFromCache(null, start, ModelUtils.STREAM_NO_SEQ, null, true);
    }

    @Override
    public void onPendingContentUpdated(String taskId, List<PendingIFeedEntryWrapper> pendingIFeedEntryWrapperList) {
    }

    @Override
    protected int getMaxResults() {
        return VERSY_STREAM_MAX_RESULTS;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Renders at most one cached page directly into the adapter: the head page when req_start
     * marks the stream start, otherwise the page stored under req_start. requestId is not used
     * here.
     */
    @Override
    public void fetchStreamDataFromCache(final String requestId, long req_start, long req_previous, String req_nextState, boolean isInit) {
        L.i("App-Versy", String.format("%s.fetchStreamDataFromCache - start: req.start: %s, req.previous: %s",
                VersyStreamFragment.class.getSimpleName(), req_start, req_previous));

        // Becomes true only after a page whose LocalIStreamPage and IStreamPage are both non-null
        // has been rendered; a missing page or a DatabaseException leaves it false, which is what
        // triggers the network fallback below.
        boolean hasCachedVersyStream = false;

        try {
            CachedLocalIStreamPage cachedVersyStream = null;
            if (ModelUtils.isStreamSequenceStart(req_start)) {
                cachedVersyStream = versyStreamManager.getCachedHeadVersyStream();
            } else {
                cachedVersyStream = versyStreamManager.getCachedVersyStream(req_start);
            }

            if (cachedVersyStream != null) {

                LocalIStreamPage localIStreamPage = cachedVersyStream.getLocalIStreamPage();
                IStreamPage iStreamPage = localIStreamPage != null ? localIStreamPage.getIStreamPage() : null;

                if (localIStreamPage != null && iStreamPage != null) {

                    L.i("App-Versy", String.format("%s.fetchStreamDataFromCache - result: localIStreamPage.getStart(): %s, localIStreamPage.getNext(): %s, localIStreamPage.getPrevious(): %s",
                                VersyStreamFragment.class.getSimpleName(), localIStreamPage.getStart(), localIStreamPage.getNext(), localIStreamPage.getPrevious()));

                    // The empty state needs both an empty adapter and an empty page; for example,
                    // 5 items already shown and a page of 0 entries keeps the layout hidden.
                    if (mStreamAdapter.size() == 0 && iStreamPage.getEntries().size() == 0) {
                        mNoStreamLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoStreamLayout.setVisibility(View.GONE);
                    }

                    if (iStreamPage.getEntries().isEmpty()) {
                        // no more entries, reset the end state of the last item
                        ListItemWrapper lastItem = mStreamAdapter.getAdjustedLastItem();
                        if (lastItem != null) {
                            lastItem.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                        }
                        this.scrollListener.reset();
                    }

                    // Every wrapper from one page gets the same four page values, plus a hidden
                    // flag looked up in deltaManager by the entry's content id.
                    List<IFeedEntryWrapper> items = new ArrayList<IFeedEntryWrapper>();
                    for (IFeedEntry entry : iStreamPage.getEntries()) {
                        IUserFeedContent content = ModelUtils.getIUserFeedContent(entry);
                        items.add(new IFeedEntryWrapper(
                                localIStreamPage.getStart(),
                                localIStreamPage.getPrevious(),
                                localIStreamPage.getNext(),
                                localIStreamPage.getNextState(),
                                entry, deltaManager.isContentHidden(content.getId())));
                    }

                    // The second argument is computed against this.start before it is overwritten
                    // below, so it compares the new page with the previously shown one; categories
                    // are turned into a lookup map for the adapter.
                    updateAdapter(items, ModelUtils.isStreamFirstBeforeSecond(localIStreamPage.getStart(), this.start),
                            ModelUtils.generateCategoryLookupMap(iStreamPage.getCategories()));

                    // Must stay after updateAdapter; moving it earlier would make the ordering
                    // check compare the page with itself.
                    this.start = localIStreamPage.getStart();
                    L.i("App-Versy", String.format("%s.fetchStreamDataFromCache - end: this.start: %s",
                                VersyStreamFragment.class.getSimpleName(), this.start));

                    hasCachedVersyStream = true;
                }
            }
        } catch (DatabaseException e) {
            L.e("App-Versy", String.format("%s.fetchStreamDataFromCache - an error occurred fetching from cache",
                    VersyStreamFragment.class.getSimpleName()), e);
        }

        // fall back to the network only when requested
        if (isInit && !hasCachedVersyStream) {
            // The fallback is a non-refresh fetch, so the overlay indicator is used instead of the
            // swipe spinner.
            fetchStreamDataFromNetwork(null, req_start, req_previous, req_nextState, false);
        }
    }

    @Override
    public void fetchStreamDataFromNetwork(String requestId, final long req_start, long req_previous, String req_nextState, final boolean isRefresh) {
        L.i("App-Versy", String.format("%s.fetchStreamDataFromNetwork - start: req.start: %s, req.previous: %s",
                VersyStreamFragment.class.getSimpleName(), req_start, req_previous));
        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", String.format("%s.fetchStreamDataFromNetwork - no network connection",
                    VersyStreamFragment.class.getSimpleName()));
            handleNoNetworkConnection(isRefresh);
        } else {
            try {
                if (isRefresh) {
                    mSwipeRefresh.setRefreshing(true);
                } else {
                    // set the position and background based on whether content is already shown
                    RelativeLayout.LayoutParams params;
                    // With an empty adapter the overlay fills the parent, with the fullscreen
                    // background and light text; with items already shown it becomes a centered
                    // wrap-content box with the small background and dark text.
                    if (mStreamAdapter.size() == 0) {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));
                    } else {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // -1 is the value of RelativeLayout.TRUE, so this turns the
                        // center-in-parent rule on.
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
                    }
                    mDownloadingLayout.setLayoutParams(params);
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    mSwipeRefresh.setEnabled(false);
                    isFetching = true;
                }

                // A new listener per request captures isRefresh, so the callback undoes the same
                // indicator mode that was set up here.
                VersyStreamListener listener = new VersyStreamListenerImpl(this, isRefresh);

                AsyncTaskId asyncTaskId;
                // The head request uses only the page size; req_nextState and req_previous are
                // sent only for a positioned page.
                if (ModelUtils.isStreamSequenceStart(req_start)) {
                    mUpdatesLayout.setVisibility(View.GONE);
                    asyncTaskId = versyStreamManager.getHeadVersyStream(listener, VERSY_STREAM_MAX_RESULTS);
                } else {
                    asyncTaskId = versyStreamManager.getVersyStream(listener, req_nextState, req_start, req_previous, VERSY_STREAM_MAX_RESULTS);
                }

                L.d("App-Versy", String.format("%s.fetchStreamDataFromNetwork - asyncTaskId: %s",
                        VersyStreamFragment.class.getSimpleName(), asyncTaskId));
            } catch (Exception e) {
                L.e("App-Versy", String.format("%s.fetchStreamDataFromNetwork - an error occurred fetching from network",
                        VersyStreamFragment.class.getSimpleName()), e);

                if (isRefresh) {
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    mDownloadingLayout.setVisibility(View.GONE);
                    mSwipeRefresh.setEnabled(true);
                    isFetching = false;
                }

                scrollListener.onError();

                // The snackbar is shown only while the fragment is visible, so getView has a view
                // to attach it to.
                if (isVisible()) {
                    Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }

    /**
     * Static, so it keeps no implicit reference to the fragment; the weak reference is the only
     * link, and a task that finishes after the fragment is collected finds null and does nothing.
     */
    private static class VersyStreamListenerImpl implements VersyStreamListener {

        private final WeakReference<VersyStreamFragment> fragmentWeakRef;
        private final boolean isRefresh;

        private VersyStreamListenerImpl(VersyStreamFragment fragment, boolean isRefresh) {
            fragmentWeakRef = new WeakReference<VersyStreamFragment>(fragment);
            this.isRefresh = isRefresh;
        }

        @Override
        public void onVersyStreamUpdated(AsyncTaskId asyncTaskId, LocalIStreamPage localIStreamPage) {
            L.d("App-Versy", String.format("%s.VersyStreamListenerImpl.onVersyStreamUpdated - asyncTaskId: %s",
                    VersyStreamFragment.class.getSimpleName(), asyncTaskId));
            VersyStreamFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                // The indicator is reset before the page null checks, so it is undone even when
                // the task delivers no page.
                if (isRefresh) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                    fragment.isFetching = false;
                }

                if (localIStreamPage != null) {

                    // A head page replaces the list: the adapter is cleared and the scroll
                    // listener reset before the new entries are added, for example when a
                    // pull-to-refresh result arrives.
                    if (ModelUtils.isStreamSequenceStart(localIStreamPage.getStart())) {
                        fragment.mStreamAdapter.clearDataSet();
                        fragment.scrollListener.reset();
                    }

                    IStreamPage iStreamPage = localIStreamPage.getIStreamPage();
                    if (iStreamPage != null) {
                        L.i("App-Versy", String.format("%s.VersyStreamListenerImpl.onVersyStreamUpdated - result: localIStreamPage.getStart(): %s, localIStreamPage.getNext(): %s, localIStreamPage.getPrevious(): %s",
                                    VersyStreamFragment.class.getSimpleName(), localIStreamPage.getStart(), localIStreamPage.getNext(), localIStreamPage.getPrevious()));

                        if (fragment.mStreamAdapter.size() == 0 && iStreamPage.getEntries().size() == 0) {
                            fragment.mNoStreamLayout.setVisibility(View.VISIBLE);
                        } else {
                            fragment.mNoStreamLayout.setVisibility(View.GONE);
                        }

                        // Same end-of-stream handling as the cache path: the last item's next is
                        // reset to STREAM_NO_SEQ and the scroll listener is reset.
                        if (iStreamPage.getEntries().isEmpty()) {
                            // no more entries, reset the end state of the last item
                            ListItemWrapper lastItem = fragment.mStreamAdapter.getAdjustedLastItem();
                            if (lastItem != null) {
                                lastItem.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                            }
                            fragment.scrollListener.reset();
                        }

                        List<IFeedEntryWrapper> items = new ArrayList<IFeedEntryWrapper>();
                        for (IFeedEntry entry : iStreamPage.getEntries()) {
                            IUserFeedContent content = ModelUtils.getIUserFeedContent(entry);

                            // For each entry fetched from the network, the stored content feed for
                            // its id is deleted and the saved navigation for its conversation
                            // location is reset. A failure is only logged, and the entry is still
                            // wrapped and added.
                            try {
                                fragment.contentFeedManager.deleteContentFeed(content.getId());
                                fragment.navigationHelper.resetForFragmentClass(ConversationFragment.getDefaultLocation(content.getId()));
                            } catch (Exception e) {
                                L.e("App-Versy", String.format("%s.VersyStreamListenerImpl.onVersyStreamUpdated - an error occurred resetting for conversation, id: %s",
                                        VersyStreamFragment.class.getSimpleName(), content.getId()), e);
                            }

                            items.add(new IFeedEntryWrapper(
                                    localIStreamPage.getStart(),
                                    localIStreamPage.getPrevious(),
                                    localIStreamPage.getNext(),
                                    localIStreamPage.getNextState(),
                                    entry, fragment.deltaManager.isContentHidden(content.getId())));
                        }

                        // As in the cache path, the ordering check uses fragment.start before it
                        // is updated on the next statement.
                        fragment.updateAdapter(items, ModelUtils.isStreamFirstBeforeSecond(localIStreamPage.getStart(), fragment.start),
                                ModelUtils.generateCategoryLookupMap(iStreamPage.getCategories()));

                        fragment.start = localIStreamPage.getStart();
                        L.i("App-Versy", String.format("%s.VersyStreamListenerImpl.onVersyStreamUpdated - end: fragment.start: %s",
                                VersyStreamFragment.class.getSimpleName(), fragment.start));
                    }
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", String.format("%s.VersyStreamListenerImpl.onError - asyncTaskId: %s, error: %s",
                    VersyStreamFragment.class.getSimpleName(), asyncTaskId, error));
            VersyStreamFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                if (isRefresh) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                    fragment.isFetching = false;
                }

                // The error is cast to VersyAsyncTaskError, so the task must report that subtype.
                // When handleServerError returns true the generic handling is skipped; otherwise
                // the scroll listener is notified and a snackbar is shown if the fragment is
                // visible.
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

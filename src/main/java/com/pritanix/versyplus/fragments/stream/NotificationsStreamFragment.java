/*
 * Shows a paged stream of the user's notifications, fills it from a local cache first and falls
 * back to the network when the cache gives no usable page. Every network page, whether for the
 * head or a later cursor, is handled by a listener. The listener undoes the loading state, wraps
 * each entry with the page's cursor values and hands the list to the base adapter. It also updates
 * the fragment's start cursor and restarts notification polling. Polling results either reload the
 * head at once or show a "new notifications" banner. Accepting a direct-message invite runs as a
 * separate request that marks the entry and opens the conversation.
 */
package com.pritanix.versyplus.fragments.stream;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingListener;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingManager;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.type.polling.NotificationPollingListener;
import com.pritanix.versyplus.common.type.stream.CachedLocalIStreamPage;
import com.pritanix.versyplus.common.type.stream.VersyNotificationsListener;
import com.pritanix.versyplus.common.type.stream.VersyNotificationsManager;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.fragments.BaseContentStreamFragment;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.notification.helper.GenericNotificationHelper;
import com.pritanix.versyplus.polling.MasterPollingManager;
import com.pritanix.versyplus.polling.notification.NotificationPollingManager;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserFeedContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A stream fragment whose start cursor, adapter, scroll listener and loading views are shared by
 * the static listener classes. The listeners reach them only through a weak reference.
 */
public final class NotificationsStreamFragment extends BaseContentStreamFragment {

    public static final String CLASS_TAG = "NotificationsStreamFragment";

    /**
     * Read from integer resources when the class is initialised, so the application instance must
     * already be set before this class is first touched.
     */
    private static final int NOTIFICATIONS_STREAM_CACHE_TIMEOUT_MILLIS = VersyApplication.instance
            .getResources().getInteger(R.integer.notifications_stream_cache_timeout_millis);

    /**
     * Page size passed to both head and cursor requests and reported through getMaxResults().
     */
    private static final int NOTIFICATIONS_STREAM_MAX_RESULTS = VersyApplication.instance
            .getResources().getInteger(R.integer.notifications_stream_max_results);

    public static NotificationsStreamFragment newInstance() {
        // Defaults to the head of the stream with position -1 and offset 0, the same values
        // getDefaultLocation() uses.
        return newInstance(ModelUtils.STREAM_SEQ_START, -1, 0);
    }

    public static NotificationsStreamFragment newInstance(long start, int position, int offset) {
        NotificationsStreamFragment fragment = new NotificationsStreamFragment();
        // Values go into the arguments bundle under the keys "start", "position" and "offset",
        // which Android keeps when it recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putLong("start", start);
        arguments.putInt("position", position);
        arguments.putInt("offset", offset);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static NavigationHelper.Location getDefaultLocation() {
        // Builds a navigation target with the same defaults as newInstance(), so navigating here
        // opens the head of the stream.
        NavigationHelper.Location defaultLocation = new NavigationHelper.Location(NotificationsStreamFragment.class);
        defaultLocation.setStart(ModelUtils.STREAM_SEQ_START);
        defaultLocation.setPosition(-1);
        defaultLocation.setOffset(0);
        return defaultLocation;
    }

    /**
     * Receives notification pages fetched over the network. A weak reference keeps a pending
     * request from holding a destroyed fragment alive, and isRefreshing tells it which loading
     * state to undo.
     */
    private static class VersyNotificationsListenerImpl implements VersyNotificationsListener {
        private final WeakReference<NotificationsStreamFragment> fragmentWeakRef;
        /**
         * True when the request came from a swipe refresh, false when it used the downloading
         * overlay and the isFetching flag.
         */
        private final boolean isRefreshing;

        private VersyNotificationsListenerImpl(NotificationsStreamFragment fragment, boolean isRefreshing) {
            this.fragmentWeakRef = new WeakReference<NotificationsStreamFragment>(fragment);
            this.isRefreshing = isRefreshing;
        }

        @Override
        public void onVersyNotificationsUpdated(AsyncTaskId asyncTaskId, LocalIStreamPage localIStreamPage) {
            L.d("App-Versy", CLASS_TAG + ".VersyNotificationsListenerImpl.onVersyNotificationsUpdated - asyncTaskId: " + asyncTaskId + ", localIStreamPage: " + localIStreamPage);

            NotificationsStreamFragment fragment = fragmentWeakRef.get();
            // The fragment has been collected, so the result is dropped without touching any UI.
            if (fragment == null) {
                return;
            }

            // Mirrors how fetchStreamDataFromNetwork set up loading. A refresh only stops the
            // spinner, while the other path also hides the overlay, re-enables swipe and clears
            // isFetching.
            if (isRefreshing) {
                fragment.mSwipeRefresh.setRefreshing(false);
            } else {
                fragment.mDownloadingLayout.setVisibility(View.GONE);
                fragment.mSwipeRefresh.setEnabled(true);
                fragment.isFetching = false;
            }

            // A null page resets only the loading state. The adapter stays as it was and polling
            // is not restarted.
            if (localIStreamPage != null) {
                // A head page replaces the whole list, so the adapter is emptied and the scroll
                // listener reset before the new entries are added.
                if (ModelUtils.isStreamSequenceStart(localIStreamPage.getStart())) {
                    fragment.mStreamAdapter.clearDataSet();
                    fragment.scrollListener.reset();
                }

                IStreamPage iStreamPage = localIStreamPage.getIStreamPage();
                if (iStreamPage != null) {
                    // The adapter was just cleared for a head page, so an empty head page shows
                    // the empty-stream placeholder. An empty later page hides it because older
                    // items are still listed.
                    if (fragment.mStreamAdapter.size() == 0 && iStreamPage.getEntries().size() == 0) {
                        fragment.mNoStreamLayout.setVisibility(View.VISIBLE);
                    } else {
                        fragment.mNoStreamLayout.setVisibility(View.GONE);
                    }

                    // An empty page marks the end of the stream. The last item's next cursor is
                    // set to no-seq so scrolling stops requesting more pages.
                    if (iStreamPage.getEntries().isEmpty()) {
                        ListItemWrapper listItemWrapper = fragment.mStreamAdapter.getAdjustedLastItem();
                        if (listItemWrapper != null) {
                            listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                        }
                        fragment.scrollListener.reset();
                    }

                    // Each entry carries the page's start, previous, next and nextState values, so
                    // paging can continue from any item. Entries without user feed content are
                    // never marked hidden.
                    List<IFeedEntryWrapper> updatedContent = new ArrayList<IFeedEntryWrapper>();
                    for (IFeedEntry IFeedEntry : iStreamPage.getEntries()) {
                        IUserFeedContent iUserFeedContent = ModelUtils.getIUserFeedContent(IFeedEntry);
                        boolean hideBlockedContent = iUserFeedContent != null ? fragment.deltaManager.isContentHidden(iUserFeedContent.getId()) : false;
                        updatedContent.add(new IFeedEntryWrapper(
                                localIStreamPage.getStart(),
                                localIStreamPage.getPrevious(),
                                localIStreamPage.getNext(),
                                localIStreamPage.getNextState(),
                                IFeedEntry,
                                hideBlockedContent));
                    }
                    // Compared against the old fragment start before that start is overwritten
                    // below, so the order of these lines matters.
                    boolean hasMoreTopItems = ModelUtils.isStreamFirstBeforeSecond(localIStreamPage.getStart(), fragment.start);
                    fragment.updateAdapter(updatedContent, hasMoreTopItems, ModelUtils.generateCategoryLookupMap(iStreamPage.getCategories()));
                    fragment.start = localIStreamPage.getStart();
                    // Polling restarts only after a page is applied. A head request had stopped
                    // and cleared it in fetchStreamDataFromNetwork.
                    fragment.notificationPollingManager.startPolling(true);

                    L.i("App-Versy", CLASS_TAG + ".VersyNotificationsListenerImpl.onVersyNotificationsUpdated - end: fragment.start: " + fragment.start);
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", CLASS_TAG + ".VersyNotificationsListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);

            // As in the success path, a collected fragment ends handling here.
            NotificationsStreamFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                return;
            }

            // Only the refresh path restarts polling here, with false instead of the true used
            // after a successful page.
            if (isRefreshing) {
                fragment.notificationPollingManager.startPolling(false);
                fragment.mSwipeRefresh.setRefreshing(false);
            } else {
                fragment.mDownloadingLayout.setVisibility(View.GONE);
                fragment.mSwipeRefresh.setEnabled(true);
                fragment.isFetching = false;
            }
            // If the shared handler does not deal with the error, the scroll listener is told so
            // it can retry later. The snackbar appears only while the fragment is visible, so
            // getView() has a view to attach to.
            if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
                fragment.scrollListener.onError();
                if (fragment.isVisible()) {
                    Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue),
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Turns polling results into either an immediate head reload or the new-notifications banner,
     * holding the fragment weakly like the other listeners.
     */
    private static class NotificationPollingListenerImpl implements NotificationPollingListener {
        private final WeakReference<NotificationsStreamFragment> fragmentWeakRef;

        private NotificationPollingListenerImpl(NotificationsStreamFragment fragment) {
            fragmentWeakRef = new WeakReference<NotificationsStreamFragment>(fragment);
        }

        @Override
        public void onNotificationsPolling(boolean hasNewNotifications) {
            L.i("App-Versy", CLASS_TAG + ".NotificationPollingListenerImpl.onNotificationsPolling - hasNewNotification: " + hasNewNotifications);

            NotificationsStreamFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                return;
            }

            // New notifications are acted on only when no swipe refresh or overlay fetch is
            // running. If the list is at the top they are loaded directly, otherwise the banner
            // lets the user choose. In every other case the banner is hidden.
            if (hasNewNotifications && !fragment.mSwipeRefresh.isRefreshing() && !fragment.isFetching) {
                if (fragment.isScrolledToTop()) {
                    fragment.resetFetchHeadFromServer(false);
                    fragment.mUpdatesLayout.setVisibility(View.GONE);
                } else {
                    fragment.mUpdatesLayout.setVisibility(View.VISIBLE);
                }
            } else {
                fragment.mUpdatesLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Count updates are not used by this screen.
         */
        @Override
        public void onNotificationsPollingCountUpdate(int count) {

        }
    }

    /**
     * Handles the result of accepting one invite and keeps the feed entry and user id so the entry
     * can be marked and the conversation opened.
     */
    private static class DirectMessagingListenerImpl implements DirectMessagingListener {
        private final WeakReference<NotificationsStreamFragment> fragmentWeakRef;
        private final IFeedEntry iFeedEntry;
        private final String userId;

        public DirectMessagingListenerImpl(NotificationsStreamFragment fragment, IFeedEntry iFeedEntry, String userId) {
            this.fragmentWeakRef = new WeakReference<NotificationsStreamFragment>(fragment);
            this.iFeedEntry = iFeedEntry;
            this.userId = userId;
        }

        @Override
        public void onInviteAccepted(AsyncTaskId asyncTaskId, String dmFeedId) {
            L.i("App-Versy", CLASS_TAG + ".DirectMessagingListenerImpl.onInviteAccepted - asyncTaskId: " + asyncTaskId + ", contentId: " + dmFeedId);

            NotificationsStreamFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                return;
            }

            // The overlay set up in onDMInviteAccepted is removed before the feed id is checked,
            // so a null id still leaves the UI usable.
            fragment.mDownloadingLayout.setVisibility(View.GONE);
            fragment.mSwipeRefresh.setEnabled(true);
            fragment.isFetching = false;

            if (dmFeedId != null) {
                MainActivity activity = (MainActivity) fragment.getActivity();
                // getActivity() is null once the fragment is detached, and a finishing activity
                // should not start navigation.
                if (activity != null && !activity.isFinishing()) {
                    // The tutorial is started before navigating whenever the preference says it
                    // has not been seen.
                    if (!PreferenceUtils.hasSeenTutorialDM()) {
                        activity.startDirectMessagingTutorial();
                    }

                    // Marks the invite entry as accepted and records the change with the delta
                    // manager so the change is kept locally.
                    ModelUtils.setInviteNotificationAccepted(iFeedEntry);
                    fragment.deltaManager.addNotificationDelta(iFeedEntry);

                    // The direct-message user list is refreshed before switching to the
                    // conversation for this user.
                    fragment.directMessagingUsersManager.refreshDMUsers();
                    activity.replaceWithDirectMessagingFragment(userId, true);
                }
            }
        }

        @Override
        public void onLeftConversation(AsyncTaskId asyncTaskId, String dmFeedId, boolean success) {

        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", CLASS_TAG + ".DirectMessagingListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);

            NotificationsStreamFragment fragment = fragmentWeakRef.get();
            if (fragment == null) {
                return;
            }

            // Same recovery as the non-refresh error path of the notifications listener. Polling
            // is not touched.
            fragment.mDownloadingLayout.setVisibility(View.GONE);
            fragment.mSwipeRefresh.setEnabled(true);
            fragment.isFetching = false;
            if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
                fragment.scrollListener.onError();
                if (fragment.isVisible()) {
                    Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue),
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Managers are fetched from shared singletons when the fragment is constructed, so every
     * instance works on the same cache, delta and messaging state.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private VersyNotificationsManager versyNotificationsManager = serviceManager.getVersyNotificationsManager();
    private DirectMessagingManager directMessagingManager = serviceManager.getDirectMessagingManager();
    private DeltaManager deltaManager = serviceManager.getDeltaManager();
    private DirectMessagingUsersManager directMessagingUsersManager = serviceManager.getDirectMessagingUsersManager();

    /**
     * Shared polling manager. Head fetches stop and clear it, and successful pages restart it.
     */
    private NotificationPollingManager notificationPollingManager = MasterPollingManager.getInstance().getNotificationPollingManager();
    /**
     * Created in onViewCreated, registered in onStart and unregistered in onStop. The fragment
     * lifecycle calls onViewCreated before onStart, so the listener exists when it is registered.
     */
    private NotificationPollingListener notificationPollingListener;

    @Override
    protected int getMaxResults() {
        return NOTIFICATIONS_STREAM_MAX_RESULTS;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base view must be set up first, because the banner, adapter and loading views used
        // below come from it.
        super.onViewCreated(view, savedInstanceState);

        IToolBarListener toolBarListener = getToolBarListener();
        if (toolBarListener != null) {
            toolBarListener.setToolBarTitle(getString(R.string.notifications_home));
        }
        TextView updatesText = (TextView) view.findViewById(R.id.news_text);
        updatesText.setText(R.string.new_notifications);
        // Tapping the banner hides it and reloads the head as a swipe refresh.
        mUpdatesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("App-Versy", CLASS_TAG + ".onViewCreated - pressed new posts");
                mUpdatesLayout.setVisibility(View.GONE);
                resetFetchHeadFromServer(true);
            }
        });

        // Clears the shown system notification since the user is now looking at the notifications
        // stream.
        GenericNotificationHelper.getInstance().removeNotification();

        notificationPollingListener = new NotificationPollingListenerImpl(this);

        // Analytics are logged only outside debug builds.
        if (!VersyApplicationUtils.isDebugBuild()) {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentType("Notifications"));
        }
        // The first load reads the cache for the current start with no previous cursor and falls
        // back to the network if the cache has nothing usable.
        fetchStreamDataFromCache(null, start, ModelUtils.STREAM_NO_SEQ, null, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        notificationPollingManager.registerListener(notificationPollingListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        notificationPollingManager.unregisterListener(notificationPollingListener);
    }

    /**
     * Shows a small centred overlay and disables swipe while the invite is accepted. Any
     * exception, including a failure to read the entry's content id, restores that state instead
     * of leaving the screen locked.
     */
    public void onDMInviteAccepted(IFeedEntry iFeedEntry, String indexedUserId) {
        try {
            String contentId = ModelUtils.getIFeedContent(iFeedEntry).getId();

            // Set up loading layout
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is the value of RelativeLayout.TRUE, so this turns centring on.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
            mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
            mDownloadingLayout.setLayoutParams(layoutParams);
            mDownloadingLayout.setVisibility(View.VISIBLE);
            mSwipeRefresh.setEnabled(false);

            // Perform the request
            isFetching = true;
            // isFetching was set just before this so polling results cannot start a head reload
            // while the invite request runs.
            AsyncTaskId asyncTaskId = directMessagingManager.acceptDMInvite(new DirectMessagingListenerImpl(this, iFeedEntry, indexedUserId), contentId);
            L.d("App-Versy", CLASS_TAG + ".onDMInviteAccepted - accepting dm invite, userId: " + indexedUserId + ", asyncTaskId: " + asyncTaskId);
        } catch (Exception e) {
            L.e("App-Versy", CLASS_TAG + ".onDMInviteAccepted - an error occurred accepting dm invite, userId: " + indexedUserId, e);
            mDownloadingLayout.setVisibility(View.GONE);
            mSwipeRefresh.setEnabled(true);
            isFetching = false;
        }
    }

    @Override
    public void fetchStreamDataFromCache(String streamId, long start, long previous, String nextState, boolean withFallback) {
        // Stays equal to withFallback unless a valid cached page is applied below.
        boolean fallBackToServer = withFallback;

        // Get cached notifications
        try {
            CachedLocalIStreamPage cachedLocalIStreamPage = null;
            // The head of the stream and later pages are kept as separate cache entries, so the
            // start cursor picks which one to read.
            if (ModelUtils.isStreamSequenceStart(start)) {
                cachedLocalIStreamPage = versyNotificationsManager.getCachedHeadVersyNotifications();
            } else {
                cachedLocalIStreamPage = versyNotificationsManager.getCachedVersyNotifications(start);
            }
            if (cachedLocalIStreamPage != null) {
                LocalIStreamPage localIStreamPage = cachedLocalIStreamPage.getLocalIStreamPage();
                IStreamPage iStreamPage = localIStreamPage != null ? localIStreamPage.getIStreamPage() : null;
                // Check to make sure the cached data is valid, if not fallback to server
                if (localIStreamPage != null && iStreamPage != null) {
                    // Reset UI aspects
                    if (mStreamAdapter.size() == 0 && iStreamPage.getEntries().size() == 0) {
                        // Unlike the network listener, this path does not clear the adapter for a
                        // head page before applying it.
                        mNoStreamLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoStreamLayout.setVisibility(View.GONE);
                    }
                    if (iStreamPage.getEntries().isEmpty()) {
                        ListItemWrapper listItemWrapper = mStreamAdapter.getAdjustedLastItem();
                        if (listItemWrapper != null) {
                            listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                        }
                        scrollListener.reset();
                    }

                    List<IFeedEntryWrapper> updatedContent = new ArrayList<IFeedEntryWrapper>();
                    for (IFeedEntry IFeedEntry : iStreamPage.getEntries()) {
                        IUserFeedContent iUserFeedContent = ModelUtils.getIUserFeedContent(IFeedEntry);
                        boolean hideBlockedContent = iUserFeedContent != null ? deltaManager.isContentHidden(iUserFeedContent.getId()) : false;
                        updatedContent.add(new IFeedEntryWrapper(
                                localIStreamPage.getStart(),
                                localIStreamPage.getPrevious(),
                                localIStreamPage.getNext(),
                                localIStreamPage.getNextState(),
                                IFeedEntry,
                                hideBlockedContent));
                    }

                    // Evaluated before this.start is replaced, the same as in the network
                    // listener.
                    boolean hasMoreTopItems = ModelUtils.isStreamFirstBeforeSecond(localIStreamPage.getStart(), this.start);
                    updateAdapter(updatedContent, hasMoreTopItems, ModelUtils.generateCategoryLookupMap(iStreamPage.getCategories()));
                    this.start = localIStreamPage.getStart();

                    // A valid cached page was applied, so no network request is made.
                    fallBackToServer = false;
                }
            }
        } catch (DatabaseException e) {
            L.e("App-Versy", CLASS_TAG + ".fetchStreamDataFromCache - an error occurred fetching from cache", e);
        }

        // If cache fetching failed, fetch from server
        if (fallBackToServer) {
            fetchStreamDataFromNetwork(null, start, previous, nextState, false);
        }
    }

    @Override
    public void fetchStreamDataFromNetwork(String streamId, long start, long previous, String nextState, boolean refresh) {
        // Handle a missing network connection and stop
        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork - no network connection");
            handleNoNetworkConnection(refresh);
            return;
        }

        try {
            // Set up the loading state
            if (refresh) {
                // Refreshes show only the swipe spinner and do not set isFetching. The polling
                // listener checks both.
                mSwipeRefresh.setRefreshing(true);
            } else {
                RelativeLayout.LayoutParams layoutParams = null;
                // With no items yet, the overlay fills the screen. Otherwise a small centred
                // overlay is shown over the existing list.
                if (mStreamAdapter.size() == 0) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                    mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                    mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
                }
                mDownloadingLayout.setLayoutParams(layoutParams);
                mDownloadingLayout.setVisibility(View.VISIBLE);
                mSwipeRefresh.setEnabled(false);
                isFetching = true;
            }

            VersyNotificationsListener versyNotificationsListener = new VersyNotificationsListenerImpl(this, refresh);
            AsyncTaskId asyncTaskId = null;
            // A head request stops and clears polling and hides the banner, so stale "new" results
            // cannot trigger a second head load while this one runs.
            if (ModelUtils.isStreamSequenceStart(start)) {
                notificationPollingManager.stopPolling();
                notificationPollingManager.clear();
                mUpdatesLayout.setVisibility(View.GONE);
                asyncTaskId = versyNotificationsManager.getHeadVersyNotifications(versyNotificationsListener, NOTIFICATIONS_STREAM_MAX_RESULTS);
            } else {
                // Later pages need the nextState, start and previous cursor values taken from the
                // wrapped entries.
                asyncTaskId = versyNotificationsManager.getVersyNotifications(versyNotificationsListener, nextState, start, previous, NOTIFICATIONS_STREAM_MAX_RESULTS);
            }
            L.d("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork - asyncTaskId: " + asyncTaskId);
        } catch (Exception e) {
            L.e("App-Versy", CLASS_TAG + ".fetchStreamDataFromNetwork - an error occurred fetching from network", e);
            // Restores whichever loading state was set above. The refresh branch also restarts
            // polling, matching the listener's error path.
            if (refresh) {
                notificationPollingManager.startPolling(false);
                mSwipeRefresh.setRefreshing(false);
            } else {
                mDownloadingLayout.setVisibility(View.GONE);
                mSwipeRefresh.setEnabled(true);
                isFetching = false;
            }
            // Tells the scroll listener that paging failed, then shows the connection snackbar
            // only while the fragment is visible.
            scrollListener.onError();
            if (isVisible()) {
                Snackbar.make(getView(), getString(R.string.server_connection_issue),
                        Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }


}

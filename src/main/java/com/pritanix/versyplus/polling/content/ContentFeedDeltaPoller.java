/*
 * Polls the server on an Android Handler for new content in one feed, named by an object id.
 * startPolling posts a runnable, either at once or after a delay. Each run checks the network, the
 * global schedule flag and this poller's isPolling flag. It then picks a poll token and asks the
 * network polling manager for the delta. The result reaches a listener that forwards the content
 * ids to ContentPollingManager. Every run, whether it polled, skipped or failed, posts a fresh
 * runnable after the configured frequency while polling is still on, so the chain continues until
 * stopPolling clears the flag.
 */
package com.pritanix.versyplus.polling.content;

import android.os.Handler;
import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedManager;
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedManager;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingManager;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.polling.PollingUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.ListWrapperIClientAlert;

import java.util.List;

/**
 * Class that wraps the handler and scheduled runnable for content feed
 */
class ContentFeedDeltaPoller {

    /**
     * Delay in milliseconds (10 s) before the first run when startPolling is asked for an initial
     * delay.
     */
    private static final int INITIAL_DELAY = 10000;

    /**
     * Created with the no-arg constructor, so it binds to the Looper of the thread that builds the
     * poller, and every run executes on that thread.
     */
    private final Handler contentFeedDeltaPollingHandler = new Handler();
    /**
     * Always the most recently posted runnable, because each run replaces it before reposting;
     * stopPolling can only remove this pending one.
     */
    private ContentFeedDeltaPollerRunnable contentFeedDeltaPollerRunnable;
    /**
     * Shared with the runnables, which read it both before polling and before rescheduling, so
     * clearing it ends the chain even while a run is in progress.
     */
    private boolean isPolling;

    /**
     * Does nothing while already polling, even for a different objectId, so callers must stop
     * first to switch feeds.
     */
    void startPolling(String objectId, boolean isInitialDelayNeeded) {
        if (!isPolling) {
            L.d("Polling-Versy", "ContentFeedDeltaPoller.startPolling - start polling " + objectId + "...");
            contentFeedDeltaPollerRunnable =
                    new ContentFeedDeltaPollerRunnable(this, objectId, new ContentFeedPollingListenerImpl(objectId));
            if (isInitialDelayNeeded) {
                contentFeedDeltaPollingHandler.postDelayed(contentFeedDeltaPollerRunnable, INITIAL_DELAY);
            } else {
                contentFeedDeltaPollingHandler.post(contentFeedDeltaPollerRunnable);
            }
            isPolling = true;
        }
    }

    void stopPolling() {
        if (isPolling) {
            L.d("Polling-Versy", "ContentFeedDeltaPoller.stopPolling - stop polling");
            // Removes only the pending run; a run already executing sees isPolling false in its
            // finally block and does not repost.
            contentFeedDeltaPollingHandler.removeCallbacks(contentFeedDeltaPollerRunnable);
            isPolling = false;
        }
    }

    boolean isPolling() {
        return isPolling;
    }

    String getRunningPollingObjectId() {
        // Returns null when stopped, so callers can compare ids without checking isPolling first.
        return isPolling ? contentFeedDeltaPollerRunnable.objectId : null;
    }

    /**
     * Receives results of the content feed delta request and forwards them; only the delta and
     * error callbacks are used by this poller.
     */
    private static class ContentFeedPollingListenerImpl implements NetworkPollingListener {

        private final String objectId;

        private ContentFeedPollingListenerImpl(String objectId) {
            this.objectId = objectId;
        }

        @Override
        public void onPollingContentFeedDelta(AsyncTaskId callId, String objectId, List<String> contentIds) {
            L.d("Polling-Versy", "ContentFeedDeltaPoller.ContentFeedPollingListenerImpl.onPollingContentFeedDelta - asyncTaskId: " + callId + ", objectId: " + objectId + ", contentIds: " + contentIds);
            // Uses the objectId passed by the callback rather than the field of the same name.
            ContentPollingManager.getInstance().updateContentFeedFromPolling(objectId, contentIds);
        }

        @Override
        public void onError(AsyncTaskId callId, AsyncTaskError error) {
            L.e("Polling-Versy", "ContentFeedDeltaPoller.ContentFeedPollingListenerImpl.onError - asyncTaskId: " + callId + ", error: " + error);
            if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
            }
        }

        // not used
        @Override
        public void onPollingVersyStream(AsyncTaskId asyncTaskId, PollingResponse response) {

        }
        @Override
        public void onPollingDMFeedDelta(AsyncTaskId asyncTaskId, String objectId,
                                         List<String> updatedGroupIds) {

        }
        @Override
        public void onPollingDMUsers(AsyncTaskId asyncTaskId, List<String> updatedUserIds) {

        }
        @Override
        public void onPollingCategoryDelta(AsyncTaskId callId, String objectId,
                                           List<String> updatedFeedIds) {

        }
        @Override
        public void onPollingUserCategories(AsyncTaskId callId, List<String> categoryIds) {

        }
        @Override
        public void onPullAlerts(AsyncTaskId callId, ListWrapperIClientAlert result) {

        }
    }

    /**
     * One scheduled poll attempt; each attempt schedules its successor in its finally block.
     */
    private static class ContentFeedDeltaPollerRunnable implements Runnable {
        private final String objectId;
        private final NetworkPollingListener networkPollingListener;
        private final ContentFeedDeltaPoller contentFeedDeltaPoller;

        /**
         * These dependencies are looked up when each runnable is constructed, which happens again
         * on every reschedule.
         */
        private NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();

        private ServiceManager serviceManager = ServiceManager.getInstance();
        private NetworkPollingManager networkPollingManager = serviceManager.getNetworkPollingManager();
        private MyBroadcastFeedManager myBroadcastFeedManager = serviceManager.getMyBroadcastFeedManager();
        private ContentFeedManager contentFeedManager = serviceManager.getContentFeedManager();

        private ContentFeedDeltaPollerRunnable(ContentFeedDeltaPoller contentFeedDeltaPoller, String objectId, NetworkPollingListener networkPollingListener) {
            this.contentFeedDeltaPoller = contentFeedDeltaPoller;
            this.objectId = objectId;
            this.networkPollingListener = networkPollingListener;
        }

        @Override
        public void run() {
            try {
                // If any condition fails, the poll is skipped, but the finally block still decides
                // whether to reschedule.
                if (networkConnectivityManager.isNetworkAvailable() && PollingUtils.isScheduleNextPoll()
                        && contentFeedDeltaPoller.isPolling()) {

                    String myUserId = UserHelper.getInstance().getId();
                    if (TextUtils.isEmpty(myUserId)) {
                        L.w("Polling-Versy", "ContentFeedDeltaPoller.ContentFeedDeltaPollerRunnable.run - user id is null, do nothing");
                        // Returning inside try still runs finally, so the chain keeps going and
                        // retries on the next period.
                        return;
                    }

                    // TODO: Should the polling frequency or delta token depend on the type of feed? What about category feeds?
                    String pollToken;
                     // When the polled feed is the current user's own id, the token comes from the
                     // broadcast feed manager; any other id uses the content feed manager's token
                     // for that id.
                     if (myUserId.equals(objectId)) {
                        pollToken = myBroadcastFeedManager.getPollToken();
                    } else {
                        pollToken = contentFeedManager.getPollToken(objectId);
                    }
                    if (TextUtils.isEmpty(pollToken)) {
                        L.w("Polling-Versy", "ContentFeedDeltaPoller.ContentFeedDeltaPollerRunnable.run - poll token is null, do nothing");
                        return;
                    }

                    L.d("Polling-Versy", "ContentFeedDeltaPoller.ContentFeedDeltaPollerRunnable.run - polling content feed, objectId: " + objectId + ", pollToken: " + pollToken);
                    // Asynchronous: the result or error arrives later through
                    // networkPollingListener.
                    networkPollingManager.pollContentFeedDelta(networkPollingListener, objectId, pollToken);

                } else {
                    // the next poll is not scheduled, there is no network or the polling is stopped
                    L.i("Polling-Versy", "ContentFeedDeltaPoller.ContentFeedDeltaPollerRunnable.run - polling not scheduled / no network, do nothing");
                }
            } catch (Exception e) {
                // Catching here keeps a failure from escaping run, so finally can still queue the
                // next poll.
                L.e("Polling-Versy", "ContentFeedDeltaPoller.ContentFeedDeltaPollerRunnable.run - an error occurred polling content feed, objectId: " + objectId, e);
            } finally {
                // queue up the next polling if still scheduled
                if (PollingUtils.isScheduleNextPoll() && contentFeedDeltaPoller.isPolling()) {
                    int contentFeedPollFrequencyMillis = VersyClientConfigHelper.getInstance().getContentFeedPollFrequencyMillis();
                    // A new instance is stored on the poller so stopPolling removes the right
                    // pending runnable; for example, a frequency of 30000 puts the next run 30 s
                    // after this one finishes.
                    contentFeedDeltaPoller.contentFeedDeltaPollerRunnable = new ContentFeedDeltaPollerRunnable(contentFeedDeltaPoller, objectId, networkPollingListener);
                    contentFeedDeltaPoller.contentFeedDeltaPollingHandler.postDelayed(contentFeedDeltaPoller.contentFeedDeltaPollerRunnable, contentFeedPollFrequencyMillis);
                } else {
                    L.i("Polling-Versy", "ContentFeedDeltaPoller.ContentFeedDeltaPollerRunnable.run - polling not scheduled, do not re-schedule");
                }
            }
        }
    }
}

/*
 * Polls the server for new content in one category at a time, using an Android Handler that
 * reschedules itself after each run. startPolling builds a runnable bound to the category id and
 * posts it, either at once or after ten seconds. Each run asks the network polling manager for the
 * category delta, using the stored poll token. Its finally block then posts a fresh runnable after
 * the configured frequency, for as long as polling stays on. Results come back through a listener
 * that forwards the content ids to the CategoryPollingManager singleton. The isPolling flag and
 * the current-runnable field are shared by the poller and its runnables, and stopPolling clears
 * the flag and removes the queued runnable, which ends the chain.
 */
package com.pritanix.versyplus.polling.category;

import android.os.Handler;
import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.CategoryContentManager;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingManager;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.polling.PollingUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.ListWrapperIClientAlert;

import java.util.List;

class CategoryDeltaPoller {

    /**
     * Delay in milliseconds before the first poll, used only when an initial delay is requested
     */
    private static final int INITIAL_DELAY = 10000;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the poller, and every
     * posted runnable runs there, so a poller must be built on a thread that has a Looper.
     */
    private final Handler categoryDeltaPollingHandler = new Handler();
    /**
     * Always the most recently posted runnable: run() replaces it with its successor before
     * posting, so removeCallbacks in stopPolling targets the one still queued.
     */
    private CategoryDeltaPollerRunnable categoryDeltaPollerRunnable;

    /**
     * Guards both start and stop; a runnable that fires after stopPolling sees false, so it skips
     * the poll and does not reschedule.
     */
    private boolean isPolling;

    /**
     * Start polling and specify whether or not we should use an initial delay.
     * If initialDelay is false, do not use a delay, i.e., we will poll immediately.  Else, use INITIAL_DELAY then poll
     *
     * @param categoryId   The category id
     * @param initialDelay Whether or not to use an initial delay before polling
     */
    void startPolling(final String categoryId, final boolean initialDelay) {
        // A second call while polling is ignored, even with a different category id, so switching
        // categories needs a stop first, as CategoryPollingManager does.
        if (!this.isPolling) {
            L.d("Polling-Versy", "CategoryDeltaPoller.startPolling - start polling " + categoryId + "...");
            this.categoryDeltaPollerRunnable = new CategoryDeltaPollerRunnable(this, categoryId, new CategoryPollingListenerImpl());

            if (initialDelay) {
                // E.g. with initialDelay true, the first poll runs 10000 ms after this call; every
                // later poll uses the configured stream frequency instead.
                this.categoryDeltaPollingHandler.postDelayed(categoryDeltaPollerRunnable, INITIAL_DELAY);
            } else {
                this.categoryDeltaPollingHandler.post(categoryDeltaPollerRunnable);
            }

            // The runnable checks this flag each time it runs; if it were false, the first run
            // would neither poll nor reschedule.
            this.isPolling = true;
        }
    }

    void stopPolling() {
        if (this.isPolling) {
            L.d("Polling-Versy", "CategoryDeltaPoller.stopPolling - stop polling");
            // Removing the queued successor ends the chain, since only run() posts new runnables.
            this.categoryDeltaPollingHandler.removeCallbacks(categoryDeltaPollerRunnable);
            this.isPolling = false;
        }
    }

    boolean isPolling() {
        return this.isPolling;
    }

    String getRunningPollingObjectId() {
        // Returns null when not polling, otherwise the id the current runnable holds; each
        // successor copies it, so it stays the id given to startPolling.
        return this.isPolling ? this.categoryDeltaPollerRunnable.categoryId : null;
    }

    /**
     * Static and stateless, so it holds no reference to the poller; one instance is made per
     * startPolling and shared by every rescheduled runnable.
     */
    private static class CategoryPollingListenerImpl implements NetworkPollingListener {

        @Override
        public void onPollingCategoryDelta(final AsyncTaskId asyncTaskId, final String categoryId,
                final List<String> contentIds) {
            L.d("Polling-Versy", "CategoryDeltaPoller.CategoryPollingListenerImpl.onPollingCategoryDelta - asyncTaskId: " + asyncTaskId
                    + ", categoryId: " + categoryId + ", contentIds: " + contentIds);
            // The manager decides from these ids whether the category has new posts, stores that
            // flag and notifies the category's listener.
            CategoryPollingManager.getInstance().updateCategoryFromPolling(categoryId, contentIds);
        }

        @Override
        public void onPollingVersyStream(final AsyncTaskId asyncTaskId, final PollingResponse pollingResponse) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPollingDMFeedDelta(final AsyncTaskId asyncTaskId, final String userId, final List<String> directIds) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPollingContentFeedDelta(final AsyncTaskId asyncTaskId, final String objectId,
                final List<String> contentIds) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPollingUserCategories(final AsyncTaskId asyncTaskId, final List<String> categoryIds) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPollingDMUsers(final AsyncTaskId asyncTaskId, final List<String> userIds) {
            // TODO should not get this poll callback
        }

        @Override
        public void onPullAlerts(final AsyncTaskId asyncTaskId, final ListWrapperIClientAlert alerts) {
            // TODO should not get this poll callback
        }

        @Override
        public void onError(final AsyncTaskId asyncTaskId, final AsyncTaskError error) {
            L.e("Polling-Versy", "CategoryDeltaPoller.CategoryPollingListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            // The cast requires every error delivered here to be a VersyAsyncTaskError; any other
            // type would throw ClassCastException.
            if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
            }
        }

    }

    /**
     * One instance per poll cycle; each run posts a new instance rather than reposting itself.
     */
    private static class CategoryDeltaPollerRunnable implements Runnable {

        private final String categoryId;
        private final CategoryDeltaPoller categoryDeltaPoller;
        private final NetworkPollingListener networkPollingListener;

        private NetworkConnectivityManager networkConnectivityManager;
        private ServiceManager serviceManager;
        private NetworkPollingManager networkPollingManager;
        private CategoryContentManager categoryContentManager;

        private CategoryDeltaPollerRunnable(final CategoryDeltaPoller categoryDeltaPoller, final String categoryId,
                final NetworkPollingListener networkPollingListener) {
            // Collaborators are fetched from singletons at construction, so each cycle uses
            // whatever ServiceManager returns at that moment.
            this.networkConnectivityManager = NetworkConnectivityManager.getInstance();
            this.serviceManager = ServiceManager.getInstance();
            this.networkPollingManager = serviceManager.getNetworkPollingManager();
            this.categoryContentManager = serviceManager.getCategoryContentManager();
            this.categoryDeltaPoller = categoryDeltaPoller;
            this.categoryId = categoryId;
            this.networkPollingListener = networkPollingListener;
        }

        @Override
        public void run() {
            try {
                // Polls only if the network is available, the global polling switch allows it and
                // this poller was not stopped; otherwise the cycle is skipped but may still be
                // rescheduled below.
                if (this.networkConnectivityManager.isNetworkAvailable() && PollingUtils.isScheduleNextPoll()
                        && this.categoryDeltaPoller.isPolling()) {
                    final String pollToken = this.categoryContentManager.getPollToken(this.categoryId);
                    // TextUtils.isEmpty is true for both null and "", so no request is sent; the
                    // chain keeps going, and a token stored later is used on the next cycle.
                    if (TextUtils.isEmpty(pollToken)) {
                        L.w("Polling-Versy", "CategoryDeltaPoller.CategoryDeltaPollerRunnable.run - poll token is null, do nothing");
                    } else {
                        L.d("Polling-Versy", "CategoryDeltaPoller.CategoryDeltaPollerRunnable.run - polling category feed, categoryId: "
                                + this.categoryId + ", pollToken: " + pollToken);
                        this.networkPollingManager.pollCategoryDelta(this.networkPollingListener, this.categoryId, pollToken);
                    }
                } else {
                    L.i("Polling-Versy", "CategoryDeltaPoller.CategoryDeltaPollerRunnable.run - polling not scheduled / no network, do nothing");
                }
            } catch (Exception e) {
                // Any exception is logged and swallowed so that the finally block still
                // reschedules.
                L.e("Polling-Versy", "CategoryDeltaPoller.CategoryDeltaPollerRunnable.run - an error occurred polling category feed, categoryId: "
                        + this.categoryId, e);
            } finally {
                // Rescheduling does not check the network, so polling resumes by itself once the
                // network returns; it stops only when the global switch is off or stopPolling has
                // run.
                if (PollingUtils.isScheduleNextPoll() && this.categoryDeltaPoller.isPolling()) {
                    // The interval comes from the client config's stream poll frequency, in
                    // milliseconds as Handler.postDelayed expects.
                    final int delay = VersyClientConfigHelper.getInstance().getVersyStreamPollFrequencyMillis();
                    // The successor is stored in the poller before it is posted, so stopPolling
                    // can still cancel it.
                    this.categoryDeltaPoller.categoryDeltaPollerRunnable = new CategoryDeltaPollerRunnable(this.categoryDeltaPoller,
                            this.categoryId, this.networkPollingListener);
                    this.categoryDeltaPoller.categoryDeltaPollingHandler.postDelayed(
                            this.categoryDeltaPoller.categoryDeltaPollerRunnable, delay);
                } else {
                    L.i("Polling-Versy",
                            "CategoryDeltaPoller.CategoryDeltaPollerRunnable.run - polling not scheduled, do not re-schedule");
                }
            }
        }

    }

}

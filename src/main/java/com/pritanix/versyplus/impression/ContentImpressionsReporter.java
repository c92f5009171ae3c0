/*
 * Uploads ReportingManager's pending content-impression counts on a timer that it drives through a
 * Handler. startReporting posts a runnable, and each run fetches the pending map. If the reporter
 * is running, the network is up and a report is due (the flush interval has passed or the pending
 * count is over the limit), it hands the map to ReportImpressionsManager; otherwise it
 * reschedules. The listener clears the pending counts on success and reschedules, and
 * isNetworkCallExecuting stops a second run from being posted between dispatch and callback.
 * reschedule picks a one-minute delay when a report is already due and the full flush frequency
 * when it is not.
 */
package com.pritanix.versyplus.impression;

import android.os.Handler;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.impression.ReportImpressionsListener;
import com.pritanix.versyplus.common.type.impression.ReportImpressionsManager;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import java.util.Date;
import java.util.Map;

class ContentImpressionsReporter {

    private static final String TAG_REPORTING = "Reporting-Versy";

    /**
     * Short retry delay of one minute, used when a report is already due, so the next attempt does
     * not wait a whole flush period.
     */
    private static final int IMPRESSIONS_REPORTING_SHORT_INTERVAL_MILLIS = VersyConstants.MINUTE_MILLIS;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this reporter, so
     * every run() executes on that thread.
     */
    private final Handler impressionsReporterHandler = new Handler();
    private VersyClientConfigHelper versyClientConfigHelper;
    /**
     * The runnable posted most recently; stopReporting and scheduleNow remove callbacks through
     * this reference, and start and reschedule replace it.
     */
    private ImpressionsReporterRunnable impressionsReporterRunnable;
    /**
     * One listener serves every upload; it reaches back into this reporter to clear the flag and
     * reschedule.
     */
    private final ReportImpressionsListenerImpl reportImpressionsListener = 
            new ReportImpressionsListenerImpl(this);
    /**
     * Gate for the timer loop: reschedule posts nothing while this is false, so stopping ends the
     * cycle after the current step.
     */
    private boolean isRunning;
    /**
     * Set just before an upload is dispatched and cleared by the listener or the catch block;
     * while it is set, startReporting and scheduleNow post no run.
     */
    private boolean isNetworkCallExecuting;

    ContentImpressionsReporter() {
        versyClientConfigHelper = VersyClientConfigHelper.getInstance();
    }

    void startReporting() {
        if (!isRunning) {
            L.d(TAG_REPORTING, "ContentImpressionsReporter.startReporting - start reporting...");
            impressionsReporterRunnable = new ImpressionsReporterRunnable(this);
            // An upload still in flight reschedules from its callback once it completes.
            if (!isNetworkCallExecuting) {
                impressionsReporterHandler.post(impressionsReporterRunnable);
            }
            isRunning = true;
        }
    }

    /**
     * An upload already in flight still completes; its callback calls reschedule, which sees
     * isRunning false and posts nothing.
     */
    void stopReporting() {
        if (isRunning) {
            L.d(TAG_REPORTING,
                    "ContentImpressionsReporter.stopReporting - stop reporting");
            impressionsReporterHandler.removeCallbacks(impressionsReporterRunnable);
            isRunning = false;
        }
    }

    boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns false while an upload is in flight; the caller's counts then stay live and go out on
     * a later run.
     */
    boolean scheduleNow() {
        boolean scheduled;
        if (!isNetworkCallExecuting) {
            // execute immediately
            L.d(TAG_REPORTING, "ContentImpressionsReporter.scheduleNow - scheduling now...");
            // Removing first leaves a single immediate run queued, instead of that run plus the
            // delayed one posted earlier.
            impressionsReporterHandler.removeCallbacks(impressionsReporterRunnable);
            impressionsReporterHandler.post(impressionsReporterRunnable);
            scheduled = true;
        } else {
            L.d(TAG_REPORTING, "ContentImpressionsReporter.scheduleNow - network call already running, do nothing");
            scheduled = false;
        }
        return scheduled;
    }

    /**
     * Due when the stored last-refresh time is older than now minus the flush frequency: with a
     * frequency of 600000 ms, a last refresh at 1000000 and now at 1700001, 1000000 < 1100001
     * gives true.
     */
    private boolean hasDefaultIntervalElapsed() {
        return PreferenceUtils.getReportImpressionsLastRefreshMillis() < System.currentTimeMillis() 
                - versyClientConfigHelper.getReportImpressionsFlushFrequencyMillis();
    }

    /**
     * The comparison is strict: with a limit of 100, 100 pending impressions are not over it and
     * 101 are.
     */
    private boolean hasExceededMaxPendingImpressions(int pendingImpressionsCount) {
        return pendingImpressionsCount > versyClientConfigHelper.getReportImpressionsFlushMaxRecords();
    }

    /**
     * Called only from the success callback, after the server has accepted the batch.
     */
    private void resetPendingContentImpressions() {
        ReportingManager.getInstance().resetPendingContentImpressions();
    }

    /**
     * Both branches post a fresh runnable; with a flush frequency of 300000 ms, a due report
     * retries after 60000 ms and otherwise waits 300000 ms.
     */
    private void reschedule() {
        if (isRunning()) {
            if (hasDefaultIntervalElapsed() || hasExceededMaxPendingImpressions(ReportingManager
                    .getInstance().getPendingContentImpressionsCount())) {
                // schedule in a short interval
                L.d(TAG_REPORTING,
                        "ContentImpressionsReporter.reschedule - >= default interval has elapsed, reschedule in short delay millis: "
                                + new Date(System.currentTimeMillis()
                                        + IMPRESSIONS_REPORTING_SHORT_INTERVAL_MILLIS));
                impressionsReporterRunnable = new ImpressionsReporterRunnable(this);
                // bind handler
                impressionsReporterHandler.postDelayed(impressionsReporterRunnable,
                        IMPRESSIONS_REPORTING_SHORT_INTERVAL_MILLIS);
            } else {
                L.d(TAG_REPORTING,
                        "ContentImpressionsReporter.reschedule - < default interval has elapsed, reschedule"
                                + " in default millis: "
                                + new Date(System.currentTimeMillis()
                                        + versyClientConfigHelper
                                                .getReportImpressionsFlushFrequencyMillis()));
                impressionsReporterRunnable = new ImpressionsReporterRunnable(this);
                // bind handler
                impressionsReporterHandler.postDelayed(impressionsReporterRunnable,
                        versyClientConfigHelper.getReportImpressionsFlushFrequencyMillis());
            }
        } else {
            L.d(TAG_REPORTING,
                    "ContentImpressionsReporter.reschedule - reporter not running, schedule nothing");
        }
    }

    /**
     * A static class with an explicit back-reference to the reporter; it looks up its singletons
     * once, when it is constructed.
     */
    private static class ImpressionsReporterRunnable implements Runnable {

        private NetworkConnectivityManager networkConnectivityManager;
        private ReportImpressionsManager reportImpressionsManager;
        private final ContentImpressionsReporter contentImpressionsReporter;
        private ReportingManager reportingManager;

        private ImpressionsReporterRunnable(ContentImpressionsReporter contentImpressionsReporter) {
            this.networkConnectivityManager = NetworkConnectivityManager.getInstance();
            this.reportImpressionsManager = ServiceManager.getInstance()
                    .getReportImpressionsManager();
            this.contentImpressionsReporter = contentImpressionsReporter;
            this.reportingManager = ReportingManager.getInstance();
        }

        @Override
        public void run() {
            try {
                L.i(TAG_REPORTING, "ContentImpressionsReporter.ImpressionsReporterRunnable.run - "
                        + "start...");
                // This call may move live counts into the pending map when that map is empty; if
                // reporting is disabled in config, it also stops this reporter, so the reschedule
                // below posts nothing.
                Map<String, Integer> pendingImpressions = reportingManager
                        .getPendingContentImpressions();
                // The count is read after the map is fetched, so it includes any counts that fetch
                // just moved.
                int pendingImpressionsCount = reportingManager.getPendingContentImpressionsCount();
                L.i(TAG_REPORTING,
                        "ContentImpressionsReporter.ImpressionsReporterRunnable.run - "
                                + "pendingImpressionsCount: "
                                + pendingImpressionsCount
                                + ", pendingImpressions: "
                                + pendingImpressions);
                // attempt to post recorded content impressions to server if network is available,
                // based on configured preference either at timed intervals or when total record
                // count exceeds threshold
                if (contentImpressionsReporter.isRunning() && networkConnectivityManager
                        .isNetworkAvailable()
                        && (contentImpressionsReporter.hasDefaultIntervalElapsed() 
                                || contentImpressionsReporter
                                        .hasExceededMaxPendingImpressions(pendingImpressionsCount))) {
                    L.d(TAG_REPORTING,
                            "ContentImpressionsReporter.ImpressionsReporterRunnable.run - reporting impressions...");
                    // An empty map has nothing to send, so the run just waits for the next
                    // interval.
                    if (!pendingImpressions.isEmpty()) {
                        // The flag is set before dispatch so that start or scheduleNow calls made
                        // during the upload post no overlapping run.
                        contentImpressionsReporter.isNetworkCallExecuting = true;
                        // The map sent is ReportingManager's own pending map, not a copy;
                        // scheduleNow refuses while the flag is set, so addImpression merges no
                        // new counts into it during the upload.
                        AsyncTaskId asyncTaskId = reportImpressionsManager.reportImpressions(
                                contentImpressionsReporter.reportImpressionsListener,
                                pendingImpressions);
                        L.d(TAG_REPORTING,
                                "ContentImpressionsReporter.ImpressionsReporterRunnable.run - "
                                        + "reporting impressions, asyncTaskId: "
                                        + asyncTaskId);
                    } else {
                        L.d(TAG_REPORTING,
                                "ContentImpressionsReporter.ImpressionsReporterRunnable.run - "
                                        + "pending impressions is empty, do nothing");
                        contentImpressionsReporter.reschedule();
                    }
                } else {
                    // Counts stay in the pending map and go out on a later run.
                    L.i(TAG_REPORTING,
                            "ContentImpressionsReporter.ImpressionsReporterRunnable.run - "
                                    + "reporting not required/not running/no network, "
                                    + "do nothing");
                    // reschedule without clearing
                    contentImpressionsReporter.reschedule();
                }

            } catch (Exception e) {
                // Clearing the flag here keeps a failure inside the run from blocking every later
                // run.
                L.e(TAG_REPORTING,
                        "ContentImpressionsReporter.ImpressionsReporterRunnable.run - an error "
                                + "occurred reporting impressions",
                        e);
                contentImpressionsReporter.isNetworkCallExecuting = false;
                // reschedule
                contentImpressionsReporter.reschedule();
            }
        }
    }

    /**
     * Gets the upload outcome and restarts the timer loop from it.
     */
    private static class ReportImpressionsListenerImpl implements ReportImpressionsListener {

        private final ContentImpressionsReporter contentImpressionsReporter;

        private ReportImpressionsListenerImpl(ContentImpressionsReporter contentImpressionsReporter) {
            this.contentImpressionsReporter = contentImpressionsReporter;
        }

        @Override
        public void onReportImpressions(AsyncTaskId asyncTaskId) {
            L.d(TAG_REPORTING,
                    "ContentImpressionsReporter.ReportImpressionsListenerImpl.onReportImpressions - "
                            + "asyncTaskId: "
                            + asyncTaskId);
            // assume success and clear pending impressions
            contentImpressionsReporter.resetPendingContentImpressions();
            contentImpressionsReporter.isNetworkCallExecuting = false;
            // reschedule for the next recording
            contentImpressionsReporter.reschedule();
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e(TAG_REPORTING,
                    "ContentImpressionsReporter.ReportImpressionsListenerImpl.onError - "
                            + "asyncTaskId: "
                            + asyncTaskId + ", error: " + error);
            // When handleServerError returns true, the flag stays set and nothing is rescheduled,
            // so reporting stops.
            if (!ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
                // reschedule for the next recording
                contentImpressionsReporter.isNetworkCallExecuting = false;
                contentImpressionsReporter.reschedule();
            }
        }
    }

}

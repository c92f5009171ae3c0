/*
 * A process-wide singleton that counts impressions per content id and stages them for upload by
 * its ContentImpressionsReporter. Counts build up in a live map and move into a pending map when
 * the live total passes the max-records limit, or when the reporter asks for data while the
 * pending map is empty. The pending map is emptied after a successful upload, and both maps are
 * emptied on a stop or when config disables reporting. The reporter gets the pending map itself,
 * not a copy. startReporting requires an authenticated user, while each add and read checks the
 * config flag again.
 */
package com.pritanix.versyplus.impression;

import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.user.UserHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportingManager {

    private static final String TAG_REPORTING = "Reporting-Versy";

    /**
     * Created lazily by getInstance.
     */
    private static ReportingManager instance;

    /**
     * Live per-id counts since the last move into pending; contentImpressionsCount is their sum.
     */
    private Map<String, Integer> contentImpressions;
    private int contentImpressionsCount;
    /**
     * Per-id counts staged for the current or next upload; pendingContentImpressionsCount is their
     * sum.
     */
    private Map<String, Integer> pendingContentImpressions;
    private int pendingContentImpressionsCount;
    private VersyClientConfigHelper versyClientConfigHelper;
    private ContentImpressionsReporter contentImpressionsReporter;
    /**
     * Guards the maps and totals in the synchronized blocks; Java monitors are re-entrant, so
     * syncToPendingImpressionsMap can lock it again while addImpression or
     * getPendingContentImpressions holds it.
     */
    private Object mutex;
    /**
     * Tracks this manager, not the reporter; it is set even when impressions are disabled.
     */
    private boolean isRunning;

    private ReportingManager() {
        this.contentImpressions = new HashMap<String, Integer>();
        this.pendingContentImpressions = new HashMap<String, Integer>();
        this.versyClientConfigHelper = VersyClientConfigHelper.getInstance();
        this.mutex = new Object();
        this.contentImpressionsReporter = new ContentImpressionsReporter();
    }

    /**
     * Without an authenticated user nothing happens and isRunning stays false, so the caller must
     * call again later.
     */
    public void startReporting() {
        if (!isRunning && UserHelper.getInstance().isUserAuthenticated()) {
            if (versyClientConfigHelper.isReportImpressionsEnabled()) {
                startContentImpressionsReporter();
            }
            isRunning = true;
        }
    }

    public void stopReporting() {
        if (isRunning) {
            stopContentImpressionsReporter();
            isRunning = false;
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * addImpression and getPendingContentImpressions call this directly, so the reporter can start
     * without startReporting having run.
     */
    public void startContentImpressionsReporter() {
        if (!contentImpressionsReporter.isRunning()) {
            contentImpressionsReporter.startReporting();
        }
    }

    /**
     * Staged and live counts are discarded, not sent.
     */
    public void stopContentImpressionsReporter() {
        // reset data
        synchronized (mutex) {
            contentImpressions.clear();
            contentImpressionsCount = 0;
            pendingContentImpressions.clear();
            pendingContentImpressionsCount = 0;
        }
        if (contentImpressionsReporter.isRunning()) {
            contentImpressionsReporter.stopReporting();
        }
    }

    public void addImpression(String contentId) {
        // While reporting is disabled, each impression is dropped and any stored counts are
        // cleared.
        if (!versyClientConfigHelper.isReportImpressionsEnabled()) {
            stopContentImpressionsReporter();
        } else {
            startContentImpressionsReporter();
            synchronized (mutex) {
                if (contentImpressions.containsKey(contentId)) {
                    // Adds one to the id's count; a new id starts at 1.
                    contentImpressions.put(contentId, contentImpressions.get(contentId) + 1);
                } else {
                    contentImpressions.put(contentId, 1);
                }
                contentImpressionsCount++;
                L.d(TAG_REPORTING,
                        "ReportingManager.addImpression - contentImpressionsCount: "
                                + contentImpressionsCount
                                + ", contentImpressions: " + contentImpressions);
                // Crossing the max-records limit asks the reporter for an immediate run and moves
                // the live counts into the pending map; if an upload is already in flight, the
                // counts stay live, as its success clears the pending map.
                if (hasExceededMaxContentImpressions() && contentImpressionsReporter.scheduleNow()) {
                    L.d(TAG_REPORTING, "ReportingManager.addImpression "
                            + "- sync to pending map...");
                    syncToPendingImpressionsMap();
                }
            }
        }
    }

    /**
     * Adds live counts into pending per id and then empties the live map: pending {a:2} with live
     * {a:3, b:1} becomes {a:5, b:1}, and the pending total grows by 4.
     */
    private void syncToPendingImpressionsMap() {

        synchronized (mutex) {
            // An empty live map leaves both maps and both totals unchanged.
            if (!contentImpressions.isEmpty()) {
                Iterator<Map.Entry<String, Integer>> contentImpressionsIterator = contentImpressions
                        .entrySet().iterator();
                while (contentImpressionsIterator.hasNext()) {
                    Map.Entry<String, Integer> contentImpression = contentImpressionsIterator.next();
                    String contentId = contentImpression.getKey();
                    int impressionCount = contentImpression.getValue();
                    if (pendingContentImpressions.containsKey(contentId)) {
                        pendingContentImpressions.put(contentId,
                                pendingContentImpressions.get(contentId) + impressionCount);
                    } else {
                        pendingContentImpressions.put(contentId, impressionCount);
                    }
                    pendingContentImpressionsCount += impressionCount;
                }
                L.d(TAG_REPORTING,
                        "ReportingManager.syncToPendingImpressionsMap - pendingContentImpressionsCount: "
                                + pendingContentImpressionsCount
                                + ", pendingContentImpressions: "
                                + pendingContentImpressions);
                // cleanup
                contentImpressions.clear();
                contentImpressionsCount = 0;
            }
        }

    }

    /**
     * The comparison is strict, so the flush starts one impression past the limit.
     */
    private boolean hasExceededMaxContentImpressions() {
        return contentImpressionsCount > versyClientConfigHelper
                .getReportImpressionsFlushMaxRecords();
    }

    /**
     * The reporter calls this on each run; it returns the field itself, so the caller sees later
     * changes to the map.
     */
    Map<String, Integer> getPendingContentImpressions() {
        Map<String, Integer> pendingContentImpressionsFun;
        // When disabled, stopContentImpressionsReporter empties the maps first, so the map
        // returned is empty.
        if (!versyClientConfigHelper.isReportImpressionsEnabled()) {
            stopContentImpressionsReporter();
            pendingContentImpressionsFun = pendingContentImpressions;
        } else {
            startContentImpressionsReporter();
            synchronized (mutex) {
                // Live counts are pulled in only when nothing is still pending, so a batch kept
                // after a failed upload is resent without newly added counts.
                if (pendingContentImpressions.isEmpty()) {
                    syncToPendingImpressionsMap();
                }
            }
            pendingContentImpressionsFun = pendingContentImpressions;
        }
        return pendingContentImpressionsFun;
    }

    int getPendingContentImpressionsCount() {
        return pendingContentImpressionsCount;
    }

    /**
     * Called by the reporter after a successful upload; live counts added meanwhile are kept.
     */
    void resetPendingContentImpressions() {

        synchronized (mutex) {
            if (!pendingContentImpressions.isEmpty()) {
                pendingContentImpressions.clear();
                pendingContentImpressionsCount = 0;
            }
        }

    }

    /**
     * The synchronized lazy check means concurrent first callers still get one instance.
     */
    public static synchronized ReportingManager getInstance() {
        if (instance == null) {
            instance = new ReportingManager();
        }
        return instance;
    }

}

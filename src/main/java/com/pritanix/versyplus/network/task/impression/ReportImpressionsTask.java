/*
 * Sends a batch of per-key impression counts to the authenticated impressions endpoint in the
 * background. Once the server answers, it stamps the time of that report in preferences and then
 * notifies the caller. The constructor rejects an absent or empty map. execute wraps the map in a
 * ContentImpressions body and hands a BackgroundRestApiRequest to the shared request queue. The
 * nested listener handles the success reply, while failures go to a RestApiErrorListener built on
 * the same listener.
 */
package com.pritanix.versyplus.network.task.impression;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.impression.ReportImpressionsListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.ContentImpressions;

import java.util.Map;

public final class ReportImpressionsTask extends AsyncRestApiNetworkTask {
    private static final String ROOT_PATH = "/content/impressions/emitAuthenticated";

    /**
     * Holds the caller's map itself rather than a copy, and execute reads it only when the request
     * is built.
     */
    private final Map<String, Integer> impressions;

    public ReportImpressionsTask(ReportImpressionsListener listener, Map<String, Integer> impressions) throws AsyncTaskException {
        super(ROOT_PATH, listener);
        // This check runs after super because Java requires the super call first; a null or empty
        // map throws here, so no request is ever built without at least one entry.
        if (impressions == null || impressions.isEmpty()) {
            throw new AsyncTaskException("IllegalArgument: impressions can not be null or empty");
        }
        this.impressions = impressions;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        ContentImpressions contentImpressions = new ContentImpressions();
        contentImpressions.setContent(impressions);

        // The response type is Void because the success path needs no body; the outcome is only
        // which of this listener or the error listener fires.
        RestApiRequest<Void> apiRequest = new BackgroundRestApiRequest<Void>(getGroupId(), path, isRestrictedEndpoint(), Void.class,
                new ReportImpressionsTaskResponseListener((ReportImpressionsListener)listener), new RestApiErrorListener(listener), contentImpressions);

        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "ReportImpressionsTask";
    }

    protected static class ReportImpressionsTaskResponseListener extends BaseResponseListener<Void> {

        protected ReportImpressionsTaskResponseListener(ReportImpressionsListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy", "ReportImpressionsTask.ReportImpressionsTaskResponseListener.onResponse - Void: " + response);

            // The timestamp is written before the listener is called, so code reacting to
            // onReportImpressions already sees the new last-refresh time.
            PreferenceUtils.setReportImpressionsLastRefreshMillis(System.currentTimeMillis());
            ((ReportImpressionsListener)listener).onReportImpressions(asyncTaskId);
        }
    }
}

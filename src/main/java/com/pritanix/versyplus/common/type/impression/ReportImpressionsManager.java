package com.pritanix.versyplus.common.type.impression;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

import java.util.Map;

/**
 * Sends impression data to the backend without caching; completion arrives through the listener.
 */
public interface ReportImpressionsManager {

    /**
     * report impressions
     * @param listener {@link ReportImpressionsListener} instance.
     * @param impressions the impressions that happened
     * @return the report impressions asynchronous task identifier @{see ReportImpressionsListener}
     * @throws NetworkException if network connection error occurs.
     * @see ReportImpressionsListener#onReportImpressions(AsyncTaskId)
     */
    @Async
    @Network
    public AsyncTaskId reportImpressions(final ReportImpressionsListener listener,
            final Map<String, Integer> impressions) throws AsyncTaskException, NetworkException;
}

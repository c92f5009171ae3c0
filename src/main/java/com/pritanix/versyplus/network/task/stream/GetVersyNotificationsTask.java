/*
 * Requests one page of the notifications stream from the REST API and hands the returned page to
 * the notifications database manager for storage. A constructor builds the request path: either a
 * first page limited by a result count, or a follow-on page that also carries a state token. The
 * base task keeps that path and later passes it to execute. execute wraps the path in a user
 * request whose success listener carries the start and previous sequence values, so the stored
 * page can be placed relative to earlier pages. Request errors go to a RestApiErrorListener built
 * on the same caller listener.
 */
package com.pritanix.versyplus.network.task.stream;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.stream.VersyNotificationsListener;
import com.pritanix.versyplus.database.manager.stream.VersyNotificationsDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IStreamPage;

public final class GetVersyNotificationsTask extends AsyncRestApiNetworkTask  {

	private static final String ROOT_PATH = "/versy/stream?filter=NOTIFICATIONS&maxResults=%s";
	private static final String ROOT_PAGINATION_PATH = "/versy/stream?filter=NOTIFICATIONS&state=%s&maxResults=%s";
    /**
     * Default sequence bounds for a first page; only the pagination constructor overwrites these
     * two fields.
     */
    private long start = ModelUtils.STREAM_SEQ_START;
    private long previous = ModelUtils.STREAM_NO_SEQ;

	/**
	 * First-page constructor: a maxResults below 1 throws inside the super argument, so the task
	 * is never built and start and previous keep their defaults.
	 */
	public GetVersyNotificationsTask(VersyNotificationsListener notificationsListener, int maxResults)
			throws AsyncTaskException {
		super(generatePath(ROOT_PATH, maxResults), notificationsListener);
	}

	/**
	 * Follow-on page constructor. The path checks run inside the super argument because nothing
	 * may precede super. The sequence checks run afterwards and throw when start fails
	 * ModelUtils.isValidStreamSequenceStart, or when previous is not strictly below start (start 5
	 * with previous 5 fails). They also throw when start is not the first sequence and previous is
	 * not a stream sequence.
	 */
	public GetVersyNotificationsTask(VersyNotificationsListener notificationsListener, String state, long start, long previous, int maxResults)
			throws AsyncTaskException {
		super(generatePath(ROOT_PAGINATION_PATH, state, maxResults), notificationsListener);
        if(!ModelUtils.isValidStreamSequenceStart(start)) throw new AsyncTaskException("IllegalArgument: start must be >= 0");
        if(previous >= start) throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
        if(!ModelUtils.isStreamSequenceStart(start) && ModelUtils.isNotStreamSequence(previous)) throw new AsyncTaskException("IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
        this.start = start;
        this.previous = previous;
	}

	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// A new response listener is made per call and copies start and previous as they are at
		// that moment.
		RestApiRequest<IStreamPage> apiRequest = new UserRestApiRequest<IStreamPage>(getGroupId(), path,
                isRestrictedEndpoint(), IStreamPage.class,
				new GetVersyNotificationsResponseListener((VersyNotificationsListener) listener, start, previous),
				new RestApiErrorListener(listener));
		// The request is queued, not sent here, and the id the queue returns becomes this method's
		// result.
		return volleyManager.addToRequestQueue(apiRequest);
	}

	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId(){
		return "GetVersyNotificationsTask";
	}

	/**
	 * Example: ROOT_PATH with 20 gives "/versy/stream?filter=NOTIFICATIONS&maxResults=20".
	 */
	private static String generatePath(String rootPath, int maxResults) throws AsyncTaskException {
		if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		return String.format(rootPath, maxResults);
	}

	/**
	 * TextUtils.isEmpty rejects both null and an empty state. The state is encoded before
	 * formatting and the placeholders fill in order, so state first, then maxResults.
	 */
	private static String generatePath(String rootPath, String state, int maxResults) throws AsyncTaskException {
		if (TextUtils.isEmpty(state)) {
			throw new AsyncTaskException("IllegalArgument: state can not be null");
		}
		if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		return String.format(rootPath, encodeParameterValue(state), maxResults);
	}

	/**
	 * Holds its own copy of the sequence bounds, since as a static nested class it cannot read the
	 * task's fields.
	 */
	protected static class GetVersyNotificationsResponseListener extends BaseResponseListener<IStreamPage> {

        private long start;
        private long previous;

        protected GetVersyNotificationsResponseListener(
				VersyNotificationsListener versyNotificationsListener, long start, long previous) {
			super(versyNotificationsListener);
            this.start = start;
            this.previous = previous;
		}

		@Override
		public void onResponse(IStreamPage response) {
			L.d("Network-Versy", "GetVersyNotificationsTask.GetVersyNotificationsResponseListener.onResponse - IStreamPage: " + response);
			try {
				// The caller's listener, the task id, the page and both bounds all go to the
				// database manager in one call.
				VersyNotificationsDbManager.getInstance().storeVersyNotificationsPage((VersyNotificationsListener) listener, asyncTaskId, response, start, previous);
			} catch (DatabaseException e) {
				L.e("Network-Versy", "GetVersyNotificationsTask.GetVersyNotificationsResponseListener.onResponse - an error occurred caching IStreamPage", e);
			}
		}

	}

}

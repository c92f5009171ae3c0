/*
 * Requests one page of the content stream and stores it through the stream database manager,
 * mirroring the notifications task but with the CONTENT filter. A constructor builds either a
 * first-page path from a result count or a follow-on path with a state token, and the base task
 * later hands that path to execute. execute queues a user request whose response listener carries
 * the start and previous sequence bounds into the store call. Failures of the request are routed
 * to a RestApiErrorListener on the same listener.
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
import com.pritanix.versyplus.common.type.stream.VersyStreamListener;
import com.pritanix.versyplus.database.manager.stream.VersyStreamDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IStreamPage;

public final class GetVersyStreamTask extends AsyncRestApiNetworkTask {

	private static final String ROOT_PATH = "/versy/stream?filter=CONTENT&maxResults=%s";
	private static final String ROOT_PAGINATION_PATH = "/versy/stream?filter=CONTENT&state=%s&maxResults=%s";
    /**
     * Defaults used when only a result count is given; the pagination constructor replaces both.
     */
    private long start = ModelUtils.STREAM_SEQ_START;
    private long previous = ModelUtils.STREAM_NO_SEQ;

	/**
	 * A maxResults below 1 throws during the super call, before any field is set.
	 */
	public GetVersyStreamTask(VersyStreamListener streamListener, int maxResults)
			throws AsyncTaskException {
		super(generatePath(ROOT_PATH, maxResults), streamListener);
	}

	/**
	 * Path checks happen inside the super argument, then the sequence checks. Start must pass
	 * ModelUtils.isValidStreamSequenceStart, and previous must be strictly less than start, so
	 * start 3 with previous 3 or 4 throws.
	 */
	public GetVersyStreamTask(VersyStreamListener streamListener, String state, long start, long previous, int maxResults)
			throws AsyncTaskException {
		super(generatePath(ROOT_PAGINATION_PATH, state, maxResults), streamListener);
        if(!ModelUtils.isValidStreamSequenceStart(start)) throw new AsyncTaskException("IllegalArgument: start must be >= 0");
        if(previous >= start) throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
        // Here a negative previous is tested directly with previous < 0L. Example: start 3 with
        // previous -1 throws, while a start accepted by isStreamSequenceStart lets a negative
        // previous through.
        if(!ModelUtils.isStreamSequenceStart(start) && previous < 0L) throw new AsyncTaskException("IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
        this.start = start;
        this.previous = previous;
	}

	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// Each execute builds a fresh response listener holding the current start and previous
		// values.
		RestApiRequest<IStreamPage> apiRequest = new UserRestApiRequest<IStreamPage>(getGroupId(),
                path, isRestrictedEndpoint(), IStreamPage.class,
                new GetVersyStreamResponseListener((VersyStreamListener) listener, start, previous), new RestApiErrorListener(listener));
		// The queue, not this method, sends the request; its returned id is the task's result.
		return volleyManager.addToRequestQueue(apiRequest);
	}

	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId(){
		return "GetVersyStreamTask";
	}

	/**
	 * Example: ROOT_PATH with 25 gives "/versy/stream?filter=CONTENT&maxResults=25".
	 */
	private static String generatePath(String rootPath, int maxResults) throws AsyncTaskException {
		if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		return String.format(rootPath, maxResults);
	}

	/**
	 * Null or empty state is rejected via TextUtils.isEmpty, and maxResults must be at least 1.
	 * The encoded state fills the first placeholder and the count the second.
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
	 * Static, so it keeps its own copies of the bounds passed in by execute.
	 */
	protected static class GetVersyStreamResponseListener extends BaseResponseListener<IStreamPage> {

        private long start;
        private long previous;

        protected GetVersyStreamResponseListener(VersyStreamListener versyStreamListener, long start, long previous) {
            super(versyStreamListener);
            this.start = start;
            this.previous = previous;
        }

		@Override
		public void onResponse(IStreamPage response) {
			L.d("Network-Versy", "GetVersyStreamTask.GetVersyStreamResponseListener.onResponse - IStreamPage: " + response);
			try {
				// Storing is delegated, with the listener and task id passed along so the database
				// manager receives the caller.
				VersyStreamDbManager.getInstance().storeVersyStreamPage((VersyStreamListener) listener, asyncTaskId, response, start, previous);
			} catch (DatabaseException e) {
				L.e("Network-Versy", "GetVersyStreamTask.GetVersyStreamResponseListener.onResponse - an error occurred caching IStreamPage", e);
			}
		}

	}

}

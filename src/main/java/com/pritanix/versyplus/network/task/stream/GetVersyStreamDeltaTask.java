/*
 * Asks the REST API for the stream delta covering a number of hours, always requesting details for
 * NUMBER_OF_USER_DETAILS users, and passes the parsed IStreamDelta straight to the caller. The
 * constructor validates and formats the path, and execute queues a background request for it. The
 * response listener then forwards the result with the task id, without storing anything in the
 * database.
 */
package com.pritanix.versyplus.network.task.stream;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.stream.VersyStreamDeltaListener;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IStreamDelta;

/**
 * Fetches the stream delta for the given number of hours, including details
 * of a fixed number of users.
 */
public final class GetVersyStreamDeltaTask extends AsyncRestApiNetworkTask {

	private static final String ROOT_PATH = "/versy/stream/delta/search?hours=%s&numberOfUserDetails=%s";
	
	/**
	 * Fixed at 2 and written into every path this class builds; callers choose only the hours.
	 */
	private static final int NUMBER_OF_USER_DETAILS = 2;

	/**
	 * An hours value below 1 throws inside the super argument, so no task is created for it.
	 */
	public GetVersyStreamDeltaTask(VersyStreamDeltaListener deltaListener, int hours)
			throws AsyncTaskException {
		super(generatePath(ROOT_PATH, hours, NUMBER_OF_USER_DETAILS), deltaListener);
	}

	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// Unlike the page tasks in this package, this one uses BackgroundRestApiRequest; errors go
		// through a RestApiErrorListener on the same caller listener.
		RestApiRequest<IStreamDelta> apiRequest = new BackgroundRestApiRequest<IStreamDelta>(getGroupId(), path,
                isRestrictedEndpoint(), IStreamDelta.class,
				new GetVersyStreamDeltaResponseListener((VersyStreamDeltaListener) listener),
				new RestApiErrorListener(listener));
		return volleyManager.addToRequestQueue(apiRequest);
	}

	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId(){
		return "GetVersyStreamDeltaTask";
	}

	/**
	 * Example: hours 24 with the constant gives
	 * "/versy/stream/delta/search?hours=24&numberOfUserDetails=2".
	 */
	private static String generatePath(String rootPath, int hours, int numberOfUserDetails) throws AsyncTaskException {
		if (hours < 1) {
			throw new AsyncTaskException("IllegalArgument: hours must be >= 1");
		}
		if (numberOfUserDetails < 1) {
			throw new AsyncTaskException("IllegalArgument: numberOfUserDetails must be >= 1");
		}
		return String.format(rootPath, hours, numberOfUserDetails);
	}

	protected static class GetVersyStreamDeltaResponseListener extends BaseResponseListener<IStreamDelta> {

		protected GetVersyStreamDeltaResponseListener(VersyStreamDeltaListener versyDeltaListener) {
			super(versyDeltaListener);
		}

		@Override
		public void onResponse(IStreamDelta response) {
			// After logging, the delta and asyncTaskId go to onVersyStreamDeltaUpdated; the cast
			// holds because the only constructor takes a VersyStreamDeltaListener.
			L.d("Network-Versy", "GetVersyStreamDeltaTask.GetVersyStreamDeltaResponseListener.onResponse - IStreamDelta: " + response);
			((VersyStreamDeltaListener) listener).onVersyStreamDeltaUpdated(asyncTaskId, response);
		}

	}

}

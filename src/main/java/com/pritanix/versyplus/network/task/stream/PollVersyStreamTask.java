/*
 * Polls the stream endpoint with a poll token and forwards the PollingResponse to a
 * NetworkPollingListener. The token is checked and path-encoded into the URL at construction, and
 * execute queues a PollingRestApiRequest for that path. The response listener calls
 * onPollingVersyStream with the task id; nothing is cached here.
 */
package com.pritanix.versyplus.network.task.stream;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.network.api.PollingRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

public final class PollVersyStreamTask extends AsyncRestApiNetworkTask {

	/**
	 * The token fills a path segment rather than a query parameter, which is why generatePath uses
	 * encodePath and not encodeParameterValue.
	 */
	private static final String ROOT_PATH = "/versy/stream/poll/%s";

	/**
	 * A null or empty token throws during the super call, so the task is never built.
	 */
	public PollVersyStreamTask(NetworkPollingListener pollingListener, String pollToken)
			throws AsyncTaskException {
		super(generatePath(ROOT_PATH, pollToken), pollingListener);
	}

	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// Request failures reach the same listener through a RestApiErrorListener, and the queue's
		// id is returned.
		RestApiRequest<PollingResponse> apiRequest = new PollingRestApiRequest<PollingResponse>(getGroupId(),
                path, isRestrictedEndpoint(), PollingResponse.class,
                new PollVersyStreamResponseListener((NetworkPollingListener) listener), new RestApiErrorListener(listener));
		return volleyManager.addToRequestQueue(apiRequest);
	}

	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId(){
		return "PollVersyStreamTask";
	}

	/**
	 * Example: a token T gives "/versy/stream/poll/" followed by T after path encoding.
	 */
	private static String generatePath(String rootPath, String pollToken) throws AsyncTaskException {
		if (TextUtils.isEmpty(pollToken)) {
			throw new AsyncTaskException("IllegalArgument: pollToken can not be null");
		}
		return String.format(rootPath, encodePath(pollToken));
	}

	protected static class PollVersyStreamResponseListener extends BaseResponseListener<PollingResponse> {

		protected PollVersyStreamResponseListener(NetworkPollingListener pollingListener) {
			super(pollingListener);
		}

		@Override
		public void onResponse(PollingResponse response) {
			// The response is logged, then passed with asyncTaskId to onPollingVersyStream; the
			// cast relies on the constructor's NetworkPollingListener.
			L.d("Network-Versy", "PollVersyStreamTask.PollVersyStreamResponseListener.onResponse - PollingResponse: " + response);
			((NetworkPollingListener) listener).onPollingVersyStream(asyncTaskId, response);
		}

	}

}

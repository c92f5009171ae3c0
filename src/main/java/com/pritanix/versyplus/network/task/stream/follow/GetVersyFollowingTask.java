/*
 * Fetches one page of the following stream for a user id and caches it through
 * VersyFollowingDbManager. Each constructor builds the REST path with generatePath before the
 * superclass is built, and the paging constructor then checks start and previous. execute wraps
 * the path in a queued UserRestApiRequest whose response listener stores the IStreamPage with the
 * same userId, start and previous. Only one endpoint is used, and the kind of id is not checked.
 */
package com.pritanix.versyplus.network.task.stream.follow;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.follow.VersyFollowingListener;
import com.pritanix.versyplus.database.manager.follow.VersyFollowingDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IStreamPage;

public final class GetVersyFollowingTask extends AsyncRestApiNetworkTask {
	
	/**
	 * Templates take the encoded user id, the encoded state in the paging form, and then the page
	 * size.
	 */
	private static final String ROOT_PATH = "/versy/stream/following/%s?maxResults=%s";
	private static final String ROOT_PAGINATION_PATH = "/versy/stream/following/%s?state=%s&maxResults=%s";
	
	/**
	 * Defaults kept by the first-page constructor, so a first page is stored with start
	 * STREAM_SEQ_START and previous STREAM_NO_SEQ.
	 */
	private long start = ModelUtils.STREAM_SEQ_START;
	private long previous = ModelUtils.STREAM_NO_SEQ;
	private String userId;
	
	public GetVersyFollowingTask(final VersyFollowingListener listener, final String userId, final int maxResults) throws AsyncTaskException {
		super(generatePath(ROOT_PATH, userId, maxResults), listener);
		this.userId = userId;
	}
	
	public GetVersyFollowingTask(final VersyFollowingListener listener, 
			final String userId, 
			final String state, 
			final long start,
			final long previous,
			final int maxResults) throws AsyncTaskException {
		// Path checks run inside the super argument, so they fail before the sequence checks
		// below.
		super(generatePath(ROOT_PAGINATION_PATH, userId, state, maxResults), listener);
		if(!ModelUtils.isValidStreamSequenceStart(start)) {
			throw new AsyncTaskException("IllegalArgument: start must be >= 0");
		}
		// previous must be strictly below start: start 3 with previous 3 throws, while previous 2
		// passes.
		if(previous >= start) {
			throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
		}
		// Only a start equal to the stream start may pair with a previous that is not a sequence.
		if(!ModelUtils.isStreamSequenceStart(start) && ModelUtils.isNotStreamSequence(previous)) {
			throw new AsyncTaskException("IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
		}
		this.userId = userId;
		this.start = start;
		this.previous = previous;
	}

	@Override
	protected AsyncTaskId execute(final String path) throws AsyncTaskException, NetworkException {
		// The cast relies on both constructors taking a VersyFollowingListener, and the task's
		// userId, start and previous travel to the stored page.
		RestApiRequest<IStreamPage> apiRequest = new UserRestApiRequest<IStreamPage>(getGroupId(), 
				path, 
				isRestrictedEndpoint(), 
				IStreamPage.class, 
				new GetVersyFollowingResponseListener((VersyFollowingListener) listener, userId, start, previous),
				new RestApiErrorListener(listener));
		
        return volleyManager.addToRequestQueue(apiRequest);
	}

	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId() {
		// Every instance shares this group id, the class's simple name.
		return GetVersyFollowingTask.class.getSimpleName();
	}
	
	private static String generatePath(String rootPath, String userId, final int maxResults) throws AsyncTaskException {
		String path;
		// Null and empty user ids are both rejected by TextUtils.isEmpty.
		if(TextUtils.isEmpty(userId)) {
			throw new AsyncTaskException("IllegalArgument: userId can not be null");
		}
		if(maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		// With maxResults 10 this gives /versy/stream/following/<encoded id>?maxResults=10; the
		// template must take the id before the size.
		path = String.format(rootPath, encodePath(userId), maxResults);
		return path;
	}
	
	private static String generatePath(String rootPath, String userId, final String state, final int maxResults) throws AsyncTaskException {
		String path;
		if(TextUtils.isEmpty(userId)) {
			throw new AsyncTaskException("IllegalArgument: userId can not be null");
		}
		if(TextUtils.isEmpty(state)) {
			throw new AsyncTaskException("IllegalArgument: state can not be null");
		}
		if(maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		// rootPath must have its placeholders in id, state, size order.
		path = String.format(rootPath, encodePath(userId), encodeParameterValue(state), maxResults);
		return path;
	}
	
	protected static class GetVersyFollowingResponseListener extends BaseResponseListener<IStreamPage> {

		private String userId;
		private long start;
		private long previous;
		
		protected GetVersyFollowingResponseListener(final VersyFollowingListener listener, 
				final String userId,
				final long start,
				final long previous) {
			super(listener);
			this.userId = userId;
			this.start = start;
			this.previous = previous;
		}

        @Override
        public void onResponse(final IStreamPage response) {
            L.d("Network-Versy", GetVersyFollowingTask.class.getSimpleName() + "." +
            		GetVersyFollowingResponseListener.class.getSimpleName() + ".onResponse - IStreamPage: " + response);
            try {
                // asyncTaskId is inherited from BaseResponseListener and is stored with the page.
                VersyFollowingDbManager.getInstance().storeVersyFollowingPage((VersyFollowingListener) listener, 
                		asyncTaskId, 
                		response,
                		userId,
                		start,
                		previous);
            } catch(DatabaseException e) {
                // A DatabaseException is only logged; neither listener hears of it.
                L.e("Network-Versy", GetVersyFollowingTask.class.getSimpleName() + "." +
                		GetVersyFollowingResponseListener.class.getSimpleName() +
                        ".onResponse - an error occurred caching IStreamPage", e);
            }
		}
	}
}

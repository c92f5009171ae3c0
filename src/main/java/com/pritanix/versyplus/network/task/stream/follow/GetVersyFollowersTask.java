/*
 * Fetches one page of the followers stream for a user id or a category id and caches it. Each
 * constructor turns its arguments into a REST path through generatePath before the superclass is
 * built, and the paging constructor then checks the sequence numbers. execute wraps that path in a
 * UserRestApiRequest queued on volleyManager. The nested response listener hands the IStreamPage,
 * with the task's id, start and previous, to VersyFollowersDbManager together with the caller's
 * listener, while request errors go to a RestApiErrorListener built on the same listener.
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
import com.pritanix.versyplus.common.type.follow.VersyFollowersListener;
import com.pritanix.versyplus.database.manager.follow.VersyFollowersDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IStreamPage;

public final class GetVersyFollowersTask extends AsyncRestApiNetworkTask {
	
	/**
	 * First-page templates take the encoded id and then the page size; the category variant
	 * targets the interested stream.
	 */
	private static final String USER_ROOT_PATH = "/versy/stream/followers/%s?maxResults=%s";
	private static final String INTEREST_ROOT_PATH = "/versy/stream/interested/%s?maxResults=%s";
	
	/**
	 * Pagination templates add the encoded state token between the id and the page size.
	 */
	private static final String USER_ROOT_PAGINATION_PATH = "/versy/stream/followers/%s?state=%s&maxResults=%s";
	private static final String INTEREST_ROOT_PAGINATION_PATH = "/versy/stream/interested/%s?state=%s&maxResults=%s";
	
	/**
	 * Defaults kept by the first-page constructor, so a first page is stored with start
	 * STREAM_SEQ_START and previous STREAM_NO_SEQ.
	 */
	private long start = ModelUtils.STREAM_SEQ_START;
	private long previous = ModelUtils.STREAM_NO_SEQ;
	private String id;
	
	public GetVersyFollowersTask(final VersyFollowersListener listener, 
			String id, final int maxResults) throws AsyncTaskException {
		// generatePath runs as the super argument, so a bad id or maxResults throws before any
		// field is set.
		super(generatePath(id, maxResults), listener);
		this.id = id;
	}
	
	public GetVersyFollowersTask(final VersyFollowersListener listener, 
			final String id, 
			final String state, 
			final long start,
			final long previous,
			final int maxResults) throws AsyncTaskException {
		// The path checks (id, state, maxResults) run first, so if both state and start are bad,
		// the state error is the one thrown.
		super(generatePath(id, state, maxResults), listener);
		if(!ModelUtils.isValidStreamSequenceStart(start)) {
			throw new AsyncTaskException("IllegalArgument: start must be >= 0");
		}
		// previous must sit strictly below start: start 5 with previous 5 or 7 throws, while
		// previous 4 passes.
		if(previous >= start) {
			throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
		}
		// Past the first sequence a real previous sequence is required; only a start equal to the
		// stream start may pair with a previous that is not a sequence.
		if(!ModelUtils.isStreamSequenceStart(start) && ModelUtils.isNotStreamSequence(previous)) {
			throw new AsyncTaskException("IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
		}
		this.id = id;
		this.start = start;
		this.previous = previous;
	}

	@Override
	protected AsyncTaskId execute(final String path) throws AsyncTaskException, NetworkException {
		// The cast holds because both constructors accept only a VersyFollowersListener. The
		// response listener gets this task's id, start and previous, so the page is stored against
		// the position it was requested for.
		RestApiRequest<IStreamPage> apiRequest = new UserRestApiRequest<IStreamPage>(getGroupId(), 
				path, 
				isRestrictedEndpoint(), 
				IStreamPage.class, 
				new GetVersyFollowersResponseListener((VersyFollowersListener) listener, id, start, previous),
				new RestApiErrorListener(listener));
		
        return volleyManager.addToRequestQueue(apiRequest);
	}

	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId() {
		// Every instance of this task shares this group id, the class's simple name.
		return GetVersyFollowersTask.class.getSimpleName();
	}
	
	private static String generatePath(String id, final int maxResults) throws AsyncTaskException {
		String path;
		// TextUtils.isEmpty is true for both null and an empty string, so both are rejected
		// whatever the message says.
		if(TextUtils.isEmpty(id)) {
			throw new AsyncTaskException("IllegalArgument: id can not be null");
		}
		// Zero and negative page sizes throw.
		if(maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		
		// The kind of id picks the endpoint: with maxResults 20 a user id gives
		// /versy/stream/followers/<encoded id>?maxResults=20 and a category id gives the same
		// under /versy/stream/interested; an id of neither kind throws.
		if(ModelUtils.isUserId(id)) {
			path = String.format(USER_ROOT_PATH, encodePath(id), maxResults);
		} else if(ModelUtils.isCategoryId(id)) {
			path = String.format(INTEREST_ROOT_PATH, encodePath(id), maxResults);
		} else {
			throw new AsyncTaskException("IllegalArgument: id must be user or category id, id: " + id);
		}
		
		return path;
	}
	
	private static String generatePath(String id, final String state, final int maxResults) throws AsyncTaskException {
		String path;
		if(TextUtils.isEmpty(id)) {
			throw new AsyncTaskException("IllegalArgument: id can not be null");
		}
		if(TextUtils.isEmpty(state)) {
			throw new AsyncTaskException("IllegalArgument: state can not be null");
		}
		if(maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		
		if(ModelUtils.isUserId(id)) {
			// The id is encoded as a path segment and the state as a query parameter value.
			path = String.format(USER_ROOT_PAGINATION_PATH, encodePath(id), encodeParameterValue(state), maxResults);
		} else if(ModelUtils.isCategoryId(id)) {
			path = String.format(INTEREST_ROOT_PAGINATION_PATH, encodePath(id), encodeParameterValue(state), maxResults);
		} else {
			throw new AsyncTaskException("IllegalArgument: id must be user or category id, id: " + id);
		}
		
		return path;
	}
	
	protected static class GetVersyFollowersResponseListener extends BaseResponseListener<IStreamPage> {

		/**
		 * Holds the id the task was given, which may be a category id despite the field's name.
		 */
		private String userId;
		private long start;
		private long previous;
		
		protected GetVersyFollowersResponseListener(final VersyFollowersListener listener, 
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
            L.d("Network-Versy", GetVersyFollowersTask.class.getSimpleName() + "." +
            		GetVersyFollowersResponseListener.class.getSimpleName() + ".onResponse - IStreamPage: " + response);
            try {
                // asyncTaskId is the field inherited from BaseResponseListener and goes to the DB
                // manager along with the page and its sequence bounds.
                VersyFollowersDbManager.getInstance().storeVersyFollowersPage((VersyFollowersListener) listener, 
                		asyncTaskId, 
                		response,
                		userId,
                		start,
                		previous);
            } catch(DatabaseException e) {
                // A caching failure is only logged; this path passes nothing to the error listener
                // or the caller's listener.
                L.e("Network-Versy", GetVersyFollowersTask.class.getSimpleName() + "." +
                		GetVersyFollowersResponseListener.class.getSimpleName() +
                        ".onResponse - an error occurred caching IStreamPage", e);
            }
		}
	}
}

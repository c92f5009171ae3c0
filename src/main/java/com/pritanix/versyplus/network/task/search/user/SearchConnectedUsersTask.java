/*
 * Searches the caller's connected users by a text query and caches each result page through
 * SearchConnectedUsersDbManager. The first-page constructor takes a query and maxResults; the
 * paging constructor adds a state token and the start and previous sequence numbers, checked after
 * the base task is built. execute queues a UserRestApiRequest whose response listener keeps the
 * query and sequence numbers. On reply, the listener stores the page with the caller's
 * SearchConnectedUsersListener and the task id.
 */
package com.pritanix.versyplus.network.task.search.user;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.search.user.SearchConnectedUsersListener;
import com.pritanix.versyplus.database.manager.search.user.SearchConnectedUsersDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.SearchSummaryResults;

public final class SearchConnectedUsersTask extends AsyncRestApiNetworkTask {

	public static final String GROUP_ID = "SearchConnectedUsersTask";
	
	/**
	 * For query "bo" and maxResults 15 this yields /search/connectedUsers?query=bo&maxResults=15.
	 */
	private static final String ROOT_PATH = "/search/connectedUsers?query=%s&maxResults=%s";
	private static final String ROOT_PAGINATION_PATH = "/search/connectedUsers?query=%s&state=%s&maxResults=%s";
	
	private String query;
	/**
	 * These defaults stay in place for the first-page constructor and are what its response
	 * listener stores with.
	 */
	private long start = ModelUtils.STREAM_SEQ_START;
	private long previous = ModelUtils.STREAM_NO_SEQ;
	
	public SearchConnectedUsersTask(SearchConnectedUsersListener listener, String query, int maxResults) throws AsyncTaskException {
		// Validation happens in generatePath inside the super call; an empty or null query, or a
		// maxResults below 1, throws before the base task exists.
		super(generatePath(ROOT_PATH, query, maxResults), listener);
		this.query = query;
	}

	public SearchConnectedUsersTask(SearchConnectedUsersListener listener, String query, String state, long start, long previous, int maxResults) throws AsyncTaskException {
		super(generatePath(ROOT_PAGINATION_PATH, query, state, maxResults), listener);
		if (!ModelUtils.isValidStreamSequenceStart(start)) {
			throw new AsyncTaskException("IllegalArgument: start must be >= 0");	
		} else if (previous >= start) {
			throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
		} else if (!ModelUtils.isStreamSequenceStart(start) && ModelUtils.isNotStreamSequence(previous)) {
			throw new AsyncTaskException("IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
		}
		this.query = query;
		this.start = start;
		this.previous = previous;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected AsyncTaskId execute(String relativeUrl) 
		throws AsyncTaskException, NetworkException {
		RestApiRequest<SearchSummaryResults> apiRequest = 
				new UserRestApiRequest<SearchSummaryResults>(getGroupId(), relativeUrl, 
						isRestrictedEndpoint(), SearchSummaryResults.class, 
						new SearchConnectedUsersResponseListener((SearchConnectedUsersListener) listener, query, start, previous), 
						new RestApiErrorListener(listener));
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId() {
		// The public GROUP_ID matches the class name and becomes the request's group id in
		// execute.
		return GROUP_ID;
	}

	private static String generatePath(String rootPath, String query, int maxResults) throws AsyncTaskException {
		if (TextUtils.isEmpty(query)) {
			throw new AsyncTaskException("IllegalArgument: query can not be null");
		} else if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		return String.format(rootPath, encodeParameterValue(query), maxResults);
	}
	
	private static String generatePath(String rootPath, String query, String state, int maxResults) throws AsyncTaskException {
		// Query is checked before state, so when both are empty the query error is the one
		// reported.
		if (TextUtils.isEmpty(query)) {
			throw new AsyncTaskException("IllegalArgument: query can not be null");
		} else if (TextUtils.isEmpty(state)) {
			throw new AsyncTaskException("IllegalArgument: state can not be null");
		} else if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		// Both query and state are encoded before formatting; maxResults goes in as a number.
		return String.format(rootPath, encodeParameterValue(query), encodeParameterValue(state), maxResults);
	}
	
	protected static class SearchConnectedUsersResponseListener extends BaseResponseListener<SearchSummaryResults> {

		private String query;
		private long start;
		private long previous;
		
		protected SearchConnectedUsersResponseListener(SearchConnectedUsersListener listener, String query, long start, long previous) {
			super(listener);
			this.query = query;
			this.start = start;
			this.previous = previous;
		}
		
		@Override
		public void onResponse(SearchSummaryResults response) {
			L.d("Network-Versy", "SearchConnectedUsersTask.SearchConnectedUsersResponseListener.onResponse - SearchSummaryResults: " + response);
			try {
				// null fills the category id argument of the store method that
				// SearchCategoryUsersTask calls with its id list.
				SearchConnectedUsersDbManager.getInstance().storeSearchConnectedUsersPage(
						(SearchConnectedUsersListener) listener, asyncTaskId, response, query, null, start, previous);
			} catch (DatabaseException e) {
				// A storage failure is logged only; nothing in this method reports it to the
				// listener.
				L.e("Network-Versy", "SearchCategoriesTask.SearchCategoriesResponseListener.onResponse - an error occurred caching SearchSummaryResults", e);
			}
		}
	}
}

/*
 * Requests one page of trending categories from the REST API and caches the reply through
 * SearchCategoriesTrendingDbManager. The first-page constructor and the paging constructor each
 * build the relative URL in a static generatePath helper. The paging constructor then checks the
 * start and previous sequence numbers. execute wraps the URL in a UserRestApiRequest whose
 * response listener carries start and previous, and puts it on volleyManager's queue. The reply is
 * later stored together with the task id and the caller's SearchTrendingListener.
 */
package com.pritanix.versyplus.network.task.search.trending;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.search.trending.SearchTrendingListener;
import com.pritanix.versyplus.database.manager.search.trending.SearchCategoriesTrendingDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.SearchSummaryResults;

public final class SearchCategoriesTrendingTask extends AsyncRestApiNetworkTask {

	/**
	 * Format for the first page; with maxResults 25 it yields
	 * /search/trending/categories?maxResults=25.
	 */
	private static final String ROOT_PATH = "/search/trending/categories?maxResults=%s";
	private static final String ROOT_PAGINATION_PATH = "/search/trending/categories?state=%s&maxResults=%s";
	
	private long start = ModelUtils.STREAM_SEQ_START;
	private long previous = ModelUtils.STREAM_NO_SEQ;
	
	public SearchCategoriesTrendingTask(SearchTrendingListener listener, int maxResults) throws AsyncTaskException {
		// The path is built inside the super call because Java allows no statement before it, so a
		// maxResults below 1 throws before the base task is constructed.
		super(generatePath(ROOT_PATH, maxResults), listener);
	}

	public SearchCategoriesTrendingTask(SearchTrendingListener listener, String state, long start, long previous, int maxResults) throws AsyncTaskException {
		super(generatePath(ROOT_PAGINATION_PATH, state, maxResults), listener);
		if (!ModelUtils.isValidStreamSequenceStart(start)) {
			throw new AsyncTaskException("IllegalArgument: start must be >= 0");	
		} else if (previous >= start) {
			throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
		} else if (!ModelUtils.isStreamSequenceStart(start) && ModelUtils.isNotStreamSequence(previous)) {
			throw new AsyncTaskException("IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
		}
		this.start = start;
		this.previous = previous;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected AsyncTaskId execute(String relativeUrl) 
		throws AsyncTaskException, NetworkException {
		// The response listener gets its own start and previous because it runs when the reply
		// arrives, not inside this call.
		RestApiRequest<SearchSummaryResults> apiRequest = 
				new UserRestApiRequest<SearchSummaryResults>(getGroupId(), relativeUrl, 
						isRestrictedEndpoint(), SearchSummaryResults.class, 
						new SearchCategoriesTrendingResponseListener((SearchTrendingListener) listener, start, previous), 
						new RestApiErrorListener(listener));
		// Returns the queue's id at once; the data reaches the listener later.
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId() {
		// The group id is the class simple name, SearchCategoriesTrendingTask, and is handed to
		// the request in execute.
		return SearchCategoriesTrendingTask.class.getSimpleName();
	}

	private static String generatePath(String rootPath, int maxResults) throws AsyncTaskException {
		if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		return String.format(rootPath, maxResults);
	}
	
	private static String generatePath(String rootPath, String state, int maxResults) throws AsyncTaskException {
		if (TextUtils.isEmpty(state)) {
			throw new AsyncTaskException("IllegalArgument: state can not be null");
		} else if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		// TextUtils.isEmpty above rejects an empty state as well as null; the state is encoded,
		// while maxResults is a number filled in by %s.
		return String.format(rootPath, encodeParameterValue(state), maxResults);
	}
	
	protected static class SearchCategoriesTrendingResponseListener 
		extends BaseResponseListener<SearchSummaryResults> {

		private long start;
		private long previous;
		
		protected SearchCategoriesTrendingResponseListener(SearchTrendingListener listener, long start, long previous) {
			super(listener);
			this.start = start;
			this.previous = previous;
		}
		
		@Override
		public void onResponse(SearchSummaryResults response) {
			L.d("Network-Versy", "SearchCategoriesTrendingTask.SearchCategoriesTrendingResponseListener.onResponse - SearchSummaryResults: " + response);
			try {
				SearchCategoriesTrendingDbManager.getInstance().storeSearchCategoriesTrendingPage(
						(SearchTrendingListener) listener, asyncTaskId, response, 
						start, previous);
			} catch (DatabaseException e) {
				// A DatabaseException is only logged, so nothing in this method calls the listener
				// in that case.
				L.e("Network-Versy", "SearchCategoriesTrendingTask.SearchCategoriesTrendingResponseListener.onResponse - an error occurred caching SearchSummaryResults", e);
			}
		}
	}
}

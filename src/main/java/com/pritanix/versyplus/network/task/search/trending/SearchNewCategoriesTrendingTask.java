/*
 * Fetches one page of trending new categories and caches it through
 * SearchNewCategoriesTrendingDbManager. There are two entry points: a first-page constructor, and
 * a paging constructor that also takes a state token plus start and previous sequence numbers.
 * Each constructor validates its input while building the URL for the base task. execute then
 * queues a UserRestApiRequest whose response listener later stores the page with those sequence
 * values and the caller's SearchTrendingListener.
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
import com.pritanix.versyplus.database.manager.search.trending.SearchNewCategoriesTrendingDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.SearchSummaryResults;

public final class SearchNewCategoriesTrendingTask extends AsyncRestApiNetworkTask {

	/**
	 * With maxResults 10 this becomes /search/trending/newcategories?maxResults=10.
	 */
	private static final String ROOT_PATH = "/search/trending/newcategories?maxResults=%s";
	private static final String ROOT_PAGINATION_PATH = "/search/trending/newcategories?state=%s&maxResults=%s";
	
	/**
	 * The first-page constructor leaves these defaults in place, and they reach the response
	 * listener unchanged.
	 */
	private long start = ModelUtils.STREAM_SEQ_START;
	private long previous = ModelUtils.STREAM_NO_SEQ;
	
	public SearchNewCategoriesTrendingTask(SearchTrendingListener listener, int maxResults) throws AsyncTaskException {
		// generatePath runs as the super argument, so an invalid maxResults throws
		// AsyncTaskException before any base state is set.
		super(generatePath(ROOT_PATH, maxResults), listener);
	}

	public SearchNewCategoriesTrendingTask(SearchTrendingListener listener, String state, long start, long previous, int maxResults) throws AsyncTaskException {
		super(generatePath(ROOT_PAGINATION_PATH, state, maxResults), listener);
		// The sequence checks follow the super call, so the base task already holds the path when
		// one of them throws.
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
		RestApiRequest<SearchSummaryResults> apiRequest = 
				new UserRestApiRequest<SearchSummaryResults>(getGroupId(), relativeUrl, 
						isRestrictedEndpoint(), SearchSummaryResults.class, 
						new SearchNewCategoriesTrendingResponseListener((SearchTrendingListener) listener, start, previous), 
						new RestApiErrorListener(listener));
		// The returned AsyncTaskId is the one that onResponse later passes to the database manager
		// as asyncTaskId.
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId() {
		return SearchNewCategoriesTrendingTask.class.getSimpleName();
	}

	private static String generatePath(String rootPath, int maxResults) throws AsyncTaskException {
		if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		return String.format(rootPath, maxResults);
	}
	
	private static String generatePath(String rootPath, String state, int maxResults) throws AsyncTaskException {
		// An empty state fails here too, because TextUtils.isEmpty treats null and "" alike.
		if (TextUtils.isEmpty(state)) {
			throw new AsyncTaskException("IllegalArgument: state can not be null");
		} else if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		// Only the state string is encoded; maxResults is already known to be at least 1.
		return String.format(rootPath, encodeParameterValue(state), maxResults);
	}
	
	protected static class SearchNewCategoriesTrendingResponseListener 
		extends BaseResponseListener<SearchSummaryResults> {

		private long start;
		private long previous;
		
		protected SearchNewCategoriesTrendingResponseListener(SearchTrendingListener listener, long start, long previous) {
			super(listener);
			this.start = start;
			this.previous = previous;
		}
		
		@Override
		public void onResponse(SearchSummaryResults response) {
			L.d("Network-Versy", "SearchNewCategoriesTrendingTask.SearchNewCategoriesTrendingResponseListener.onResponse - SearchSummaryResults: " + response);
			try {
				SearchNewCategoriesTrendingDbManager.getInstance().storeSearchNewCategoriesTrendingPage(
						(SearchTrendingListener) listener, asyncTaskId, response, 
						start, previous);
			} catch (DatabaseException e) {
				// Caching failures are logged and swallowed; this method does not notify the
				// listener afterwards.
				L.e("Network-Versy", "SearchNewCategoriesTrendingTask.SearchNewCategoriesTrendingResponseListener.onResponse - an error occurred caching SearchSummaryResults", e);
			}
		}
	}
}

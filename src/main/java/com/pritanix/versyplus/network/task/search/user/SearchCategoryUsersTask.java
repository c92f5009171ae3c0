/*
 * Searches users by a query, optionally narrowed to a list of category ids, and caches each page
 * through SearchConnectedUsersDbManager. Each constructor builds the URL in generatePath, and the
 * category ids are appended as repeated query parameters by generateArray. The paging constructor
 * also validates start and previous after the base task is created. execute queues a
 * UserRestApiRequest whose response listener carries query, categoryIds, start and previous. When
 * the reply arrives, those values go with the page into the same store method that
 * SearchConnectedUsersTask uses.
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

import java.util.List;

public final class SearchCategoryUsersTask extends AsyncRestApiNetworkTask {

	public static final String GROUP_ID = "SearchCategoryUsersTask";
	
	/**
	 * The trailing %s takes the output of generateArray, so for query "ann", maxResults 20 and ids
	 * a and b the path ends ?query=ann&maxResults=20&categoryIds=a&categoryIds=b.
	 */
	private static final String ROOT_PATH = "/search/categoryUsers?query=%s&maxResults=%s%s";
	private static final String ROOT_PAGINATION_PATH = "/search/categoryUsers?query=%s&state=%s&maxResults=%s%s";
	
	private String query;
	/**
	 * Only the list reference is kept. The URL is fixed at construction, but changes the caller
	 * makes to the list later would still reach the page store.
	 */
	private List<String> categoryIds;
	private long start = ModelUtils.STREAM_SEQ_START;
	private long previous = ModelUtils.STREAM_NO_SEQ;
	
	public SearchCategoryUsersTask(SearchConnectedUsersListener listener, String query, List<String> categoryIds, int maxResults) throws AsyncTaskException {
		// Query and maxResults are validated before the base constructor runs; an empty query is
		// rejected like a null one.
		super(generatePath(ROOT_PATH, query, maxResults, categoryIds), listener);
		this.query = query;
		this.categoryIds = categoryIds;
	}

	public SearchCategoryUsersTask(SearchConnectedUsersListener listener, String query, List<String> categoryIds, String state, long start, long previous, int maxResults) throws AsyncTaskException {
		super(generatePath(ROOT_PAGINATION_PATH, query, state, maxResults, categoryIds), listener);
		if (!ModelUtils.isValidStreamSequenceStart(start)) {
			throw new AsyncTaskException("IllegalArgument: start must be >= 0");	
		} else if (previous >= start) {
			throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
		} else if (!ModelUtils.isStreamSequenceStart(start) && ModelUtils.isNotStreamSequence(previous)) {
			throw new AsyncTaskException("IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
		}
		this.query = query;
		this.categoryIds = categoryIds;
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
						new SearchCategoryUsersResponseListener((SearchConnectedUsersListener) listener, query, categoryIds, start, previous), 
						new RestApiErrorListener(listener));
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		return true;
	}

	@Override
	protected String getGroupId() {
		// GROUP_ID is public and equals the class name, so other code can refer to this task's
		// group without an instance.
		return GROUP_ID;
	}

	private static String generatePath(String rootPath, String query, int maxResults, List<String> categoryIds) throws AsyncTaskException {
		if (TextUtils.isEmpty(query)) {
			throw new AsyncTaskException("IllegalArgument: query can not be null");
		} else if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		// The query is encoded; the category part comes already encoded from generateArray.
		return String.format(rootPath, encodeParameterValue(query), maxResults, generateArray(categoryIds));
	}
	
	private static String generatePath(String rootPath, String query, String state, int maxResults, List<String> categoryIds) throws AsyncTaskException {
		if (TextUtils.isEmpty(query)) {
			throw new AsyncTaskException("IllegalArgument: query can not be null");
		} else if (TextUtils.isEmpty(state)) {
			throw new AsyncTaskException("IllegalArgument: state can not be null");
		} else if (maxResults < 1) {
			throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
		}
		// In the paging form, state sits between query and maxResults, and the category parameters
		// still come last.
		return String.format(rootPath, encodeParameterValue(query), encodeParameterValue(state), maxResults, generateArray(categoryIds));
	}
	
	// Builds the repeated "&categoryIds=" query parameters, empty when there are none
	private static String generateArray(List<String> categoryIds) throws AsyncTaskException {
		StringBuffer buffy = new StringBuffer();
		if (categoryIds != null && !categoryIds.isEmpty()) {
			// Each id is encoded on its own, so two ids produce two separate &categoryIds= entries
			// in list order.
			for (String cId : categoryIds) {
				buffy.append("&categoryIds=").append(encodeParameterValue(cId));
			}
		}
		return buffy.toString();
	}
	
	protected static class SearchCategoryUsersResponseListener extends BaseResponseListener<SearchSummaryResults> {

		private String query;
		private List<String> categoryIds;
		private long start;
		private long previous;
		
		protected SearchCategoryUsersResponseListener(SearchConnectedUsersListener listener, String query, List<String> categoryIds, long start, long previous) {
			super(listener);
			this.query = query;
			this.categoryIds = categoryIds;
			this.start = start;
			this.previous = previous;
		}
		
		@Override
		public void onResponse(SearchSummaryResults response) {
			L.d("Network-Versy", "SearchCategoryUsersTask.SearchCategoryUsersResponseListener.onResponse - SearchSummaryResults: " + response);
			try {
				// categoryIds is passed to the store here, whereas SearchConnectedUsersTask passes
				// null in the same position.
				SearchConnectedUsersDbManager.getInstance().storeSearchConnectedUsersPage(
						(SearchConnectedUsersListener) listener, asyncTaskId, response, query, categoryIds, start, previous);
			} catch (DatabaseException e) {
				// The exception is only logged, and this method does not call the listener after
				// it.
				L.e("Network-Versy", "SearchCategoryUsersTask.SearchCategoriesResponseListener.onResponse - an error occurred caching SearchSummaryResults", e);
			}
		}
	}
}

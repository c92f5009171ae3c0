/*
 * Fetches one page of a parent item's content feed from the REST API and hands the page to the
 * local feed store. A constructor validates its arguments and builds the request path through
 * generatePath before passing it to the base task. execute then wraps a path in a
 * UserRestApiRequest, and that request's success listener carries the task's start and previous
 * values. On success, the response listener stores the page through ContentFeedDbManager together
 * with the listener and task id. Failures go to a RestApiErrorListener built from the same
 * listener.
 */
package com.pritanix.versyplus.network.task.content.feed;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedListener;
import com.pritanix.versyplus.database.manager.content.ContentFeedDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IUserFeedPage;

public final class GetContentFeedTask extends AsyncRestApiNetworkTask {
    
    /**
     * Placeholders are filled in order: encoded parent id, maxResults, PARENTAL_LINEAGE,
     * INCLUDE_ULTIMATE_PARENT, INCLUDE_CATEGORY_SACK. For maxResults 20 the query reads
     * maxResults=20&parentalLineage=2&includeUltimateParent=true&includeCategorySack=true.
     */
    private static final String ROOT_PATH = "/content/feed/%s?maxResults=%s&parentalLineage=%s" +
            "&includeUltimateParent=%s&includeCategorySack=%s";
    /**
     * Same query as ROOT_PATH, but with an extra path segment after the parent id that is filled
     * with start. It has one more placeholder, so it must be paired with the generatePath overload
     * that takes start.
     */
    private static final String ROOT_OFFSET_PATH = "/content/feed/%s/%s?maxResults=%s&parentalLineage=%s" +
            "&includeUltimateParent=%s&includeCategorySack=%s";
    private static final int PARENTAL_LINEAGE = 2;
    private static final boolean INCLUDE_ULTIMATE_PARENT = true;
    private static final boolean INCLUDE_CATEGORY_SACK = true;
    
    /**
     * Defaults kept when the first-page constructor is used; they are passed unchanged to the
     * response listener and on to the store.
     */
    private long start = ModelUtils.FEED_SEQ_START;
    private long previous = ModelUtils.FEED_NO_SEQ;
    
    /**
     * First page: the path has no start segment, and start and previous keep their defaults.
     */
    public GetContentFeedTask(ContentFeedListener listener, String parentId, int maxResults) throws AsyncTaskException {
    	super(generatePath(ROOT_PATH, parentId, maxResults), listener);
    }
    
    public GetContentFeedTask(ContentFeedListener listener, String parentId, long start, long previous, int maxResults)
            throws AsyncTaskException {
        super(generatePath(ROOT_OFFSET_PATH, parentId, start, maxResults), listener);
        
        // This check runs only after super, because Java requires the super call first, so the
        // path has already been built and validated here. A previous equal to start is accepted.
        if (previous < start) {
            throw new AsyncTaskException("IllegalArgument: previous can not be < start");
        }
        this.start = start;
        this.previous = previous;
    }
    
    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // A new response listener is created on each execute call and captures start and previous
        // at that moment.
        RestApiRequest<IUserFeedPage> apiRequest = new UserRestApiRequest<IUserFeedPage>(getGroupId(), path, isRestrictedEndpoint(),
                IUserFeedPage.class, new GetContentFeedResponseListener((ContentFeedListener) listener, start, previous), 
                new RestApiErrorListener(listener));
    	return volleyManager.addToRequestQueue(apiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
    	// Every instance of this task reports the same group id, the class's simple name.
    	return GetContentFeedTask.class.getSimpleName();
    }
    
    private static String generatePath(String pathFormat, String parentId, int maxResults) throws AsyncTaskException {
    	// TextUtils.isEmpty rejects both null and "", so an empty parent id also fails here even
    	// though the message mentions only null.
    	if (TextUtils.isEmpty(parentId)) {
            throw new AsyncTaskException("IllegalArgument: parentId can not be null");
        }
    	if (maxResults < 1) {
            throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
        }
    	
    	// Argument order must match ROOT_PATH's placeholders; the booleans format as "true" or
    	// "false".
    	return String.format(pathFormat, encodePath(parentId), maxResults, PARENTAL_LINEAGE, INCLUDE_ULTIMATE_PARENT, 
            INCLUDE_CATEGORY_SACK);
    }
    
    private static String generatePath(String pathFormat, String parentId, long start, int maxResults) throws AsyncTaskException {
        if (TextUtils.isEmpty(parentId)) {
            throw new AsyncTaskException("IllegalArgument: parentId can not be null");
        }
        // The path is never built for a start that ModelUtils.isValidFeedSequenceRange rejects.
        if (!ModelUtils.isValidFeedSequenceRange(start)) {
            throw new AsyncTaskException("IllegalArgument: start must be between range FEED_SEQ_START and FEED_SEQ_END");
        }
        if (maxResults < 1) {
            throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
        }
        
        return String.format(pathFormat, encodePath(parentId), start, maxResults, PARENTAL_LINEAGE, INCLUDE_ULTIMATE_PARENT, 
            INCLUDE_CATEGORY_SACK);
    }
    
	protected static class GetContentFeedResponseListener extends BaseResponseListener<IUserFeedPage> {
		
		private long start;
		private long previous;
		
		protected GetContentFeedResponseListener(ContentFeedListener listener, long start, long previous) {
			super(listener);
			this.start = start;
            this.previous = previous;
		}

		@Override
		public void onResponse(IUserFeedPage iUserFeedPage) {
			L.d("Network-Versy", "GetContentFeedTask.GetContentFeedResponseListener.onResponse - IContentPage: " + iUserFeedPage);
			
			try {
				// A DatabaseException is only logged; this method makes no further call to the
				// listener after it.
				ContentFeedDbManager.getInstance().storeContentFeedPage((ContentFeedListener) listener, 
				        asyncTaskId, iUserFeedPage, start, previous);
			} catch (DatabaseException e) {
				L.e("Network-Versy", "GetContentFeedTask.GetContentFeedResponseListener.onResponse - an error occurred caching IFeedPage", e);
			}
		}
	}
}

/*
 * Requests one page of the current user's own broadcast feed and hands the returned page to the
 * broadcast feed store. No id appears in the path. The constructors only validate maxResults and,
 * for later pages, start, then build the path through generatePath for the base task. execute
 * queues a UserRestApiRequest whose success listener carries start and previous and writes the
 * page through MyBroadcastFeedDbManager. Failures are routed to a RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.content.feed;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedListener;
import com.pritanix.versyplus.database.manager.content.MyBroadcastFeedDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IUserFeedPage;

public final class GetMyBroadcastFeedTask extends AsyncRestApiNetworkTask {
    
    /**
     * For maxResults 10 this becomes
     * /content/feed/user?maxResults=10&includeUltimateParent=true&includeCategorySack=true.
     */
    private static final String ROOT_PATH = "/content/feed/user?maxResults=%s&includeUltimateParent=%s&includeCategorySack=%s";
    /**
     * start becomes the only path segment after /user, ahead of the same query parameters as
     * ROOT_PATH.
     */
    private static final String ROOT_OFFSET_PATH = "/content/feed/user/%s?maxResults=%s&includeUltimateParent=%s&includeCategorySack=%s";
    private static final boolean INCLUDE_ULTIMATE_PARENT = true;
    private static final boolean INCLUDE_CATEGORY_SACK = true;
    
    /**
     * Used as-is by the first-page constructor and forwarded to the store through the response
     * listener.
     */
    private long start = ModelUtils.FEED_SEQ_START;
    private long previous = ModelUtils.FEED_NO_SEQ;
    
    public GetMyBroadcastFeedTask(MyBroadcastFeedListener listener, int maxResults) throws AsyncTaskException {
        super(generatePath(ROOT_PATH, maxResults), listener);
    }
    
    public GetMyBroadcastFeedTask(MyBroadcastFeedListener listener, long start, long previous, int maxResults)
            throws AsyncTaskException {
        super(generatePath(ROOT_OFFSET_PATH, start, maxResults), listener);
        
        // Placed after super because the super call must be first. Equal values pass; only a
        // previous below start is refused.
        if (previous < start) {
            throw new AsyncTaskException("IllegalArgument: previous can not be < start");
        }
        this.start = start;
        this.previous = previous;
    }
    
    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The response listener is built per request, so start and previous travel with the
        // request instead of being read back from the task.
        RestApiRequest<IUserFeedPage> apiRequest = new UserRestApiRequest<IUserFeedPage>(getGroupId(), path, isRestrictedEndpoint(),
                IUserFeedPage.class, new GetMyBroadcastFeedResponseListener((MyBroadcastFeedListener) listener, start, previous),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(apiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
    	// Shared by every instance of this task.
    	return GetMyBroadcastFeedTask.class.getSimpleName();
    }
    
    private static String generatePath(String pathFormat, int maxResults) throws AsyncTaskException {
    	// Zero and negative values are rejected; no upper bound is applied here.
    	if (maxResults < 1) {
            throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
        }
    	return String.format(pathFormat, maxResults, INCLUDE_ULTIMATE_PARENT, INCLUDE_CATEGORY_SACK);
    }
    
    private static String generatePath(String pathFormat, long start, int maxResults) throws AsyncTaskException {
        if (!ModelUtils.isValidFeedSequenceRange(start)) {
            throw new AsyncTaskException("IllegalArgument: start must be between range FEED_SEQ_START and FEED_SEQ_END");
        }
        if (maxResults < 1) {
            throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
        }
        // Argument order follows the offset format: start, maxResults, then the two flags.
        return String.format(pathFormat, start, maxResults, INCLUDE_ULTIMATE_PARENT, INCLUDE_CATEGORY_SACK);
    }
    
	protected static class GetMyBroadcastFeedResponseListener extends BaseResponseListener<IUserFeedPage> {
		
		private long start;
		private long previous;
		
        protected GetMyBroadcastFeedResponseListener(MyBroadcastFeedListener listener, long start, long previous) {
			super(listener);
            this.start = start;
            this.previous = previous;
		}

		@Override
		public void onResponse(IUserFeedPage iUserFeedPage) {
			L.d("Network-Versy", "GetMyBroadcastFeedTask.GetMyBroadcastFeedResponseListener.onResponse - IContentPage: " + iUserFeedPage);
			
			try {
				// A DatabaseException is logged and swallowed, so the listener gets no further
				// call from this method.
				MyBroadcastFeedDbManager.getInstance().storeMyBroadcastFeedPage((MyBroadcastFeedListener) listener, asyncTaskId, 
				        iUserFeedPage, start, previous);
			} catch (DatabaseException e) {
				L.e("Network-Versy", "GetMyBroadcastFeedTask.GetMyBroadcastFeedResponseListener.onResponse - an error occurred caching IFeedPage", e);
			}
		}
	}
}

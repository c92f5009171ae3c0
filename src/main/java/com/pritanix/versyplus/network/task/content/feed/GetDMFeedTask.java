/*
 * Fetches one page of a user's direct-message feed from the REST API and passes it to the
 * direct-messaging store. Construction validates the user id, maxResults and, for later pages, the
 * start value, then builds the path via generatePath before the base task receives it. The raw
 * user id is also kept in a field because the response listener needs it again. execute wraps a
 * path in a UserRestApiRequest whose success listener writes the page through
 * DirectMessagingFeedDbManager, along with the user id, start and previous. Failures go to a
 * RestApiErrorListener.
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
import com.pritanix.versyplus.common.type.content.feed.DirectMessagingFeedListener;
import com.pritanix.versyplus.database.manager.dm.DirectMessagingFeedDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IUserFeedPage;

public final class GetDMFeedTask extends AsyncRestApiNetworkTask {
    
    /**
     * Filled with the encoded user id, maxResults, then INCLUDE_CATEGORY_SACK. This feed sends no
     * parentalLineage or includeUltimateParent parameter.
     */
    private static final String ROOT_PATH = "/content/feed/direct/%s?maxResults=%s&includeCategorySack=%s";
    /**
     * Adds start as a second path segment after the encoded user id, followed by maxResults and
     * includeCategorySack=false.
     */
    private static final String ROOT_OFFSET_PATH = "/content/feed/direct/%s/%s?maxResults=%s&includeCategorySack=%s";
    private static final boolean INCLUDE_CATEGORY_SACK = false;
    
    /**
     * Stored as the constructors received it, not encoded, for the store call in onResponse.
     */
    private String userId;
    private long start = ModelUtils.FEED_SEQ_START;
    private long previous = ModelUtils.FEED_NO_SEQ;
    
    public GetDMFeedTask(DirectMessagingFeedListener listener, String userId, int maxResults) throws AsyncTaskException {
    	super(generatePath(ROOT_PATH, userId, maxResults), listener);
    	this.userId = userId;
    }
    
    public GetDMFeedTask(DirectMessagingFeedListener listener, String userId, long start, long previous, int maxResults)
            throws AsyncTaskException {
        super(generatePath(ROOT_OFFSET_PATH, userId, start, maxResults), listener);
        
        // Runs after super because the super call must come first, so an invalid previous is
        // reported only after the path has passed validation. A previous equal to start passes.
        if (previous < start) {
            throw new AsyncTaskException("IllegalArgument: previous can not be < start");
        }
        this.start = start;
        this.previous = previous;
        // Set in both constructors so that execute hands the response listener a user id.
        this.userId = userId;
    }
    
    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // Each call builds a fresh response listener holding userId, start and previous as they
        // are now.
        RestApiRequest<IUserFeedPage> apiRequest = new UserRestApiRequest<IUserFeedPage>(getGroupId(), path, isRestrictedEndpoint(),
                IUserFeedPage.class, new GetDMFeedResponseListener((DirectMessagingFeedListener) listener, userId, start, previous), 
                new RestApiErrorListener(listener));
    	return volleyManager.addToRequestQueue(apiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
    	return GetDMFeedTask.class.getSimpleName();
    }
    
    private static String generatePath(String pathFormat, String userId, int maxResults) throws AsyncTaskException {
    	// TextUtils.isEmpty rejects an empty string as well as null.
    	if (TextUtils.isEmpty(userId)) {
            throw new AsyncTaskException("IllegalArgument: userId can not be null");
        }
    	if (maxResults < 1) {
            throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
        }
    	
    	// Exactly three values are supplied, matching ROOT_PATH's three placeholders.
    	return String.format(pathFormat, encodePath(userId), maxResults, INCLUDE_CATEGORY_SACK);
    }
    
    private static String generatePath(String pathFormat, String userId, long start, int maxResults) 
            throws AsyncTaskException {
        if (TextUtils.isEmpty(userId)) {
            throw new AsyncTaskException("IllegalArgument: userId can not be null");
        }
        // Checked before formatting, so a start that ModelUtils.isValidFeedSequenceRange refuses
        // never reaches the URL.
        if (!ModelUtils.isValidFeedSequenceRange(start)) {
            throw new AsyncTaskException("IllegalArgument: start must be between range FEED_SEQ_START and FEED_SEQ_END");
        }
        if (maxResults < 1) {
            throw new AsyncTaskException("IllegalArgument: maxResults must be >= 1");
        }
        
        return String.format(pathFormat, encodePath(userId), start, maxResults, INCLUDE_CATEGORY_SACK);
    }
    
	protected static class GetDMFeedResponseListener extends BaseResponseListener<IUserFeedPage> {
	    
	    private String userId;
		private long start;
		private long previous;
		
		protected GetDMFeedResponseListener(DirectMessagingFeedListener listener, String userId, long start, long previous) {
			super(listener);
			this.userId = userId;
			this.start = start;
            this.previous = previous;
		}

		@Override
		public void onResponse(IUserFeedPage iUserFeedPage) {
			L.d("Network-Versy", "GetDMFeedTask.GetDMFeedResponseListener.onResponse - IContentPage: " + iUserFeedPage);
			
			try {
				// Storage failures show up only as a log entry; the listener receives nothing
				// further from this method.
				DirectMessagingFeedDbManager.getInstance().storeDMFeedPage((DirectMessagingFeedListener) listener, 
				        asyncTaskId, userId, iUserFeedPage, start, previous);
			} catch (DatabaseException e) {
				L.e("Network-Versy", "GetDMFeedTask.GetDMFeedResponseListener.onResponse - an error occurred caching IFeedPage", e);
			}
		}
	}
}

package com.pritanix.versyplus.common.type.content.manage;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

import io.swagger.client.model.IUserFeedContent;

public interface ContentManager {
    /**
     * Each call starts an asynchronous network task and returns its id at once; the outcome comes
     * later through the listener.
     */
    @Async @Network public AsyncTaskId deleteContent(ContentListener listener, IUserFeedContent content) throws AsyncTaskException, NetworkException;
    /**
     * The id that url resolves to comes back through onLookupShortCode along with the short
     * code url.
     */
    @Async @Network public AsyncTaskId lookupShortCode(ContentListener listener, String url) throws AsyncTaskException, NetworkException;
    /**
     * contentId is passed back unchanged in onContentShared, together with the id of the shared
     * content.
     */
    @Async @Network public AsyncTaskId shareContent(ContentListener listener, String contentId, String shareParentId) throws AsyncTaskException, NetworkException;
}

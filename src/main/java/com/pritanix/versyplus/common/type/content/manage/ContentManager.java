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
     * The resolved url for shortCodeId comes back through onLookupShortCode along with the short
     * code.
     */
    @Async @Network public AsyncTaskId lookupShortCode(ContentListener listener, String shortCodeId) throws AsyncTaskException, NetworkException;
    /**
     * shareTarget is passed back unchanged in onContentShared, so one listener can tell apart
     * shares to different targets.
     */
    @Async @Network public AsyncTaskId shareContent(ContentListener listener, String contentId, String shareTarget) throws AsyncTaskException, NetworkException;
}

package com.pritanix.versyplus.common.type.event.share;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Reports shares of categories, content and users; each method answers through the callback of the
 * same name.
 */
public interface ReportShareEventManager {
    
    /**
     * sharedCategoryId is the id of the shared category.
     */
    @Async @Network public AsyncTaskId reportSharedCategoryEvent(ReportShareEventListener reportShareEventListener, String sharedChannel, String sharedCategoryId) throws AsyncTaskException, NetworkException;
    /**
     * sharedContentId is the id of the shared content.
     */
    @Async @Network public AsyncTaskId reportSharedContentEvent(ReportShareEventListener reportShareEventListener, String sharedChannel, String sharedContentId) throws AsyncTaskException, NetworkException;
    /**
     * sharedUserId is the id of the shared user.
     */
    @Async @Network public AsyncTaskId reportSharedUserEvent(ReportShareEventListener reportShareEventListener, String sharedChannel, String sharedUserId) throws AsyncTaskException, NetworkException;
    
}

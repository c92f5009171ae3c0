/*
 * Callback contract for content deletion, short-code lookup and sharing; each callback receives
 * the AsyncTaskId of the request it answers, plus its result ids.
 */
package com.pritanix.versyplus.common.type.content.manage;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public interface ContentListener extends CallbackListener {
    public void onContentDeleted(AsyncTaskId taskId, String contentId);    
    public void onLookupShortCode(AsyncTaskId taskId, String shortCodeUrl, String id);    
    public void onContentShared(AsyncTaskId taskId, String contentId, String sharedContentId);    
}

/*
 * Callback contract for TagContentManager's network fetches: it delivers the tag content page
 * together with the AsyncTaskId that identifies the request.
 */
package com.pritanix.versyplus.common.type.search.content;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;

/**
 * TagContentListener
 */
public interface TagContentListener extends CallbackListener {

    void onTagContentUpdated(AsyncTaskId taskId, LocalSearchContentResults localSearchContentResults);
}

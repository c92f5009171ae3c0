/*
 * Single callback that delivers a content feed page, tagged with the AsyncTaskId of the request
 * that fetched it.
 */
package com.pritanix.versyplus.common.type.content.feed;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;

public interface ContentFeedListener extends CallbackListener {

    void onContentFeedUpdated(AsyncTaskId taskId, LocalIUserFeedPage page);

}

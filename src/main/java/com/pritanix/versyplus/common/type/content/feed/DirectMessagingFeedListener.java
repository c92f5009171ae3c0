/*
 * Single callback that delivers a DM feed page along with the AsyncTaskId of its request.
 */
package com.pritanix.versyplus.common.type.content.feed;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;

public interface DirectMessagingFeedListener extends CallbackListener {

    void onDMFeedUpdated(AsyncTaskId taskId, LocalIUserFeedPage page);

}

/*
 * Single callback that delivers a broadcast feed page along with the AsyncTaskId of its request.
 */
package com.pritanix.versyplus.common.type.content.feed;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;

public interface MyBroadcastFeedListener extends CallbackListener {

    void onMyBroadcastFeedUpdated(AsyncTaskId taskId, LocalIUserFeedPage page);

}

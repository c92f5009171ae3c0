/*
 * Callbacks for accepting a DM invite and leaving a DM, each tagged with its request's AsyncTaskId
 * and the affected dmId.
 */
package com.pritanix.versyplus.common.type.content.dm;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

public interface DirectMessagingListener extends CallbackListener {

    void onInviteAccepted(AsyncTaskId asyncTaskId, String dmId);

    void onLeftConversation(AsyncTaskId asyncTaskId, String dmId, boolean deletePrivately);
}

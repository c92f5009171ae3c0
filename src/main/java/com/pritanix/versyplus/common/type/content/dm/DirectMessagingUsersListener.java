/*
 * Single callback that delivers an updated list of DM users, tagged with the AsyncTaskId of the
 * request that fetched it.
 */
package com.pritanix.versyplus.common.type.content.dm;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IDirectMessagingUser;

import java.util.List;

public interface DirectMessagingUsersListener extends CallbackListener {

    void onDMUsersUpdated(AsyncTaskId asyncTaskId, List<IDirectMessagingUser> dmsUsers);

}

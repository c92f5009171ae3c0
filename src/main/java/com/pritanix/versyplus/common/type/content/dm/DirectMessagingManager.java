/*
 * Declares two asynchronous network actions on a DM conversation: accepting an invite and leaving.
 * Each returns an AsyncTaskId that the matching DirectMessagingListener callback later carries.
 */
package com.pritanix.versyplus.common.type.content.dm;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

public interface DirectMessagingManager {

    @Async
    @Network
    AsyncTaskId acceptDMInvite(DirectMessagingListener listener, String dmId) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId leaveDM(DirectMessagingListener listener, String dmId) throws AsyncTaskException, NetworkException;

}

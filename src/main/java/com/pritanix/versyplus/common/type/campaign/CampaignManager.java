/*
 * Declares one asynchronous network call that fetches a campaign's payload and returns the task
 * id. Unlike the other managers, it does not extend CacheManager.
 */
package com.pritanix.versyplus.common.type.campaign;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

public interface CampaignManager {
    @Async
    @Network
    AsyncTaskId getCampaignPayload(CampaignListener listener, String campaignId) throws AsyncTaskException, NetworkException;
}

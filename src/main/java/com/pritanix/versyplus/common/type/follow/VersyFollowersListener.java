/*
 * Callback delivering a fetched followers page as a LocalIStreamPage, together with the task id of
 * the fetch.
 */
package com.pritanix.versyplus.common.type.follow;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalIStreamPage;

public interface VersyFollowersListener extends CallbackListener {

    public void onVersyFollowersUpdated(AsyncTaskId taskId, LocalIStreamPage page);

}

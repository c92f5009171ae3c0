/*
 * Callback handing over one fetched following page as a LocalIStreamPage, tagged with the fetching
 * task's id.
 */
package com.pritanix.versyplus.common.type.follow;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalIStreamPage;

public interface VersyFollowingListener extends CallbackListener {

    public void onVersyFollowingUpdated(AsyncTaskId taskId, LocalIStreamPage page);

}

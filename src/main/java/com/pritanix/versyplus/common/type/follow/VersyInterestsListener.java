/*
 * Callback carrying a fetched interests page as a LocalIStreamPage along with the task id of the
 * request.
 */
package com.pritanix.versyplus.common.type.follow;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalIStreamPage;

public interface VersyInterestsListener extends CallbackListener {

    public void onVersyInterestsUpdated(AsyncTaskId taskId, LocalIStreamPage page);

}

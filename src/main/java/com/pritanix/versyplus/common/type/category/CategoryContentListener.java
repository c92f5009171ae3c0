/*
 * Callback for category content fetches; it receives the results and the entity id they were
 * requested for.
 */
package com.pritanix.versyplus.common.type.category;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;

public interface CategoryContentListener extends CallbackListener {

    void onCategoryContentUpdated(AsyncTaskId taskId, LocalSearchContentResults results, String entityId);

}

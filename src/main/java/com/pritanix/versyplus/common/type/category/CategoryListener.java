/*
 * Callback for category requests. Metadata updates report only a success flag, while leaderboard
 * fetches deliver the leaderboard itself; both carry the category id.
 */
package com.pritanix.versyplus.common.type.category;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.CategoryLeaderboard;

public interface CategoryListener extends CallbackListener {

    void onMetadataUpdated(AsyncTaskId taskId, String categoryId, boolean success);

    void onLeaderboardUpdated(AsyncTaskId taskId, String categoryId, CategoryLeaderboard categoryLeaderboard);

}

/*
 * Declares two asynchronous network calls that report through a CategoryListener, one updating a
 * category's metadata string and one fetching its leaderboard, plus a database read of the cached
 * leaderboard.
 */
package com.pritanix.versyplus.common.type.category;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

public interface CategoryManager extends CacheManager {

    @Async
    @Network
    AsyncTaskId updateCategoryMetadata(CategoryListener listener, String categoryId, String metadata) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId getCategoryLeaderboard(CategoryListener listener, String categoryId) throws AsyncTaskException, NetworkException;

    /**
     * Returns the leaderboard wrapped together with its cache timestamp, not the bare leaderboard.
     */
    @Database
    CachedCategoryLeaderboard getCachedCategoryLeaderboard(String categoryId) throws DatabaseException;

}

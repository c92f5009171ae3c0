/*
 * Serves category leaderboard data. Cached leaderboards and cache size are read synchronously from
 * the CategoryLeaderboardDbManager singleton. Fetching a leaderboard or updating category metadata
 * instead builds a network task around the caller's CategoryListener, executes it and returns its
 * AsyncTaskId. Reset clears that cache and turns database errors into false. The class holds no
 * state other than its lazily created singleton.
 */
package com.pritanix.versyplus.service.type.category;

import android.util.Pair;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.CachedCategoryLeaderboard;
import com.pritanix.versyplus.common.type.category.CategoryListener;
import com.pritanix.versyplus.common.type.category.CategoryManager;
import com.pritanix.versyplus.database.manager.category.CategoryLeaderboardDbManager;
import com.pritanix.versyplus.network.task.category.UpdateCategoryMetadataTask;
import com.pritanix.versyplus.network.task.category.leaderboard.GetCategoryLeaderboardTask;

import io.swagger.client.model.CategoryLeaderboard;

public final class CategoryManagerImpl extends TypeGenericManager implements CategoryManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CategoryManagerImpl instance;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private CategoryManagerImpl() {}

    /******************** Local Methods with no network calls ********************/

    @Override
    @Database
    public CachedCategoryLeaderboard getCachedCategoryLeaderboard(String categoryId) throws DatabaseException {
        // Stays null when the database manager finds no entry for categoryId, so callers must
        // handle a null return.
        CachedCategoryLeaderboard result = null;
        Pair<Long, CategoryLeaderboard> categoryLeaderboard = CategoryLeaderboardDbManager.getInstance().getCategoryLeaderboard(categoryId);
        if (categoryLeaderboard != null) {
            // Wraps the Pair's Long first element and its leaderboard second element into the
            // cached type, keeping their order.
            result = new CachedCategoryLeaderboard(categoryLeaderboard.first, categoryLeaderboard.second);
        }
        return result;
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        // Database errors propagate to the caller here, unlike in reset.
        return CategoryLeaderboardDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return CategoryLeaderboardDbManager.getInstance().getCount();
    }

    /******************** Service Calls ********************/

    @Override
    @Async
    @Network
    public AsyncTaskId getCategoryLeaderboard(CategoryListener categoryListener, String categoryId) throws AsyncTaskException, NetworkException {
        // Each call builds a new task, so two calls for the same categoryId run as two separate
        // requests with two ids.
        return new GetCategoryLeaderboardTask(categoryListener, categoryId).execute();
    }

    @Override
    public AsyncTaskId updateCategoryMetadata(CategoryListener categoryListener, String categoryId, String metadata) throws AsyncTaskException, NetworkException {
        // metadata is forwarded to the task unchanged.
        return new UpdateCategoryMetadataTask(categoryListener, categoryId, metadata).execute();
    }

    /******************** Other Service Methods ********************/

    @Override
    public boolean reset() {
        boolean isReset = false;
        try {
            isReset = CategoryLeaderboardDbManager.getInstance().reset();
        } catch (DatabaseException e) {
            L.e("Service-Versy", "CategoryManagerImpl.reset - an error occurred resetting", e);
        }
        return isReset;
    }

    /******************** Singleton Init ********************/
    
    public synchronized static CategoryManager getInstance() {
        // getInstance is synchronized on the class, so concurrent first calls still create only
        // one instance.
        if (instance == null) {
            instance = new CategoryManagerImpl();
        }
        return instance;
    }

}

/*
 * Declares category requests that run asynchronously over the network. Each returns an AsyncTaskId
 * at once, and the result arrives later on a CategoryLookupListener under that id. Default and
 * first-use categories can also be read straight from the local database cache. Searches and
 * existence checks each have a cancel method that takes no task id.
 */
package com.pritanix.versyplus.common.type.category.lookup;

import android.location.Location;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IDefaultCategory;

import java.util.List;

public interface CategoryLookupManager extends CacheManager {

    @Async @Network AsyncTaskId getDefaultCategories(CategoryLookupListener listener) throws AsyncTaskException, NetworkException;

    @Async @Network AsyncTaskId getFirstUseCategories(CategoryLookupListener listener, Location location) throws AsyncTaskException, NetworkException;

    @Async @Network AsyncTaskId getContentCategories(CategoryLookupListener listener, String parentId, int limit) throws AsyncTaskException, NetworkException;

    /**
     * isPostContent selects the search mode; a pending search can be stopped with
     * cancelSearchCategories.
     */
    @Async @Network AsyncTaskId searchCategories(CategoryLookupListener listener, boolean isPostContent, String query, int limit) throws AsyncTaskException, NetworkException;
    void cancelSearchCategories();

    @Async @Network AsyncTaskId getCategoryExists(CategoryLookupListener listener, String categoryName) throws AsyncTaskException, NetworkException;
    /**
     * Takes no task id, so it cancels existence checks as a group; stopping one pending check
     * stops the rest with it.
     */
    void cancelCategoryExistsTasks();

    /**
     * Cached reads are synchronous database calls. They throw DatabaseException rather than the
     * async or network exceptions and return the list directly instead of a task id.
     */
    @Database List<IDefaultCategory> getCachedDefaultCategories() throws DatabaseException;

    @Database List<ICategory> getCachedFirstUseCategories() throws DatabaseException;

}

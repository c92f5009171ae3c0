package com.pritanix.versyplus.common.type.category;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.type.search.content.CachedLocalSearchContentResults;

import io.swagger.client.model.ICategory;

public interface CategoryContentManager extends CacheManager {

    /**
     * Fetches content for entityId between beginTime and endTime, at most limit items; the result
     * comes through onCategoryContentUpdated.
     */
    @Network
    @Async
    AsyncTaskId getCategoryContent(CategoryContentListener listener, String entityId, String type, long beginTime,
                                   long endTime, int limit, String entityIdMask) throws AsyncTaskException, NetworkException;

    /**
     * Fetches only the newest, head, content for the entity, up to limit items.
     */
    @Network
    @Async
    AsyncTaskId getHeadCategoryContent(CategoryContentListener listener, String entityId, int limit,
                                       String entityIdMask) throws AsyncTaskException, NetworkException;

    /**
     * Returns the number of cached rows removed for the entity.
     */
    @Database
    int deleteCategoryContent(String entityId) throws DatabaseException;

    @Database
    CachedLocalSearchContentResults getCachedHeadCategoryContent(final String entityId) throws DatabaseException;

    /**
     * Reads the stored poll token for the entity from the local database.
     */
    @Database
    String getPollToken(String entityId) throws DatabaseException;

    @Database
    CachedLocalSearchContentResults getCachedCategoryContent(final String entityId, final long beginTime) throws DatabaseException;

    @Database
    ICategory getCachedCategory(String categoryId);

}

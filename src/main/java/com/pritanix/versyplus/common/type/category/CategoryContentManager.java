/*
 * Declares how category content is paged from the network and read back from the local database.
 * The network calls start a task, return its AsyncTaskId and report to a CategoryContentListener.
 * The @Database reads return cached data directly and can throw DatabaseException.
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
import com.pritanix.versyplus.common.type.search.content.CachedLocalSearchContentResults;

import io.swagger.client.model.ICategory;

public interface CategoryContentManager extends CacheManager {

    /**
     * Fetches content for categoryId from start, at most count items; the result
     * comes through onCategoryContentUpdated.
     */
    @Network
    @Async
    AsyncTaskId getCategoryContent(CategoryContentListener listener, String categoryId, String pollToken, long start,
                                   long previous, int count, String sortType) throws AsyncTaskException, NetworkException;

    /**
     * Fetches only the newest, head, content for the entity, up to count items.
     */
    @Network
    @Async
    AsyncTaskId getHeadCategoryContent(CategoryContentListener listener, String categoryId, int count,
                                       String sortType) throws AsyncTaskException, NetworkException;

    /**
     * Clears the cached content for one category and returns an int; unlike the fetches, it runs
     * no task.
     */
    @Database
    int deleteCategoryContent(String categoryId) throws DatabaseException;

    @Database
    CachedLocalSearchContentResults getCachedHeadCategoryContent(final String categoryId) throws DatabaseException;

    /**
     * Reads from the database a poll token stored for the category; getCategoryContent takes a
     * pollToken argument.
     */
    @Database
    String getPollToken(String categoryId) throws DatabaseException;

    /**
     * Cached pages are looked up by category id and start offset, matching the start parameter of
     * getCategoryContent.
     */
    @Database
    CachedLocalSearchContentResults getCachedCategoryContent(final String categoryId, final long start) throws DatabaseException;

    /**
     * Unlike the other database reads here, this method declares no DatabaseException.
     */
    @Database
    ICategory getCachedCategory(String categoryId);

}

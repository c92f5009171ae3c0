/*
 * Serves category content from two sources: the local cache kept by CategoryContentDbManager and
 * the network through GetCategoryContentTask. The cache readers turn the database manager's Pair
 * into a CachedLocalSearchContentResults, and return null when the database manager returns no
 * pair. The network methods start a task that reports to the given CategoryContentListener and
 * hand back its AsyncTaskId. One lazily created instance is shared through getInstance, and this
 * class holds no cache state of its own; every read and write goes through the database manager.
 */
package com.pritanix.versyplus.service.type.search.content;

import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.CategoryContentListener;
import com.pritanix.versyplus.common.type.category.CategoryContentManager;
import com.pritanix.versyplus.common.type.search.content.CachedLocalSearchContentResults;
import com.pritanix.versyplus.database.manager.search.content.CategoryContentDbManager;
import com.pritanix.versyplus.network.task.category.GetCategoryContentTask;

import io.swagger.client.model.ICategory;

/**
 * Implementation of {@link CategoryContentManager}
 *
 */
public final class CategoryContentManagerImpl extends TypeGenericManager implements CategoryContentManager {

    /**
     * Shared singleton, set on the first getInstance call; nothing else in this class assigns it.
     */
    private static CategoryContentManagerImpl instance;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private CategoryContentManagerImpl() {}

    @Override
    public CachedLocalSearchContentResults getCachedHeadCategoryContent(String categoryId) throws DatabaseException {
        Pair<Long, LocalSearchContentResults> ret
                = CategoryContentDbManager.getInstance().getHeadCategoryContent(categoryId);
        // Pair.first and Pair.second go into the result unchanged; a null pair yields null, so
        // callers must check before use.
        return ret != null ? new CachedLocalSearchContentResults(ret.first, ret.second) : null;
    }

    @Override
    public CachedLocalSearchContentResults getCachedCategoryContent(String categoryId, long start) throws DatabaseException {
        Pair<Long, LocalSearchContentResults> ret
                = CategoryContentDbManager.getInstance().getCategoryContent(categoryId, start);
        // start is passed straight to the database manager with no sequence-start check; a null
        // pair again yields null.
        return ret != null ? new CachedLocalSearchContentResults(ret.first, ret.second) : null;
    }

    @Override
    @Database
    public String getPollToken(String categoryId) throws DatabaseException {
        // Reads the stored poll token for this category; a DatabaseException reaches the caller.
        return CategoryContentDbManager.getInstance().getPollToken(categoryId);
    }

    @Override
    public int deleteCategoryContent(String categoryId) throws DatabaseException {
        // Returns the count reported by the database manager for this category's deleted content.
        return CategoryContentDbManager.getInstance().deleteCategoryContent(categoryId);
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        // This and getCacheCount take no category, so they describe the whole category-content
        // cache, not one category.
        return CategoryContentDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return CategoryContentDbManager.getInstance().getCount();
    }

    @Override
    public AsyncTaskId getHeadCategoryContent(CategoryContentListener listener,
            String categoryId, int count, String sortType)
            throws AsyncTaskException, NetworkException {
        // The outcome is delivered through listener; the returned AsyncTaskId only identifies the
        // started task.
        return new GetCategoryContentTask(listener, categoryId, count, sortType).execute();
    }

    @Override
    public AsyncTaskId getCategoryContent(CategoryContentListener listener,
            String categoryId, String pollToken, long start, long previous,
            int count, String sortType)
            throws AsyncTaskException, NetworkException {
        // Example: a start that isStreamSequenceStart accepts sends the same request as
        // getHeadCategoryContent, and pollToken and previous are dropped; any other start builds a
        // continuation request that carries pollToken, start and previous.
        if(ModelUtils.isStreamSequenceStart(start)) {
            return new GetCategoryContentTask(listener, categoryId, count, sortType).execute();
        } else {
            return new GetCategoryContentTask(listener, categoryId, pollToken, start, previous,
                    count, sortType).execute();
        }
    }

    @Override
    public ICategory getCachedCategory(String categoryId) {
        // Every exception, not only DatabaseException, is caught and logged, so this method never
        // throws; null therefore means either a failure or a null from the database manager.
        try {
            return CategoryContentDbManager.getInstance().getCachedCategory(categoryId);
        } catch (Exception e) {
            L.e("Service-Versy",
                    "CategoryContentManagerImpl.getCachedCategory - an error occurred getting category", e);
        }
        return null;
    }

    @Override
    public boolean reset() {
        // A DatabaseException is logged and turned into false, so false covers both a failed reset
        // and a false returned by the database manager.
        try {
            return CategoryContentDbManager.getInstance().reset();
        } catch (DatabaseException ex) {
            L.e("Service-Versy",
                    "CategoryContentManagerImpl.reset - an error occurred resetting", ex);
            return false;
        }
    }

    /**
     * synchronized makes the null check and the creation one step, so concurrent first callers all
     * get the same instance.
     */
    public static synchronized CategoryContentManager getInstance() {
        if(instance == null) {
            instance = new CategoryContentManagerImpl();
        }
        return instance;
    }

}

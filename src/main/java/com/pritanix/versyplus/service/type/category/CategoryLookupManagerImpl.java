/*
 * Looks up categories from two sources. Cached first-use and default lists come from
 * CategoryLookupDbManager, while each network method starts a task that answers through a
 * CategoryLookupListener and returns its AsyncTaskId. Pending searches and name-existence checks
 * can be cancelled through the inherited cancelPendingRequests, keyed by the task's simple class
 * name. Cache reads let DatabaseException through to the caller, but reset logs it and returns
 * false.
 */
package com.pritanix.versyplus.service.type.category;

import android.location.Location;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupManager;
import com.pritanix.versyplus.database.manager.category.CategoryLookupDbManager;
import com.pritanix.versyplus.network.task.category.GetCategoryExistsTask;
import com.pritanix.versyplus.network.task.category.lookup.GetContentCategoriesTask;
import com.pritanix.versyplus.network.task.category.lookup.GetDefaultCategoriesTask;
import com.pritanix.versyplus.network.task.category.lookup.GetFirstUseGeoCategoriesTask;
import com.pritanix.versyplus.network.task.category.lookup.SearchCategoriesTask;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IDefaultCategory;

import java.util.List;

public final class CategoryLookupManagerImpl extends TypeGenericManager implements CategoryLookupManager {

	private static CategoryLookupManagerImpl instance;

	private CategoryLookupManagerImpl() {

	}
	
    @Override
    public List<ICategory> getCachedFirstUseCategories() throws DatabaseException {
        // Lets DatabaseException propagate; unlike reset, this method gives no fallback value.
        return CategoryLookupDbManager.getInstance().getFirstUseCategories();
    }
    
    @Override
    public List<IDefaultCategory> getCachedDefaultCategories() throws DatabaseException {
        return CategoryLookupDbManager.getInstance().getDefaultCategories();
    }

    @Override
    public AsyncTaskId getFirstUseCategories(CategoryLookupListener listener, Location location) throws AsyncTaskException, NetworkException {
        return new GetFirstUseGeoCategoriesTask(listener, location).execute();
    }
    
    @Override
    public AsyncTaskId getDefaultCategories(CategoryLookupListener listener) throws AsyncTaskException, NetworkException {
        return new GetDefaultCategoriesTask(listener).execute();
    }
    
    @Override
    public AsyncTaskId getContentCategories(CategoryLookupListener listener, String parentId, int limit) throws AsyncTaskException, NetworkException {
        // A null parentId selects the constructor without a parent: getContentCategories(l, null,
        // 20) runs GetContentCategoriesTask(l, 20). Any other parentId is passed to the task along
        // with the limit.
        return parentId == null? new GetContentCategoriesTask(listener, limit).execute() : new GetContentCategoriesTask(listener, parentId, limit).execute();
    }

    @Override
    public AsyncTaskId searchCategories(CategoryLookupListener listener, boolean isPostContent, String query, int limit) throws AsyncTaskException, NetworkException {
        // The query, limit and isPostContent are passed on as given, with no checks at this level.
        return new SearchCategoriesTask(listener, isPostContent, query, limit).execute();
    }
    
    @Override
    public AsyncTaskId getCategoryExists(CategoryLookupListener listener, String categoryName) throws AsyncTaskException, NetworkException {
        // The task receives both the name as given and the result of ModelUtils.stripCategoryId
        // applied to it.
        return new GetCategoryExistsTask(listener, categoryName, ModelUtils.stripCategoryId(categoryName)).execute();
    }
    
    @Override
    public void cancelCategoryExistsTasks() {
        // Names the requests by the task's simple class name rather than by an AsyncTaskId, so no
        // task id is needed to cancel.
        cancelPendingRequests(GetCategoryExistsTask.class.getSimpleName());
    }
    
    @Override
    public void cancelSearchCategories() {
        // Uses the same class-name keying as cancelCategoryExistsTasks, applied to
        // SearchCategoriesTask.
        cancelPendingRequests(SearchCategoriesTask.class.getSimpleName());
    }
    
    /**
     * return true if cache does not have any categories
     */
    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        return CategoryLookupDbManager.getInstance().isEmpty();
    }
    
    /**
     * return the number of categories in cache
     */
    @Override
    public long getCacheCount() throws DatabaseException {
        return CategoryLookupDbManager.getInstance().getCount();
    }

    /**
     * reset the cache
     */
    @Override
    public boolean reset() {
        // Starts as false, so a DatabaseException gives false instead of propagating, unlike
        // isCacheEmpty and getCacheCount.
        boolean reset = false;
        try {
            reset = CategoryLookupDbManager.getInstance().reset();
        } catch (DatabaseException e) {
            L.e("Service-Versy", "CategoryLookupManagerImpl.reset - an error occurred resetting", e);
        }
        return reset;
    } 
    
	/**
	 * Synchronized lazy creation; the private constructor makes this the only way to get the
	 * manager.
	 */
	public static synchronized CategoryLookupManager getInstance() {
        if (instance == null) {
            instance = new CategoryLookupManagerImpl();
        }
        return instance;
    }

}

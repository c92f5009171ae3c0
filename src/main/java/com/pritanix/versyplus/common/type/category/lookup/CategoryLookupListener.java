/*
 * Callbacks through which category lookups report their results. Each callback carries the
 * AsyncTaskId returned by the request that produced it, so a receiver can tell which pending call
 * an update answers.
 */
package com.pritanix.versyplus.common.type.category.lookup;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IDefaultCategory;

import java.util.List;

public interface CategoryLookupListener extends CallbackListener {

    void onDefaultCategoriesUpdated(AsyncTaskId taskId, List<IDefaultCategory> defaultCategories);

    void onContentCategoriesUpdated(AsyncTaskId taskId, List<ICategory> contentCategories);

    void onCategorySearchResults(AsyncTaskId taskId, String searchTerm, List<ICategory> searchResults);

    /**
     * Carries both category objects and a separate list of selected ids.
     */
    void onFirstUseCategoriesUpdated(AsyncTaskId taskId, List<ICategory> firstUseCategories, List<String> selectedIds);

    /**
     * Answers an existence check for a category name, passing the searchTerm, a categoryId and the
     * boolean result together.
     */
    void onCategoryExists(AsyncTaskId taskId, String searchTerm, String categoryId, boolean exists);

}

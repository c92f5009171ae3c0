/*
 * Fetches the first-use category list for the device language and caches it with an empty
 * selection. The path is built once, at construction, from the CommonApplication language code,
 * falling back to en when that code is null or empty. execute sends an unrestricted
 * BackgroundRestApiRequest through the Volley queue and returns its AsyncTaskId. The nested
 * listener stores the returned ICategory list through
 * CategoryLookupDbManager.storeFirstUseCategories, and errors reach the RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.category.lookup;

import android.text.TextUtils;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.database.manager.category.CategoryLookupDbManager;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

import io.swagger.client.model.CategoryListWrapper;
import io.swagger.client.model.ICategory;

import java.util.ArrayList;
import java.util.List;

public final class GetFirstUseCategoriesTask extends AsyncRestApiNetworkTask {
    
    /**
     * For example, language code fr gives /category/firstuse/get?language=fr.
     */
    private static final String ROOT_PATH = "/category/firstuse/get?language=%s";
    
    public GetFirstUseCategoriesTask(CategoryLookupListener categoryListener) throws AsyncTaskException {
        // The language is read when the task is constructed, not when it executes, so a later
        // language change does not alter this task's path.
        super(generatePath(ROOT_PATH), categoryListener);
    }
    
    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        BackgroundRestApiRequest<CategoryListWrapper> restApiRequest =
            new BackgroundRestApiRequest<CategoryListWrapper>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                CategoryListWrapper.class,
                new GetFirstUseCategoriesResponseListener((CategoryLookupListener) listener),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(restApiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        return false;
    }

    @Override
    protected String getGroupId() {
        return "GetFirstUseCategoriesTask";
    }
    
    private static String generatePath(String rootPath) throws AsyncTaskException {
        String lang = CommonApplication.instance.getLanguageCode();
        // A null or empty language code falls back to en.
        lang = (TextUtils.isEmpty(lang)) ? "en" : lang;
        // The code is encoded with encodeParameterValue, the same helper SearchCategoriesTask uses
        // for its query value.
        return String.format(rootPath, encodeParameterValue(lang));
    }
    
    protected static class GetFirstUseCategoriesResponseListener extends BaseResponseListener<CategoryListWrapper> {
        
        protected GetFirstUseCategoriesResponseListener(CategoryLookupListener categoryListener) {
            super(categoryListener);
        }

        @Override
        public void onResponse(CategoryListWrapper response) {
            L.d("Network-Versy", "GetFirstUseCategoriesTask.GetFirstUseCategoriesResponseListener.onResponse - CategoryListWrapper: " + response);
            List<ICategory> categories = response.getCategories();
            try {
                // A fresh empty list fills the selected-ids argument because this response carries
                // no selection; the geo variant passes the server's selected ids in the same slot.
                CategoryLookupDbManager.getInstance().storeFirstUseCategories((CategoryLookupListener) listener, asyncTaskId, categories, new ArrayList<String>());
            } catch (DatabaseException e) {
                L.e("Network-Versy", "GetFirstUseCategoriesTask.GetFirstUseCategoriesResponseListener.onResponse "
                        + "- an error occurred caching ICategory list", e);
            }
        }
    }
    
}

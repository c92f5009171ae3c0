/*
 * Downloads the default category list from a fixed, unrestricted path and caches it. There are no
 * parameters, so the constructor passes the constant path unchanged to the superclass. execute
 * sends a BackgroundRestApiRequest through the Volley queue and returns its AsyncTaskId. On
 * success, the nested listener extracts the IDefaultCategory list and hands it, with the listener
 * and task id, to CategoryLookupDbManager.storeDefaultCategories; on failure, the
 * RestApiErrorListener is used.
 */
package com.pritanix.versyplus.network.task.category.lookup;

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

import io.swagger.client.model.DefaultCategoryListWrapper;
import io.swagger.client.model.IDefaultCategory;

import java.util.List;

public final class GetDefaultCategoriesTask extends AsyncRestApiNetworkTask {
        
    private static final String ROOT_PATH = "/default/category/get";
    
    public GetDefaultCategoriesTask(CategoryLookupListener categoryListener) throws AsyncTaskException {
        super(ROOT_PATH, categoryListener);
    }
    
    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        BackgroundRestApiRequest<DefaultCategoryListWrapper> restApiRequest =
            new BackgroundRestApiRequest<DefaultCategoryListWrapper>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                DefaultCategoryListWrapper.class,
                new GetDefaultCategoriesResponseListener((CategoryLookupListener) listener),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(restApiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        // false builds the request as unrestricted, unlike the user-specific tasks here that
        // return true.
        return false;
    }

    @Override
    protected String getGroupId() {
        return "GetDefaultCategoriesTask";
    }
    
    protected static class GetDefaultCategoriesResponseListener extends BaseResponseListener<DefaultCategoryListWrapper> {
        
        protected GetDefaultCategoriesResponseListener(CategoryLookupListener categoryListener) {
            super(categoryListener);
        }

        @Override
        public void onResponse(DefaultCategoryListWrapper response) {
            L.d("Network-Versy", "GetDefaultCategoriesTask.GetDefaultCategoriesResponseListener.onResponse - DefaultCategoryListWrapper: " + response);
            // The list is passed on to the store exactly as the response returns it.
            List<IDefaultCategory> categories = response.getCategories();
            try {
                // A DatabaseException stays inside onResponse and is only logged, so the store's
                // failure is not raised to the request layer.
                CategoryLookupDbManager.getInstance().storeDefaultCategories((CategoryLookupListener) listener, asyncTaskId, categories);
            } catch (DatabaseException e) {
                L.e("Network-Versy", "GetDefaultCategoriesTask.GetDefaultCategoriesResponseListener.onResponse "
                        + "- an error occurred caching ICategory list", e);
            }
        }
    }
    
}

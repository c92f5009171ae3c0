/*
 * Sends the device language, a result cap and, when available, the device location to the
 * first-use geo endpoint, then caches the returned categories along with the ids the server marked
 * as selected. The location is stored at construction and read only in execute, where the
 * FirstUseGeoInput body is assembled and sent as an unrestricted BackgroundRestApiRequest through
 * the Volley queue. The nested listener stores the categories and selected ids through
 * CategoryLookupDbManager.storeFirstUseCategories, then saves the selected ids to preferences
 * through PreferenceUtils. Request errors go to a RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.category.lookup;

import android.location.Location;
import android.text.TextUtils;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.database.manager.category.CategoryLookupDbManager;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.FirstUseGeoInput;
import io.swagger.client.model.FirstUseGeoResponse;
import io.swagger.client.model.ICategory;

import java.util.List;

public final class GetFirstUseGeoCategoriesTask extends AsyncRestApiNetworkTask {
    
    private static final String ROOT_PATH = "/category/firstuse/geo";
    
    /**
     * Caps the number of categories requested at 10 through setMaxResults.
     */
    private final int MAX_RESULTS = 10;
    
    /**
     * May be null, in which case no geo point is sent.
     */
    private Location location;
    
    public GetFirstUseGeoCategoriesTask(CategoryLookupListener categoryListener, Location location) throws AsyncTaskException {
        super(ROOT_PATH, categoryListener);
        this.location = location;
    }
    
    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        
        FirstUseGeoInput input = new FirstUseGeoInput();
        // The language is resolved at execute time, with the same en fallback for a null or empty
        // code as the non-geo first-use task.
        String lang = CommonApplication.instance.getLanguageCode();
        lang = (TextUtils.isEmpty(lang)) ? "en" : lang;
        input.setLanguage(lang);
        input.setMaxResults(MAX_RESULTS);
        
        // When location is null, the input carries only the language and the result cap.
        if (location != null) {
            input.setGeoPoint(ModelUtils.convertToGeometry(location));
        }
        
        RestApiRequest<FirstUseGeoResponse> restApiRequest =
            new BackgroundRestApiRequest<FirstUseGeoResponse>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                FirstUseGeoResponse.class,
                new GetFirstUseGeoCategoriesTaskResponseListener((CategoryLookupListener) listener),
                new RestApiErrorListener(listener),
                input);
        return volleyManager.addToRequestQueue(restApiRequest);
    }
    
    @Override
    protected boolean isRestrictedEndpoint() {
        return false;
    }

    @Override
    protected String getGroupId() {
        return "GetFirstUseGeoCategoriesTask";
    }
    
    protected static class GetFirstUseGeoCategoriesTaskResponseListener extends BaseResponseListener<FirstUseGeoResponse> {
        
        protected GetFirstUseGeoCategoriesTaskResponseListener(CategoryLookupListener categoryListener) {
            super(categoryListener);
        }

        @Override
        public void onResponse(FirstUseGeoResponse response) {
            L.d("Network-Versy", "GetFirstUseGeoCategoriesTask.GetFirstUseGeoCategoriesTaskResponseListener.onResponse - FirstUseGeoResponse: " + response);
            List<ICategory> categories = response.getCategories();
            List<String> selectedIds = response.getSelectedIds();
            try {
                CategoryLookupDbManager.getInstance().storeFirstUseCategories((CategoryLookupListener) listener, asyncTaskId, categories, selectedIds);
            } catch (DatabaseException e) {
                L.e("Network-Versy", "GetFirstUseCategoriesTask.GetFirstUseCategoriesResponseListener.onResponse "
                        + "- an error occurred caching ICategory list", e);
            }
            // This runs after the try block, so the selected ids reach preferences even when the
            // database store throws DatabaseException.
            PreferenceUtils.setSelectedFirstUseCategoryIds(selectedIds);
        }
    }
    
}

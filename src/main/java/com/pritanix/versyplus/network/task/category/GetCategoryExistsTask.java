/*
 * Asks the server whether a category exists, looking it up by the id placed in the URL. It reports
 * the id and exists flag from CategoryExistsResponse to a CategoryLookupListener, together with
 * the category name the caller gave. The name is never sent; it rides along in the response
 * listener so the callback can pair the answer with it. The id is checked and path-encoded inside
 * the super call, so an empty id aborts construction.
 */
package com.pritanix.versyplus.network.task.category;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.CategoryExistsResponse;

public final class GetCategoryExistsTask extends AsyncRestApiNetworkTask {

    /**
     * This is public and is the value getGroupId returns. execute passes it as the request's group
     * id.
     */
    public static final String GROUP_ID = "GetCategoryExistsTask";

    private static final String ROOT_PATH  = "/category/exists/%s";

    private final String        categoryName;
    /**
     * Kept after construction, but only its encoded copy in the path is used. The id reported back
     * comes from the response instead.
     */
    private final String        categoryId;

    public GetCategoryExistsTask(CategoryLookupListener listener, String categoryName,
            String categoryId) throws AsyncTaskException {
        super(generatePath(ROOT_PATH, categoryId), listener);

        this.categoryName = categoryName;
        this.categoryId = categoryId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {

        RestApiRequest<CategoryExistsResponse> apiRequest = new UserRestApiRequest<CategoryExistsResponse>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                CategoryExistsResponse.class,
                new GetCategoryExistsResponseListener((CategoryLookupListener) listener, categoryName),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return GROUP_ID;
    }

    /**
     * A null or empty categoryId throws before the task exists. Otherwise the encodePath result
     * fills the single placeholder in "/category/exists/%s".
     */
    private static String generatePath(String path, String categoryId)
            throws AsyncTaskException {
        if (TextUtils.isEmpty(categoryId)) {
            throw new AsyncTaskException("IllegalArgument: categoryId can not be null");
        }
        return String.format(path, encodePath(categoryId));
    }

    protected static class GetCategoryExistsResponseListener extends
            BaseResponseListener<CategoryExistsResponse> {

        private String categoryName;

        protected GetCategoryExistsResponseListener(CategoryLookupListener listener,
                String categoryName) {
            super(listener);
            this.categoryName = categoryName;
        }

        @Override
        public void onResponse(CategoryExistsResponse response) {
            // The id handed to onCategoryExists is response.getId(), not the task's categoryId
            // field, which this listener never holds. categoryName is the caller's original value,
            // unchanged.
            L.d("Network-Versy",
                    "GetCategoryExistsTask.GetCategoryExistsResponseListener.onResponse - CategoryExistsResponse: "
                            + response
            );
            ((CategoryLookupListener) listener).onCategoryExists(asyncTaskId, categoryName, response.getId(), response.getExists());
        }
    }

}

/*
 * Loads the current user's categories from one of two endpoints, chosen by isPostContent. With the
 * flag false it calls "/user/category/get/all" and hands the list, listener and task id to
 * UserCategoryDbManager to store. With the flag true it calls "/category/content/all" and gives
 * the list straight to the listener through onUserCategoriesUpdated, without storing it. The flag
 * is fixed at construction and copied into the response listener, so the chosen path and the
 * response handling always match.
 */
package com.pritanix.versyplus.network.task.category;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.database.manager.category.UserCategoryDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.UserCategoryListWrapper;

import java.util.List;

public final class GetUserCategoriesTask extends AsyncRestApiNetworkTask {

    public static final String GROUP_ID = "GetUserCategoriesTask";

    private static final String ROOT_PATH = "/user/category/get/all";
    private static final String ROOT_PATH_POST_CONTENT = "/category/content/all";

    /**
     * Set once by the constructor and read only in execute, which passes it into the response
     * listener.
     */
    private final boolean                   isPostContent;

    public GetUserCategoriesTask(UserCategoryListener listener, boolean isPostContent)
            throws AsyncTaskException {
        // The ternary picks the path before the superclass is built. This is the only place the
        // flag affects the URL.
        super(isPostContent ? ROOT_PATH_POST_CONTENT : ROOT_PATH, listener);
        this.isPostContent = isPostContent;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // No body is passed. The endpoint alone determines what comes back.
        RestApiRequest<UserCategoryListWrapper> request = new UserRestApiRequest<UserCategoryListWrapper>(getGroupId(),
                path, isRestrictedEndpoint(), UserCategoryListWrapper.class,
                new GetUserCategoriesResponseListener((UserCategoryListener) listener, isPostContent),
                new RestApiErrorListener(listener));

        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return GROUP_ID;
    }

    protected static class GetUserCategoriesResponseListener extends
            BaseResponseListener<UserCategoryListWrapper> {

        private final boolean isPostContent;

        protected GetUserCategoriesResponseListener(UserCategoryListener listener, boolean isPostContent) {
            super(listener);
            this.isPostContent = isPostContent;
        }

        @Override
        public void onResponse(UserCategoryListWrapper response) {
            L.d("Network-Versy",
                    "GetUserCategoriesTask.GetUserCategoriesResponseListener.onResponse - Bookmarks: "
                            + response
            );

            // The same list reference goes to whichever branch runs below.
            List<IUserCategory> userCategories = response.getCategories();

            if(isPostContent) {
                ((UserCategoryListener) listener).onUserCategoriesUpdated(asyncTaskId, userCategories);
            } else {
                // On this branch the method does not call the listener itself. It passes the
                // listener and asyncTaskId to storeCurrentUserCategories.
                try {
                    UserCategoryDbManager.getInstance().storeCurrentUserCategories(
                            (UserCategoryListener) listener, asyncTaskId, userCategories);
                } catch (DatabaseException e) {
                    // A storage failure is only logged, so nothing here tells the listener the
                    // call ended.
                    L.e("Network-Versy",
                            "GetUserCategoriesTask.GetUserCategoriesResponseListener.onResponse - an error occurred caching IUserCategory list",
                            e
                    );
                }
            }
        }

    }
}

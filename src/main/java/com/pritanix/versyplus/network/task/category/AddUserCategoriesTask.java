/*
 * Creates several categories in one call. The constructor requires a non-empty list of
 * CategoryInput. execute puts that list in a BulkCategoryInput body and queues a
 * UserRestApiRequest typed Void. The response listener only tells the UserCategoryListener that
 * the add finished, passing the task id and no data.
 */
package com.pritanix.versyplus.network.task.category;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.BulkCategoryInput;
import io.swagger.client.model.CategoryInput;

import java.util.List;

public final class AddUserCategoriesTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/category/create/bulk";

    private List<CategoryInput>   newCategories;

    public AddUserCategoriesTask(UserCategoryListener listener, List<CategoryInput> newCategories)
            throws AsyncTaskException {
        super(ROOT_PATH, listener);

        // Null and empty lists are both refused, so an empty ArrayList throws here. The accepted
        // list is kept by reference, not copied, so later changes to the caller's list show up in
        // the body that execute builds.
        if (newCategories == null || newCategories.isEmpty()) {
            throw new AsyncTaskException("IllegalArgument: newCategories can not be null or empty");
        }

        this.newCategories = newCategories;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        BulkCategoryInput request = new BulkCategoryInput();
        request.setCategories(newCategories);

        // The response type is Void, so onResponse receives a Void, which can only be null. The
        // BulkCategoryInput body is the last argument.
        RestApiRequest<Void> apiRequest = new UserRestApiRequest<Void>(getGroupId(), path,
                isRestrictedEndpoint(), Void.class, new AddUserCategoriesResponseListener(
                        (UserCategoryListener) listener), new RestApiErrorListener(listener),
                        request);
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "AddUserCategoriesTask";
    }

    protected static class AddUserCategoriesResponseListener extends BaseResponseListener<Void> {

        protected AddUserCategoriesResponseListener(UserCategoryListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy",
                    "GetUserCategoriesTask.GetUserCategoriesResponseListener.onResponse - Void"
            );
            ((UserCategoryListener) listener).onUserCategoriesAdded(asyncTaskId);
        }
    }

}

/*
 * Sends the user's chosen order of categories to a restricted endpoint and tells the
 * BookmarkListener once the server accepts it. The list is checked at construction and wrapped in
 * a UserCategoryOrderInput in execute, and that input becomes the body of a user request that
 * expects no result object. The response listener only reports the task id, and failures go to a
 * RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.bookmark.category;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.UserCategoryOrderInput;

import java.util.List;

public final class SetCategoryBookmarksTask extends AsyncRestApiNetworkTask {

    public static final String GROUP_ID = "SetCategoryBookmarksTask";
    private static final String ROOT_PATH = "/user/category/set/order";

    private final List<String> categoryNames;

    public SetCategoryBookmarksTask(BookmarkListener listener, List<String> categoryNames) throws AsyncTaskException {
        // Validation follows super(...) because Java requires the super call first; a null or
        // empty list still stops construction with an AsyncTaskException.
        super(ROOT_PATH, listener);
        if (categoryNames == null || categoryNames.isEmpty()) {
            throw new AsyncTaskException("IllegalArgument: categoryNames can not be null or empty");
        }
        // The list is kept by reference, not copied, so changes to the caller's list before
        // execute runs reach the request.
        this.categoryNames = categoryNames;
    }

    @Override
    protected AsyncTaskId execute(String urlToExecute) throws AsyncTaskException, NetworkException {
        UserCategoryOrderInput categoryInput = new UserCategoryOrderInput();
        // The names are passed as the ordered category ids, and their list order is the order
        // sent.
        categoryInput.setOrderedCategoryIds(categoryNames);

        RestApiRequest<Void> getBookmarksRestRequest = new UserRestApiRequest<Void>(getGroupId(), urlToExecute, isRestrictedEndpoint(),
                Void.class, new SetCategoryBookmarksResponseListener((BookmarkListener) listener), new RestApiErrorListener(listener),
                categoryInput);
        return volleyManager.addToRequestQueue(getBookmarksRestRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return GROUP_ID;
    }

    protected static class SetCategoryBookmarksResponseListener extends BaseResponseListener<Void> {

        protected SetCategoryBookmarksResponseListener(BookmarkListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(Void nothing) {
            // With Void as the response type there is nothing to read, so nothing is cached; only
            // the task id is reported.
            L.d("Network-Versy", "SetCategoryBookmarksTask.SetCategoryBookmarksResponseListener.onResponse - Void: " + nothing);

            ((BookmarkListener) listener).onCategoryBookmarksSet(asyncTaskId);
        }

    }

}

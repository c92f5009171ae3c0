/*
 * Sends a request to accept one user into one category and reports the boolean result to a
 * UserCategoryListener. The constructor checks both ids and keeps them. execute wraps the ids in a
 * PrivateCategoryRequestInput body, builds a UserRestApiRequest with
 * AcceptCategoryJoinResponseListener as its success handler and RestApiErrorListener as its error
 * handler, and queues it through volleyManager. The ids also travel inside the response listener,
 * so the callback can state which category and user the result belongs to.
 */
package com.pritanix.versyplus.network.task.category;

import android.text.TextUtils;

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

import io.swagger.client.model.BooleanWrapper;
import io.swagger.client.model.PrivateCategoryRequestInput;

public final class AcceptCategoryJoinRequest extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH    = "/category/king/private/accept";

    private String              categoryId;
    private String              userId;

    /**
     * The superclass is built before the checks run. categoryId is tested first, so when both ids
     * are empty the message names categoryId.
     */
    public AcceptCategoryJoinRequest(UserCategoryListener listener, String categoryId, String userId)
            throws AsyncTaskException {

        super(ROOT_PATH, listener);

        if (TextUtils.isEmpty(categoryId)) {
            throw new AsyncTaskException("IllegalArgument: categoryId can not be null or empty");
        }
        else if (TextUtils.isEmpty(userId)) {
            throw new AsyncTaskException("IllegalArgument: userId can not be null or empty");
        }

        this.categoryId = categoryId;
        this.userId = userId;

    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {

        PrivateCategoryRequestInput request = new PrivateCategoryRequestInput();
        request.setCategoryId(categoryId);
        request.setUserId(userId);

        // The body goes last. The same listener object serves as the success target (cast to
        // UserCategoryListener) and as the error target through RestApiErrorListener.
        RestApiRequest<BooleanWrapper> apiRequest = new UserRestApiRequest<BooleanWrapper>(getGroupId(),
                path, isRestrictedEndpoint(), BooleanWrapper.class,
                new AcceptCategoryJoinResponseListener((UserCategoryListener) listener, categoryId, userId),
                new RestApiErrorListener(listener), request);

        // Returns the id given when the request is queued. The response listener later reports
        // under its asyncTaskId.
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "AcceptCategoryJoinRequest";
    }

    protected static class AcceptCategoryJoinResponseListener extends
            BaseResponseListener<BooleanWrapper> {

        private final String categoryId;
        private final String userId;

        protected AcceptCategoryJoinResponseListener(UserCategoryListener listener, String categoryId, String userId) {
            super(listener);
            this.categoryId = categoryId;
            this.userId = userId;
        }

        @Override
        public void onResponse(BooleanWrapper response) {
            L.d("Network-Versy",
                    "AcceptCategoryJoinRequest.AcceptCategoryJoinResponseListener.onResponse - response: "
                            + response
            );

            // A null wrapper counts as false, so the listener always gets a status. For example, a
            // missing response body yields status false.
            boolean status = response != null ? response.getBoolean() : false;
            ((UserCategoryListener) listener).onAcceptCategoryJoinRequest(asyncTaskId, categoryId, userId, status);
        }
    }

}

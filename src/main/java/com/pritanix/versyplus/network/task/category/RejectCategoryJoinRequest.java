/*
 * Checks a category id and a user id, then, when execute runs, packs both into a
 * PrivateCategoryRequestInput and queues a UserRestApiRequest for the private reject endpoint. The
 * reply body is a BooleanWrapper, which the nested response listener turns into a plain success
 * flag. That flag goes to onRejectCategoryJoinRequest together with the same two ids, so the
 * callback knows which category and user the answer is about without keeping state of its own. The
 * constructor must finish before execute, because execute reads the two fields it sets.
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

/**
 * Final, so the endpoint path, the group id and the restricted flag below cannot be changed by a
 * subclass.
 */
public final class RejectCategoryJoinRequest extends AsyncRestApiNetworkTask {

    // ================================================= //
    //                    Constants                      //
    // ================================================= //

    private static final String ROOT_PATH = "/category/king/private/reject";

    // ================================================= //
    //                      Members                      //
    // ================================================= //

    private String categoryId;
    /**
     * Both ids are set once in the constructor, then read by execute and copied into the response
     * listener.
     */
    private String userId;

    // ================================================= //
    //                 Public Methods                    //
    // ================================================= //

    public RejectCategoryJoinRequest(UserCategoryListener listener, String categoryId, String userId)
            throws AsyncTaskException {
                // Java requires the super call to come first, so the arguments are checked only
                // after the base task is built; a bad id still throws before the caller gets the
                // object.
                super(ROOT_PATH, listener);
                // TextUtils.isEmpty rejects both null and the empty string, so "" fails here just
                // as null does.
                if (TextUtils.isEmpty(categoryId)) {
                    throw new AsyncTaskException("IllegalArgument: categoryId can not be null or empty");
                }
                if (TextUtils.isEmpty(userId)) {
                    throw new AsyncTaskException("IllegalArgument: userId can not be null or empty");
                }
                this.categoryId = categoryId;
                this.userId = userId;
    }

    // ================================================= //
    //               Protected Methods                   //
    // ================================================= //

    @Override
    protected boolean isRestrictedEndpoint() {
        // The same value is passed to UserRestApiRequest in execute.
        return true;
    }

    @Override
    protected AsyncTaskId execute(String conversationId) throws AsyncTaskException,
            NetworkException {
        // A new input object is built on each call from the ids fixed at construction.
        PrivateCategoryRequestInput requestInput = new PrivateCategoryRequestInput();
        requestInput.setCategoryId(categoryId);
        requestInput.setUserId(userId);

        // The cast holds only while the inherited listener is the UserCategoryListener given to
        // the constructor; errors get their own RestApiErrorListener built on that same listener.
        RestApiRequest<BooleanWrapper> request = new UserRestApiRequest<BooleanWrapper>(
                getGroupId(),
                conversationId,
                isRestrictedEndpoint(),
                BooleanWrapper.class,
                new RejectCategoryJoinResponseListener((UserCategoryListener) listener, categoryId, userId),
                new RestApiErrorListener(listener),
                requestInput);

        // Whatever AsyncTaskId the queue returns for this request becomes the result of execute.
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected String getGroupId() {
        // Fixed string passed as the first argument of every request this task builds.
        return "RejectCategoryJoinRequest";
    }

    /**
     * Static, so it keeps its own copies of the two ids instead of reading them from the outer
     * task.
     */
    protected static class RejectCategoryJoinResponseListener
            extends BaseResponseListener<BooleanWrapper> {
        private final String categoryId;
        private final String userId;

        protected RejectCategoryJoinResponseListener(UserCategoryListener listener, String categoryId,
                String userId) {
            super(listener);
            this.categoryId = categoryId;
            this.userId = userId;
        }

        @Override
        public void onResponse(BooleanWrapper responseWrapper) {
            L.d("Network-Versy", "RejectCategoryJoinRequest.RejectCategoryJoinResponseListener.onResponse - response: "
                    + responseWrapper);
            // Starts false so a null reply reports failure: null gives false, a wrapper holding
            // true gives true, and a wrapper holding false gives false.
            boolean success = false;
            if (responseWrapper != null) {
                success = responseWrapper.getBoolean().booleanValue();
            }

            ((UserCategoryListener)listener).onRejectCategoryJoinRequest(asyncTaskId, categoryId,
                    userId, success);
        }
    }

}

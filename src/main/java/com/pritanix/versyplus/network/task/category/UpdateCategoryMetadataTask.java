/*
 * Sends a new description for one category to the update metadata endpoint and reports the
 * server's boolean answer to a CategoryListener. The constructor checks and stores the category id
 * and the description. Execute later copies them into a CategoryMetadataInput, wraps it in a
 * UserRestApiRequest and queues it. The nested response listener turns the BooleanWrapper reply
 * into a success flag and calls onMetadataUpdated with the task id and the category id. The
 * description is the only metadata value this task sends.
 */
package com.pritanix.versyplus.network.task.category;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.CategoryListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.BooleanWrapper;
import io.swagger.client.model.CategoryMetadataInput;

/**
 * Update Category metadata.
 *
 */
public final class UpdateCategoryMetadataTask extends AsyncRestApiNetworkTask {

    // ================================================= //
    //                    Constants                      //
    // ================================================= //

    private static final String ROOT_PATH = "/category/king/update/metadata";

    // ================================================= //
    //                      Members                      //
    // ================================================= //
    
    private final String description;
    /**
     * Both fields are final and set once in the constructor, so every call to execute sends the
     * same pair.
     */
    private final String categoryId;

    // ================================================= //
    //                 Public Methods                    //
    // ================================================= //
    
    /**
     * Update Category metadata.
     * @param listener The listener that will listen to task status.
     * @param categoryId The category id which metadata will be changed.
     * @param description The new description of the Category.
     * @throws AsyncTaskException if an illegal argument is provided.
     */
    public UpdateCategoryMetadataTask(CategoryListener listener, String categoryId,
            String description) throws AsyncTaskException {
        // The super call must come first in Java, so validation runs after the base task exists
        // but still throws before the caller can use this object.
        super(ROOT_PATH, listener);
        // Null and the empty string are both rejected for the category id.
        if (TextUtils.isEmpty(categoryId)) {
            throw new AsyncTaskException("IllegalArgument: categoryId can not be null");
        }
        // Only null is rejected here, so an empty description passes and is sent unchanged.
        if (description == null) {
            throw new AsyncTaskException("IllegalArgument: description can not be null");
        }
        this.categoryId = categoryId;
        this.description = description;
    }

    // ================================================= //
    //               Protected Methods                   //
    // ================================================= //

    @Override
    protected boolean isRestrictedEndpoint() {
        // Handed to UserRestApiRequest in execute.
        return true;
    }

    @Override
    protected AsyncTaskId execute(String conversationId) throws AsyncTaskException,
            NetworkException {
        // A fresh input object is built on each call.
        CategoryMetadataInput requestInput = new CategoryMetadataInput();
        requestInput.setCategoryId(categoryId);
        requestInput.setDescription(description);
        
        // The cast relies on the inherited listener being the CategoryListener given to the
        // constructor; only categoryId is passed to the response listener, so the callback names
        // the category but not the text that was sent.
        RestApiRequest<BooleanWrapper> request = new UserRestApiRequest<BooleanWrapper>(
                getGroupId(),
                conversationId,
                isRestrictedEndpoint(),
                BooleanWrapper.class,
                new UpdateCategoryMetadataTaskResponseListener((CategoryListener) listener, categoryId),
                new RestApiErrorListener(listener),
                requestInput);

        // The AsyncTaskId the queue returns for this request is what execute returns.
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected String getGroupId() {
        // Fixed string used as the first argument of the request.
        return "UpdateCategoryMetadataTask";
    }
    
    // ================================================= //
    //            Response Listener Classes              //
    // ================================================= //

    protected static class UpdateCategoryMetadataTaskResponseListener extends
            BaseResponseListener<BooleanWrapper> {
        /**
         * Kept so onMetadataUpdated can name the category that the reply belongs to.
         */
        private String categoryId;

        protected UpdateCategoryMetadataTaskResponseListener(CategoryListener listener,
                String categoryId) {
            super(listener);
            this.categoryId = categoryId;
        }

        @Override
        public void onResponse(BooleanWrapper response) {
            L.d("Network-Versy",
                    "UpdateCategoryMetadataTask.UpdateCategoryMetadataTaskResponseListener.onResponse - "
                            + response);
            // Stays false when the reply is null; a wrapper holding true yields true and one
            // holding false yields false.
            boolean result = false;
            if (response != null) {
                result = response.getBoolean().booleanValue();
            }
            ((CategoryListener) listener).onMetadataUpdated(asyncTaskId, categoryId, result);
        }
        
    }

}

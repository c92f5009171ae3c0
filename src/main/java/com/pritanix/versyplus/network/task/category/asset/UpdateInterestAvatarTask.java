/*
 * Sends a media item as the new avatar image of a category and reports the server's boolean answer
 * to an UploadCategoryAssetListener. The constructor checks and stores the category id and the
 * IMedia. Execute copies both into a CategoryImageInput, wraps it in a UserRestApiRequest and
 * queues it. The nested response listener turns the BooleanWrapper reply into a success flag and
 * passes it to onAssetUploaded with only the task id, so a caller running several uploads has to
 * tell them apart by that id.
 */
package com.pritanix.versyplus.network.task.category.asset;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.asset.UploadCategoryAssetListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.BooleanWrapper;
import io.swagger.client.model.CategoryImageInput;
import io.swagger.client.model.IMedia;

/**
 * Final, so the path, group id and restricted flag cannot be overridden.
 */
final public class UpdateInterestAvatarTask extends AsyncRestApiNetworkTask {

    // ================================================= //
    //                   Constants                       //
    // ================================================= //

    private static final String ROOT_PATH = "/category/king/update/avatar";

    // ================================================= //
    //                     Members                       //
    // ================================================= //

    private String categoryId;
    /**
     * Both are set once in the constructor and read by execute.
     */
    private IMedia  iMedia;

    // ================================================= //
    //                 Public Methods                    //
    // ================================================= //

    /**
     * Upload an Category avatar
     * @param listener for updates.
     * @param categoryId of the Category to update.
     * @param iMedia to upload.
     * @throws AsyncTaskException if an illegal argument is provided.
     */
    public UpdateInterestAvatarTask(UploadCategoryAssetListener listener, String categoryId, IMedia iMedia)
            throws AsyncTaskException {
        // Java needs the super call first, so the argument checks below run after the base task is
        // built.
        super(ROOT_PATH, listener);
        // Only null is checked, so an empty category id passes and reaches the request.
        if (categoryId == null) {
            throw new AsyncTaskException("IllegalArgument: categoryId can not be null");
        }
        // The media object is required; a null one throws before any request exists.
        if (iMedia == null) {
            throw new AsyncTaskException("IllegalArgument: iMedia can not be null");
        }
        this.categoryId = categoryId;
        this.iMedia = iMedia;
    }

    // ================================================= //
    //               Protected Methods                   //
    // ================================================= //

    @Override
    protected boolean isRestrictedEndpoint() {
        // Passed to UserRestApiRequest in execute.
        return true;
    }

    @Override
    protected AsyncTaskId execute(String conversationId) throws AsyncTaskException,
            NetworkException {
        // The background task uses the same input type and fields; the two tasks differ only in
        // path, group id and listener class.
        CategoryImageInput requestInput = new CategoryImageInput();
        requestInput.setCategoryId(categoryId);
        requestInput.setMedia(iMedia);

        // The cast holds only while the inherited listener is the UploadCategoryAssetListener
        // given to the constructor; the response listener is given no category id.
        RestApiRequest<BooleanWrapper> request = new UserRestApiRequest<BooleanWrapper>(
                getGroupId(),
                conversationId,
                isRestrictedEndpoint(),
                BooleanWrapper.class,
                new UpdateInterestAvatarResponseListener((UploadCategoryAssetListener) listener),
                new RestApiErrorListener(listener),
                requestInput);

        // Returns the AsyncTaskId the queue hands back for this request.
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected String getGroupId() {
        // Fixed string passed as the request's first argument.
        return "UpdateInterestAvatarTask";
    }
    
    // ================================================= //
    //            Response Listener Classes              //
    // ================================================= //

    protected static class UpdateInterestAvatarResponseListener
            extends BaseResponseListener<BooleanWrapper> {

        /**
         * Holds no ids, so the callback learns which upload finished only from asyncTaskId.
         */
        protected UpdateInterestAvatarResponseListener(UploadCategoryAssetListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(BooleanWrapper responseWrapper) {
            L.d("Network-Versy", "UpdateInterestAvatarTask.UpdateInterestAvatarResponseListener.onResponse - BooleanWrapper: "
                    + responseWrapper);
            // A null reply leaves this false; a wrapper holding true gives true and one holding
            // false gives false.
            boolean success = false;
            if (responseWrapper != null) {
                success = responseWrapper.getBoolean().booleanValue();
            }
            ((UploadCategoryAssetListener) listener).onAssetUploaded(asyncTaskId, success);
        }

    }

}

/*
 * Resolves a short-code URL to an entity identifier on the server. The constructor rejects a null
 * or empty URL and keeps it. execute puts the URL in a URLInput body, queues a UserRestApiRequest
 * that expects an EntityIdentifierWrapper, and returns the task id from the queue. On success the
 * nested listener logs the reply and passes the original URL and the returned identifier to
 * onLookupShortCode. Failures go through RestApiErrorListener to the same listener.
 */
package com.pritanix.versyplus.network.task.content.share;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.manage.ContentListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.EntityIdentifierWrapper;
import io.swagger.client.model.URLInput;

public final class LookupShortCodeTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/url/id/get";

    private final String         shortCodeUrl;

    public LookupShortCodeTask(final ContentListener asyncTaskListener,
                               final String shortCodeUrl) throws AsyncTaskException {
        super(ROOT_PATH, asyncTaskListener);

        // isEmpty rejects an empty URL as well as a null one.
        if (TextUtils.isEmpty(shortCodeUrl)) {
            throw new AsyncTaskException("IllegalArgument: shortCodeUrl can not be null");
        }

        this.shortCodeUrl = shortCodeUrl;
    }

    @Override
    protected AsyncTaskId execute(final String fullRequestUrl) throws AsyncTaskException, NetworkException {
        URLInput entityIn = new URLInput();
        entityIn.setUrl(shortCodeUrl);
        // The URL is also handed to the response listener because the reply holds only the
        // identifier, and the caller needs to know which URL it answers.
        RestApiRequest<EntityIdentifierWrapper> request = new UserRestApiRequest<EntityIdentifierWrapper>(
                getGroupId(),
                fullRequestUrl,
                isRestrictedEndpoint(),
                EntityIdentifierWrapper.class,
                new LookupShortCodeTaskResponseListener((ContentListener) listener, shortCodeUrl),
                new RestApiErrorListener(listener),
                entityIn);
        return (volleyManager.addToRequestQueue(request));
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return LookupShortCodeTask.class.getSimpleName();
    }

    protected static class LookupShortCodeTaskResponseListener extends BaseResponseListener<EntityIdentifierWrapper> {
        /**
         * Copy of the task's URL, echoed back in the success callback.
         */
        private String shortCodeUrl;

        protected LookupShortCodeTaskResponseListener(final ContentListener listener, final String shortCodeUrl) {
            super(listener);
            this.shortCodeUrl = shortCodeUrl;
        }

        @Override
        public void onResponse(EntityIdentifierWrapper response) {
            L.d("Network-Versy", LookupShortCodeTask.class.getSimpleName() + "." + LookupShortCodeTaskResponseListener.class.getSimpleName()
                    + ".onResponse - EntityIdentifierWrapper: " + response);
            ((ContentListener) listener).onLookupShortCode(asyncTaskId, shortCodeUrl, response.getIdentifier());
        }
    }



}

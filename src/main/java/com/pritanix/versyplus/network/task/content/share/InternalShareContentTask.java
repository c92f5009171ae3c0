/*
 * Asks the server to share one piece of content under another parent and reports the new
 * identifier back to the caller. The constructor checks both ids and keeps them. execute builds a
 * ShareInput body from the ids, wraps it in a UserRestApiRequest with a success listener and a
 * RestApiErrorListener, and queues it, returning the task id that the queue gives back. On success
 * the nested listener logs the reply and records an AppsFlyer share event outside debug builds. It
 * then calls onContentShared with the original content id and the identifier from the response.
 */
package com.pritanix.versyplus.network.task.content.share;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.manage.ContentListener;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.EntityIdentifierWrapper;
import io.swagger.client.model.ShareInput;

import java.util.HashMap;
import java.util.Map;

public final class InternalShareContentTask extends AsyncRestApiNetworkTask {

    /**
     * Path handed to the superclass constructor together with the listener.
     */
    private static final String ROOT_PATH = "/content/share";

    private final String         contentId;
    private final String         shareParentId;

    public InternalShareContentTask(final ContentListener asyncTaskListener,
                                    final String contentId, final String shareParentId) throws AsyncTaskException {
        super(ROOT_PATH, asyncTaskListener);

        // TextUtils.isEmpty rejects an empty string as well as null, so either one throws,
        // whatever the message says.
        if (TextUtils.isEmpty(contentId)) {
            throw new AsyncTaskException("IllegalArgument: contentId can not be null");
        }
        if (TextUtils.isEmpty(shareParentId)) {
            throw new AsyncTaskException("IllegalArgument: shareParentId can not be null");
        }

        // Sharing content under itself is refused. The emptiness checks run first, so contentId is
        // known to be non-null when equals is called.
        if (contentId.equals(shareParentId)) {
            throw new AsyncTaskException("IllegalArgument: contentId and shareParentId can not be the same");
        }

        this.contentId = contentId;
        this.shareParentId = shareParentId;
    }

    @Override
    protected AsyncTaskId execute(final String fullRequestUrl) throws AsyncTaskException, NetworkException {
        ShareInput entityIn = new ShareInput();
        entityIn.setContentId(contentId);
        entityIn.setParentId(shareParentId);
        // The cast to ContentListener relies on listener being the ContentListener given to the
        // constructor. contentId is passed to the response listener so that the callback can pair
        // the requested content with the new identifier.
        RestApiRequest<EntityIdentifierWrapper> request = new UserRestApiRequest<EntityIdentifierWrapper>(
                getGroupId(),
                fullRequestUrl,
                isRestrictedEndpoint(),
                EntityIdentifierWrapper.class,
                new InternalShareContentTaskResponseListener((ContentListener) listener, contentId),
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
        return InternalShareContentTask.class.getSimpleName();
    }

   /**
    * Keeps the requested content id because the response body gives only the new identifier.
    */
   protected static class InternalShareContentTaskResponseListener extends BaseResponseListener<EntityIdentifierWrapper> {
        private String contentId;

        protected InternalShareContentTaskResponseListener(final ContentListener listener, final String contentId) {
            super(listener);
            this.contentId = contentId;
        }

        @Override
        public void onResponse(EntityIdentifierWrapper response) {
            L.d("Network-Versy", InternalShareContentTask.class.getSimpleName() + "." + InternalShareContentTaskResponseListener.class.getSimpleName()
                    + ".onResponse - EntityIdentifierWrapper: " + response);
            // The analytics event is sent only when VersyApplicationUtils does not report a debug
            // build. Debug runs still reach the listener callback below.
            if (!VersyApplicationUtils.isDebugBuild()) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_param_1", "Android Share: Int");
                AppsFlyerLib.getInstance().trackEvent(NetworkVersyApplication.instance, "af_share", eventValue);
            }
            ((ContentListener) listener).onContentShared(asyncTaskId, contentId, response.getIdentifier());
        }
    }



}

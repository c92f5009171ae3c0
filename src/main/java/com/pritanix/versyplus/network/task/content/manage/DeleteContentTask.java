/*
 * Redacts one piece of user feed content by queuing a REST request whose path carries that
 * content's id. The constructor checks the id and, for reposted content, that a redacted flag is
 * already set. execute sends a Void-typed request with a fixed retry-related argument left as
 * given. On success the listener records the content in DeltaDbManager and then reports the
 * deleted id to the ContentListener. Failures go through RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.content.manage;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.content.manage.ContentListener;
import com.pritanix.versyplus.database.delta.DeltaDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.IUserFeedContent;

public final class DeleteContentTask extends AsyncRestApiNetworkTask {
     private static final String ROOT_PATH = "/content/modify/redact/%s";

    /**
     * Kept so the success listener can record this exact content and report its id once the server
     * answers.
     */
    private IUserFeedContent iUserFeedContent;

    public DeleteContentTask(ContentListener listener, IUserFeedContent iUserFeedContent) throws AsyncTaskException {
        // The path is built before any other check, so an empty id fails here with an
        // AsyncTaskException and the repost check never runs.
        super(generatePath(ROOT_PATH, iUserFeedContent.getId()), listener);

        // For a repost the task is allowed only when the share info or the content itself is
        // already flagged as redacted; if both flags are false it is refused. Content that is not
        // a repost skips this check entirely.
        if (ModelUtils.isRepostedContent(iUserFeedContent)) {
            if (!iUserFeedContent.getShareInfo().getRedacted() && !iUserFeedContent.getRedacted()) {
                throw new AsyncTaskException("IllegalArgument: content is not marked as redacted");
            }
        }
        this.iUserFeedContent = iUserFeedContent;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The response type is Void, so success carries no body and the listener works only from
        // the content held by this task.
        RestApiRequest<Void> restRequest =
                new UserRestApiRequest<Void>(getGroupId(),
                        path,
                        isRestrictedEndpoint(),
                        Void.class,
                        new DeleteContentResponseListener((ContentListener) listener, iUserFeedContent),
                        new RestApiErrorListener(listener),
                        3
                );
        return volleyManager.addToRequestQueue(restRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "DeleteContentTask";
    }

    private static String generatePath(String rootPath, String contentId) throws AsyncTaskException {
        if (TextUtils.isEmpty(contentId)) {
            throw new AsyncTaskException("IllegalArgument: contentId can not be null");
        }
        // The encoded id fills the single %s slot, so id X gives "/content/modify/redact/"
        // followed by the encoded form of X.
        return String.format(rootPath, encodePath(contentId));
    }

    protected static class DeleteContentResponseListener extends BaseResponseListener<Void> {
        private IUserFeedContent iUserFeedContent;

        protected DeleteContentResponseListener(ContentListener listener, IUserFeedContent iUserFeedContent) {
            super(listener);
            this.iUserFeedContent = iUserFeedContent;
        }

        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy", "DeleteContentTask.DeleteContentResponseListener.onResponse");

            // The delta is recorded before the listener is told, so the local record is already
            // updated when onContentDeleted runs.
            DeltaDbManager.getInstance().addDelta(iUserFeedContent);

            ((ContentListener) listener).onContentDeleted(asyncTaskId, iUserFeedContent.getId());
        }
    }

}

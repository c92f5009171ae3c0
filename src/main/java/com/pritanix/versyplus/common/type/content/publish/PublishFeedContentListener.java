/*
 * Callback for a finished feed publish, carrying the request's task id and the identifier of the
 * published entity.
 */
package com.pritanix.versyplus.common.type.content.publish;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.EntityIdentifierWrapper;

public interface PublishFeedContentListener extends CallbackListener {

    public void onContentPublished(AsyncTaskId taskId, EntityIdentifierWrapper entityIdentifier);

}

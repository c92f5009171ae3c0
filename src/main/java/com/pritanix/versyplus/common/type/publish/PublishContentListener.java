/*
 * Callbacks keyed by a string task id that track a publish. They cover preparing the draft,
 * uploading optional media and publishing the content, each with start, success and fail events,
 * plus a retry callback that takes a stored pending wrapper.
 */
package com.pritanix.versyplus.common.type.publish;

import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.upload.UploadMedia;

import io.swagger.client.model.Geometry;
import io.swagger.client.model.IMention;
import io.swagger.client.model.Place;

import java.util.List;

public interface PublishContentListener {

    void onContentPublishFail(String taskId, VersyAsyncTaskError error);

    void onContentPublishStart(String taskId);

    /**
     * Success yields the new content id; onUploadMediaSuccess yields a media id instead.
     */
    void onContentPublishSuccess(String taskId, String contentId);

    /**
     * Receives every draft field plus UploadMedia, matching the parameters of the
     * PublishContentManager publish methods.
     */
    void onPreparePublish(String taskId, String parentId, String title, String body, List<String> categories, Geometry geometry, List<IMention> mentions, Place place, UploadMedia uploadMedia);

    /**
     * Receives the whole pending wrapper, the same type the retry publish methods take.
     */
    void onRetryPublish(PendingIFeedEntryWrapper pendingIFeedEntryWrapper);

    void onUploadMediaFail(String taskId, VersyAsyncTaskError error);

    void onUploadMediaStart(String taskId);

    void onUploadMediaSuccess(String taskId, String mediaId);
}

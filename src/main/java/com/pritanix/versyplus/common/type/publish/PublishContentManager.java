/*
 * Publishes posts to three targets: a content feed under a parent id, a user's DM feed, and the
 * user's own broadcast feed. Each target has one overload without UploadMedia and one with it,
 * plus a retry method that takes a PendingIFeedEntryWrapper. All methods are marked @Async and
 * @Network and return a String, while polling and reporting return an AsyncTaskId. The publish and
 * pending listeners identify tasks by a String taskId.
 */
package com.pritanix.versyplus.common.type.publish;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.upload.UploadMedia;

import io.swagger.client.model.Geometry;
import io.swagger.client.model.IMention;
import io.swagger.client.model.Place;

import java.util.List;

public interface PublishContentManager {

    @Async
    @Network
    String publishContentFeed(String parentId, String name, String message, List<String> categories, Geometry location, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException;

    /**
     * Same as the overload above, plus UploadMedia for an attachment.
     */
    @Async
    @Network
    String publishContentFeed(String parentId, String name, String message, List<String> categories, Geometry location, List<IMention> mentions, Place place, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException;

    /**
     * DM overloads address a userId and take no categories list.
     */
    @Async
    @Network
    String publishDMFeed(String userId, String name, String message, Geometry location, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    String publishDMFeed(String userId, String name, String message, Geometry location, List<IMention> mentions, Place place, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException;

    /**
     * Broadcast overloads take neither a parent id nor a user id.
     */
    @Async
    @Network
    String publishMyBroadcastFeed(String name, String message, List<String> categories, Geometry location, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    String publishMyBroadcastFeed(String name, String message, List<String> categories, Geometry location, List<IMention> mentions, Place place, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException;

    /**
     * Each retry takes one stored wrapper in place of the separate fields. There is one retry
     * method per target.
     */
    @Async
    @Network
    String retryPublishContentFeed(PendingIFeedEntryWrapper pendingIFeedEntryWrapper) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    String retryPublishDMFeed(PendingIFeedEntryWrapper pendingIFeedEntryWrapper) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    String retryPublishMyBroadcastFeed(PendingIFeedEntryWrapper pendingIFeedEntryWrapper) throws AsyncTaskException, NetworkException;
}

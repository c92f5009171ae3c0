/*
 * Declares asynchronous publishing of feed content to three kinds of target: under a parent item,
 * as a message to one user, or to the caller's own broadcast feed. Each target has two overloads,
 * one without media and one that adds a trailing IMedia argument, with the other parameters in the
 * same order. Every method returns an AsyncTaskId, and results are reported to the
 * PublishFeedContentListener passed in, whose onContentPublished carries that task id. A task that
 * cannot be started or sent can fail with AsyncTaskException or NetworkException.
 */
package com.pritanix.versyplus.common.type.content.publish;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

import io.swagger.client.model.Geometry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMention;
import io.swagger.client.model.Place;

import java.util.List;

public interface PublishFeedContentManager {

    /**
     * Publishes under the item named by parentId; this overload sends no media.
     */
    @Async @Network public AsyncTaskId publishContentFeed(PublishFeedContentListener publishFeedContentListener, String parentId, String name, String body, List<String> tags, Geometry location, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException;
    /**
     * Same arguments as the overload above with an IMedia appended, so the item published under
     * parentId can carry media.
     */
    @Async @Network public AsyncTaskId publishContentFeed(PublishFeedContentListener publishFeedContentListener, String parentId, String name, String body, List<String> tags, Geometry location, List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException, NetworkException;
    
    /**
     * Sends a direct message to userId; there is no tags parameter here, unlike the other
     * publish methods.
     */
    @Async @Network public AsyncTaskId publishDMFeed(PublishFeedContentListener publishFeedContentListener, String userId, String messageHeader, String messageBody, Geometry location, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException;
    /**
     * Media-carrying form of publishDMFeed; the message header, body, location, mentions and place
     * keep their order from the overload above.
     */
    @Async @Network public AsyncTaskId publishDMFeed(PublishFeedContentListener publishFeedContentListener, String userId, String messageHeader, String messageBody, Geometry location, List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException, NetworkException;
        
    /**
     * Publishes to the caller's own broadcast feed, so no parent or recipient is given.
     */
    @Async @Network public AsyncTaskId publishMyBroadcastFeed(PublishFeedContentListener publishFeedContentListener, String name, String body, List<String> tags, Geometry location, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException;
    /**
     * Adds an IMedia to the broadcast publish; the other arguments keep the same order as the
     * media-free overload.
     */
    @Async @Network public AsyncTaskId publishMyBroadcastFeed(PublishFeedContentListener publishFeedContentListener, String name, String body, List<String> tags, Geometry location, List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException, NetworkException;
    
}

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

/**
 * Every method starts an asynchronous network task and returns its AsyncTaskId; the result arrives
 * only through the listener.
 */
public interface PublishFeedContentManager {

    /**
     * Publishes to a feed chosen by intent; this overload sends no media.
     */
    @Async @Network public AsyncTaskId publishContentFeed(PublishFeedContentListener publishFeedContentListener, String text, String title, String intent, List<String> tags, Geometry coords, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException;
    /**
     * Same as the overload above but with one attached media item.
     */
    @Async @Network public AsyncTaskId publishContentFeed(PublishFeedContentListener publishFeedContentListener, String text, String title, String intent, List<String> tags, Geometry coords, List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException, NetworkException;
    
    /**
     * Sends a direct message to receipientId; there is no tags parameter here, unlike the other
     * publish methods.
     */
    @Async @Network public AsyncTaskId publishDMFeed(PublishFeedContentListener publishFeedContentListener, String text, String title, String receipientId, Geometry coords, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException;
    /**
     * Direct message overload that attaches one media item.
     */
    @Async @Network public AsyncTaskId publishDMFeed(PublishFeedContentListener publishFeedContentListener, String text, String title, String receipientId, Geometry coords, List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException, NetworkException;
        
    /**
     * Publishes to the caller's own broadcast feed, so no intent or recipient is given.
     */
    @Async @Network public AsyncTaskId publishMyBroadcastFeed(PublishFeedContentListener publishFeedContentListener, String text, String title, List<String> tags, Geometry coords, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException;
    /**
     * Broadcast overload that attaches one media item.
     */
    @Async @Network public AsyncTaskId publishMyBroadcastFeed(PublishFeedContentListener publishFeedContentListener, String text, String title, List<String> tags, Geometry coords, List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException, NetworkException;
    
}

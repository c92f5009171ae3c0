package com.pritanix.versyplus.common.type.like;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

/**
 * Like, dislike and removal are separate async network calls. Each returns a task id, and its
 * result arrives through the matching LikeListener callback.
 */
public interface LikeManager {
    /**
     * Add a like to the specified model type
     * @param listener {@link LikeListener} instance.
     * @param contentId {@link String} the content specified uri.
     * @return the add like asynchronous task identifier @{see LikeListener#onLikeAdded(AsyncTaskId, String, boolean)}
     * @throws NetworkException
     */
    @Async
    @Network
    AsyncTaskId addLike(LikeListener listener, String contentId) throws AsyncTaskException, NetworkException;

    /**
     * Add a dislike to the specified model type
     * @param listener {@link LikeListener} instance.
     * @param contentId {@link String} the content specified uri.
     * @return the add dislike asynchronous task identifier @{see LikeListener#onDislikeAdded(AsyncTaskId, String, boolean)}
     * @throws NetworkException
     */
    @Async
    @Network
    AsyncTaskId addDislike(LikeListener listener, String contentId) throws AsyncTaskException, NetworkException;

    /**
     * Remove like or dislike from the specified model type
     * @param listener {@link LikeListener} instance.
     * @param contentId {@link String} the content specified uri.
     * @return the remove like asynchronous task identifier @{see LikeListener#onLikeDislikeRemoved(AsyncTaskId, String, boolean)}
     * @throws NetworkException
     */
    @Async
    @Network
    AsyncTaskId removeLikeDislike(LikeListener listener, String contentId) throws AsyncTaskException, NetworkException;

}

package com.pritanix.versyplus.common.type.like;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

/**
 * Each callback echoes the contentId and a status flag, so one listener can follow several like or
 * dislike requests at the same time.
 */
public interface LikeListener extends CallbackListener {
    /**
     * Returned when <code>addDislike</code> has been performed.
     *
     * @param taskId           the add dislike asynchronous task identifier.
     *                         {@see LikeManager#addDislike(LikeListener, String)}.
     */
    void onDislikeAdded(AsyncTaskId taskId, String contentId, boolean status);

    /**
     * Returned when <code>addLike</code> has been performed.
     *
     * @param taskId           the add like asynchronous task identifier.
     *                         {@see LikeManager#addLike(LikeListener, String)}.
     */
    void onLikeAdded(AsyncTaskId taskId, String contentId, boolean status);

    /**
     * Returned when <code>removeLikeDislike</code> has been performed.
     *
     * @param taskId           the remove like/dislike asynchronous task identifier.
     *                         {@see LikeManager#removeLikeDislike(LikeListener, String)}.
     */
    void onLikeDislikeRemoved(AsyncTaskId taskId, String contentId, boolean status);

}

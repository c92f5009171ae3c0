/*
 * Sends like, dislike and remove-like-or-dislike requests for one versy id. Each method builds the
 * matching network task from the listener and versyId, starts it and returns the task's id. The
 * class is a lazily created singleton reached through getInstance.
 */
package com.pritanix.versyplus.service.type.like;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.like.LikeListener;
import com.pritanix.versyplus.common.type.like.LikeManager;
import com.pritanix.versyplus.network.task.like.AddDislikeTask;
import com.pritanix.versyplus.network.task.like.AddLikeTask;
import com.pritanix.versyplus.network.task.like.RemoveLikeDislikeTask;

public final class LikeManagerImpl extends TypeGenericManager implements LikeManager {

  private static LikeManagerImpl instance;
  
  private LikeManagerImpl() {
    // empty constructor
  }
  
  /**
   * versyId is passed on unchecked, so a null or empty id reaches the task as it is.
   */
  @Override public AsyncTaskId addLike(LikeListener listener, String versyId) throws AsyncTaskException, NetworkException {
    
    return new AddLikeTask(listener, versyId).execute();
    
  }
  
  @Override public AsyncTaskId addDislike(LikeListener listener, String versyId) throws AsyncTaskException, NetworkException {
    
    return new AddDislikeTask(listener, versyId).execute();
    
  }
  
  @Override public AsyncTaskId removeLikeDislike(LikeListener listener, String versyId) throws AsyncTaskException, NetworkException {
    
    return new RemoveLikeDislikeTask(listener, versyId).execute();
    
  }
  
  /**
   * The method is synchronized so that concurrent first calls cannot create two instances.
   */
  public static synchronized LikeManager getInstance() {
    
    if (instance == null) {
      instance = new LikeManagerImpl();
    }
    
    return instance;
    
  }

}

/*
 * Hands impression reports to the network layer: each call wraps the listener and the map of ids
 * to viewing times in a new ReportImpressionsTask, starts it and returns the task's id. A single
 * lazily created instance, reached through getInstance, serves every caller.
 */
package com.pritanix.versyplus.service.type.impression;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.versyplus.common.type.impression.ReportImpressionsListener;
import com.pritanix.versyplus.common.type.impression.ReportImpressionsManager;
import com.pritanix.versyplus.network.task.impression.ReportImpressionsTask;

import java.util.Map;

public final class ReportImpressionsManagerImpl implements ReportImpressionsManager {

  private static ReportImpressionsManagerImpl instance;
  
  private ReportImpressionsManagerImpl() {
    // empty constructor
  }
  
  @Override public AsyncTaskId reportImpressions(ReportImpressionsListener listener,
      Map <String, Integer> idsToViewingTimeMap) throws AsyncTaskException, NetworkException {
    
    return new ReportImpressionsTask(listener, idsToViewingTimeMap).execute();
    
  }
  
  /**
   * The method is synchronized so that two threads making the first call at once cannot each see
   * null and create separate instances.
   */
  public static synchronized ReportImpressionsManager getInstance() {
    
    if (instance == null) {
      instance = new ReportImpressionsManagerImpl();
    }
    
    return instance;
    
  }

}

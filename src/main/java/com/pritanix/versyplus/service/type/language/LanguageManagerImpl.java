/*
 * Offers three language operations: listing the supported languages, reading the user's spoken
 * languages and setting them from a list of codes. Each one builds a new network task around the
 * caller's listener, starts it and returns the task's id. The class extends TypeGenericManager and
 * is a lazily created singleton reached through getInstance.
 */
package com.pritanix.versyplus.service.type.language;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.language.LanguageListener;
import com.pritanix.versyplus.common.type.language.LanguageManager;
import com.pritanix.versyplus.network.task.language.GetSpokenLanguagesTask;
import com.pritanix.versyplus.network.task.language.GetSupportedLanguagesTask;
import com.pritanix.versyplus.network.task.language.SetSpokenLanguagesTask;

import java.util.List;

public final class LanguageManagerImpl extends TypeGenericManager implements LanguageManager {

  private static LanguageManagerImpl instance;
  
  private LanguageManagerImpl() {
    // empty constructor
  }
  
  @Override public AsyncTaskId getSupportedLanguages(LanguageListener listener) throws AsyncTaskException, NetworkException {
    
    return new GetSupportedLanguagesTask(listener).execute();
    
  }
  
  @Override public AsyncTaskId getSpokenLanguages(LanguageListener listener) throws AsyncTaskException, NetworkException {
    
    return new GetSpokenLanguagesTask(listener).execute();
    
  }
  
  /**
   * languageCodes goes to the task as given, so a null or empty list is not checked here.
   */
  @Override public AsyncTaskId setSpokenLanguages(LanguageListener listener, List <String> languageCodes) throws AsyncTaskException, NetworkException {
    
    return new SetSpokenLanguagesTask(listener, languageCodes).execute();
    
  }
  
  /**
   * The method is synchronized so that concurrent first calls cannot create two instances.
   */
  public static synchronized LanguageManager getInstance() {
    
    if (instance == null) {
      instance = new LanguageManagerImpl();
    }
    
    return instance;
    
  }

}

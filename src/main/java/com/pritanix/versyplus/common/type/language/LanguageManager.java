package com.pritanix.versyplus.common.type.language;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

import java.util.List;

/**
 * Every call runs asynchronously over the network and returns a task id at once; results come back
 * through LanguageListener.
 */
public interface LanguageManager {

    /**
     * Get spoken language for the current user
     * @param listener {@link LanguageListener} instance.
     * @return the get spoken languages asynchronous task identifier @{see LanguageListener}
     * @throws NetworkException if network connection error occurs.
     */
    @Async
    @Network
    AsyncTaskId getSpokenLanguages(LanguageListener listener) throws AsyncTaskException, NetworkException;

    /**
     * Set preferred languages for the current user
     * @param listener {@link LanguageListener} instance.
     * @param languages {@link String} list of preferred language codes.
     * @return the set spoken languages asynchronous task identifier @{see LanguageListener}
     * @throws NetworkException if network connection error occurs.
     */
    @Async
    @Network
    AsyncTaskId setSpokenLanguages(LanguageListener listener, List<String> languages) throws AsyncTaskException, NetworkException;

    /**
     * Get supported languages
     * @param listener {@link LanguageListener} instance.
     * @return the get supported languages asynchronous task identifier @{see LanguageListener}
     * @throws NetworkException if network connection error occurs.
     */
    @Async
    @Network
    AsyncTaskId getSupportedLanguages(LanguageListener listener) throws AsyncTaskException, NetworkException;
}

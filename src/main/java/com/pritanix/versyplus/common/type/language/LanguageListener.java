package com.pritanix.versyplus.common.type.language;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import java.util.List;

/**
 * One listener takes results from all three LanguageManager calls; taskId tells which request a
 * callback answers.
 */
public interface LanguageListener extends CallbackListener {

    /**
     * Returned when the spoken languages have been retrieved.
     * @param taskId the get spoken languages asynchronous task identifier.
     *           {@see LanguageManager#getSpokenLanguages(LanguageListener)}.
     */
    void onSpokenLanguagesUpdated(AsyncTaskId taskId, List<String> languages);

    /**
     * Returned when the spoken languages have been set.
     * @param taskId the set spoken languages asynchronous task identifier.
     *           {@see LanguageManager#setSpokenLanguages(LanguageListener, List)}.
     */
    void onSpokenLanguagesReset(AsyncTaskId taskId, boolean success);

    /**
     * Returned when the supported languages have been retrieved.
     *
     * @param taskId           the get supported languages asynchronous task identifier.
     *                         {@see LanguageManager#getSupportedLanguages(LanguageListener)}.
     */
    void onSupportedLanguagesUpdated(AsyncTaskId taskId, List<String> languages);
}

/*
 * Fetches the languages the service supports and reports the list to a LanguageListener. execute
 * builds a UserRestApiRequest typed to LanguageContainer against the restricted
 * supported-languages path, queues it through the shared volley manager and returns the resulting
 * id. The nested listener forwards the unwrapped list on success, and errors go to
 * RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.language;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.language.LanguageListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.LanguageContainer;

public final class GetSupportedLanguagesTask extends AsyncRestApiNetworkTask {
    private static final String ROOT_PATH = "/languages/supported/get";

    public GetSupportedLanguagesTask(LanguageListener listener) throws AsyncTaskException {
        super(ROOT_PATH, listener);
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // Unlike the set and like tasks, no body or method is passed here, which leaves both to
        // the request class's defaults.
        RestApiRequest<LanguageContainer> apiRequest = new UserRestApiRequest<LanguageContainer>(getGroupId(), path, isRestrictedEndpoint(), LanguageContainer.class,
                new GetSupportedLanguagesResponseListener((LanguageListener)listener), new RestApiErrorListener(listener));

        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "GetSupportedLanguagesTask";
    }

    /**
     * It calls onSupportedLanguagesUpdated rather than the spoken-language callback, so one
     * LanguageListener can tell the two replies apart.
     */
    protected static class GetSupportedLanguagesResponseListener extends BaseResponseListener<LanguageContainer> {

        protected GetSupportedLanguagesResponseListener(LanguageListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(LanguageContainer response) {
            L.d("Network-Versy", "GetSupportedLanguagesTask.GetSupportedLanguagesResponseListener.onResponse - LanguageContainer: " + response);
            ((LanguageListener)listener).onSupportedLanguagesUpdated(asyncTaskId, response.getLanguages());
        }
    }
}

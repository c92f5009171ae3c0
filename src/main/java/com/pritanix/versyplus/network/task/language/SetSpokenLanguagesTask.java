/*
 * Replaces the user's spoken languages on the server with a given list and tells a
 * LanguageListener whether the server accepted it. The constructor refuses a null or empty list.
 * execute sends the list as the body of a UserRestApiRequest that expects a BooleanWrapper, and
 * the nested listener turns that wrapper into a plain success flag. Transport or server errors go
 * to RestApiErrorListener instead.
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

import io.swagger.client.model.BooleanWrapper;

import java.util.List;

public final class SetSpokenLanguagesTask extends AsyncRestApiNetworkTask {
    private static final String ROOT_PATH = "/languages/spoken/set";

    /**
     * The caller's list is kept as given and is read only when execute builds the request.
     */
    private final List<String> spokenLanguages;

    public SetSpokenLanguagesTask(LanguageListener listener, List<String> spokenLanguages) throws AsyncTaskException {
        super(ROOT_PATH, listener);
        // An empty list is rejected as well, so this task cannot be used to clear every spoken
        // language.
        if (spokenLanguages == null || spokenLanguages.isEmpty()) {
            throw new AsyncTaskException("IllegalArgument: spokenLanguages can not be null or empty");
        }
        this.spokenLanguages = spokenLanguages;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        RestApiRequest<BooleanWrapper> apiRequest = new UserRestApiRequest<BooleanWrapper>(getGroupId(), path, isRestrictedEndpoint(), BooleanWrapper.class,
                new SetSpokenLanguagesResponseListener((LanguageListener)listener), new RestApiErrorListener(listener), spokenLanguages);

        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "SetSpokenLanguagesTask";
    }

    protected static class SetSpokenLanguagesResponseListener extends BaseResponseListener<BooleanWrapper> {

        protected SetSpokenLanguagesResponseListener(LanguageListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(BooleanWrapper response) {
            L.d("Network-Versy", "SetSpokenLanguagesTask.SetSpokenLanguagesResponseListener.onResponse - " + response);

            // A null wrapper is reported as false; otherwise the wrapped value is passed on
            // unchanged.
            boolean success = response != null ? response.getBoolean() : false;
            ((LanguageListener)listener).onSpokenLanguagesReset(asyncTaskId, success);
        }
    }
}

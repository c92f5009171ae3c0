/*
 * Sends the chosen media autoplay setting to the server with a PUT and, once the server answers,
 * saves that setting locally and reports it. The constructor captures the flag. execute wraps the
 * flag in a UserMediaAutoplayUpdateInput body and queues a UserRestApiRequest that expects no
 * body. The response listener gets its own copy of the flag, because a Void reply carries no value
 * to read back. It writes the flag and the current time through PreferenceUtils and then calls
 * onAutoplaySet.
 */
package com.pritanix.versyplus.network.task.user.preference;

import com.android.volley.Request;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.preference.UserPreferencesListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.UserMediaAutoplayUpdateInput;

public final class UpdateAutoplayTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/user/preferences/mediaAutoplay";

    private boolean isAutoplayEnabled;

    public UpdateAutoplayTask(final UserPreferencesListener listener, final boolean isAutoplayEnabled)
            throws AsyncTaskException {
        super(ROOT_PATH, listener);

        this.isAutoplayEnabled = isAutoplayEnabled;
    }

    @Override
    protected AsyncTaskId execute(final String absolutePath) throws AsyncTaskException, NetworkException {
        final UserMediaAutoplayUpdateInput request = new UserMediaAutoplayUpdateInput();
        request.setMediaAutoplay(isAutoplayEnabled);

        // The method is passed as PUT here; GetAutoplayTask uses the same path without passing a
        // method.
        final RestApiRequest<Void> apiRequest = new UserRestApiRequest<Void>(getGroupId(), absolutePath,
                isRestrictedEndpoint(), Void.class, new UpdateAutoplayResponseListener(
                        (UserPreferencesListener) listener, isAutoplayEnabled), new RestApiErrorListener(listener),
                request, Request.Method.PUT);
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return UpdateAutoplayTask.class.getSimpleName();
    }

    protected static class UpdateAutoplayResponseListener extends BaseResponseListener<Void> {

        /**
         * Copied from the task at construction, since the listener is static and cannot reach the
         * task's field.
         */
        private final boolean isAutoplayEnabled;

        protected UpdateAutoplayResponseListener(final UserPreferencesListener userPreferencesListener,
                boolean isAutoplayEnabled) {
            super(userPreferencesListener);

            this.isAutoplayEnabled = isAutoplayEnabled;
        }

        @Override
        public void onResponse(final Void response) {
            L.d("Network-Versy", UpdateAutoplayTask.class.getSimpleName() + "."
                    + UpdateAutoplayResponseListener.class.getSimpleName() + ".onResponse - Void: " + response);

            // The value saved is the one requested, not one read from the reply. Nothing is
            // written here until onResponse runs.
            PreferenceUtils.setAutoplayEnabled(isAutoplayEnabled);
            PreferenceUtils.setUserPreferencesLastRefreshMillis(System.currentTimeMillis());
            ((UserPreferencesListener) listener).onAutoplaySet(asyncTaskId, isAutoplayEnabled);
        }

    }
}

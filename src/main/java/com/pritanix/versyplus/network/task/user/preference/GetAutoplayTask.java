/*
 * Reads the user's media autoplay preference from the server, saves it locally and passes it to
 * the UserPreferencesListener. execute queues a BackgroundRestApiRequest that expects a
 * BooleanWrapper. The response listener takes the flag from the reply and writes it, along with
 * the current time, through PreferenceUtils. It then calls onAutoplayUpdated. UpdateAutoplayTask
 * uses the same path to change the value.
 */
package com.pritanix.versyplus.network.task.user.preference;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.preference.UserPreferencesListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

import io.swagger.client.model.BooleanWrapper;

public final class GetAutoplayTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/user/preferences/mediaAutoplay";

    public GetAutoplayTask(final UserPreferencesListener userPreferencesListener) throws AsyncTaskException {
        super(ROOT_PATH, userPreferencesListener);
    }

    @Override
    protected AsyncTaskId execute(final String absolutePath) throws AsyncTaskException, NetworkException {
        final BackgroundRestApiRequest<BooleanWrapper> request = new BackgroundRestApiRequest<BooleanWrapper>(getGroupId(),
                absolutePath, isRestrictedEndpoint(), BooleanWrapper.class, new GetAutoplayResponseListener(
                        (UserPreferencesListener) listener), new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        // The simple class name is the request group id, which is shared by every instance of this
        // task.
        return GetAutoplayTask.class.getSimpleName();
    }

    protected static class GetAutoplayResponseListener extends BaseResponseListener<BooleanWrapper> {

        protected GetAutoplayResponseListener(final UserPreferencesListener userPreferencesListener) {
            super(userPreferencesListener);
        }

        @Override
        public void onResponse(final BooleanWrapper response) {
            L.d("Network-Versy", GetAutoplayTask.class.getSimpleName() + "."
                    + GetAutoplayResponseListener.class.getSimpleName() + ".onResponse - BooleanWrapper: " + response);
            // A null response leaves autoplay false, and that false is still saved and reported,
            // so an empty reply turns autoplay off locally.
            boolean autoplay = false;
            if (response != null) {
                autoplay = response.getBoolean();
            }
            
            PreferenceUtils.setAutoplayEnabled(autoplay);
            // The refresh time is written on every reply, including a null one, after the flag has
            // been saved.
            PreferenceUtils.setUserPreferencesLastRefreshMillis(System.currentTimeMillis());
            ((UserPreferencesListener) listener).onAutoplayUpdated(asyncTaskId, autoplay);
        }
    }
}

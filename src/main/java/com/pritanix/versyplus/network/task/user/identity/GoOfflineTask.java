/*
 * Sends a request to the go-offline identity endpoint and, on a successful reply, notifies the
 * IdentityListener through onGoOffline. execute builds the request with two listeners, both
 * wrapping the listener given to the constructor: a response listener for success and a
 * RestApiErrorListener for failure. It then hands the request to the Volley manager and returns
 * the id that call gives back.
 */
package com.pritanix.versyplus.network.task.user.identity;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.identity.IdentityListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

public final class GoOfflineTask extends AsyncRestApiNetworkTask {
    
    private static final String ROOT_PATH = "/identity/gooffline";

    public GoOfflineTask(IdentityListener listener) throws AsyncTaskException {
        super(ROOT_PATH, listener);

    }

    @Override
    protected AsyncTaskId execute(String absolutePath) throws AsyncTaskException,
            NetworkException {
        // The reply type is Void, so no body is parsed into a value; success is signalled only by
        // onResponse being called.
        RestApiRequest<Void> request = new UserRestApiRequest<Void>(getGroupId(),
                absolutePath, isRestrictedEndpoint(), Void.class,
                new GoOfflineResponseListener((IdentityListener) listener),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return false;
    }

    @Override
    protected String getGroupId() {
        // The simple class name is the request group id, so every instance of this task shares one
        // group.
        return GoOfflineTask.class.getSimpleName();
    }

    protected static class GoOfflineResponseListener extends
            BaseResponseListener<Void> {

        protected GoOfflineResponseListener(IdentityListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(Void response) {
            L.d("Network-Versy",
                    GoOfflineTask.class.getSimpleName()
                            + "."
                            + GoOfflineResponseListener.class.getSimpleName()
                            + ".onResponse - Void: " + response);
            ((IdentityListener) listener).onGoOffline(asyncTaskId);
        }
    }
}

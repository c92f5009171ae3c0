/*
 * Polls for the ids of user categories that changed and passes them to a NetworkPollingListener.
 * There are no parameters: the path is fixed, and execute queues a PollingRestApiRequest with no
 * body. The response listener copies the returned string list into a new list before calling
 * onPollingUserCategories with the task id.
 */
package com.pritanix.versyplus.network.task.category;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.network.api.PollingRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.StringListWrapper;

import java.util.ArrayList;
import java.util.List;

public final class PollUserCategoriesTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/user/category/get/changed/ids";

    /**
     * Only the listener is taken and handed to the superclass, so nothing is validated here.
     */
    public PollUserCategoriesTask(NetworkPollingListener listener) throws AsyncTaskException {
        super(ROOT_PATH, listener);
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // The same listener serves as the success target, cast to NetworkPollingListener, and as
        // the error target through RestApiErrorListener.
        RestApiRequest<StringListWrapper> request = new PollingRestApiRequest<StringListWrapper>(getGroupId(), path,
                isRestrictedEndpoint(), StringListWrapper.class,
                new PollUserCategoriesResponseListener((NetworkPollingListener) listener),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "PollUserCategoriesTask";
    }

    protected static class PollUserCategoriesResponseListener extends BaseResponseListener<StringListWrapper> {

        protected PollUserCategoriesResponseListener(NetworkPollingListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(StringListWrapper response) {
            L.d("Network-Versy",
                    "PollUserCategoriesTask.PollUserCategoriesResponseListener.onResponse - StringListWrapper: "
                            + response
            );

            // Null and empty results both become an empty list. For example, a wrapper whose
            // getList() is null still gives onPollingUserCategories an empty ArrayList rather than
            // null.
            List<String> categoryIds = new ArrayList<String>();
            if (response.getList() != null && !response.getList().isEmpty()) {
                categoryIds.addAll(response.getList());
            }
            ((NetworkPollingListener) listener).onPollingUserCategories(asyncTaskId, categoryIds);
        }

    }
}

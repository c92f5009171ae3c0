/*
 * Requests the payload for one campaign from a restricted endpoint and forwards it, paired with
 * the campaign id, to a CampaignListener. The constructor validates and encodes the id into the
 * path, then keeps the raw id so execute can give it to the response listener. Nothing is cached:
 * a successful response goes straight to onCampaignPayloadUpdated, and failures are routed through
 * a RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.campaign;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.campaign.CampaignListener;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.CampaignPayload;

public final class GetCampaignPayloadTask extends AsyncRestApiNetworkTask {

    /**
     * The id after encodePath fills %s, so an id encoding to c42 yields
     * /campaign/content/payload/c42.
     */
    private static final String ROOT_PATH = "/campaign/content/payload/%s";

    /**
     * Raw id, kept so the callback can identify which campaign the payload belongs to.
     */
    private String campaignId;

    public GetCampaignPayloadTask(CampaignListener listener, String campaignId) throws AsyncTaskException {
        // An empty or null id throws here, before the field below is ever assigned.
        super(generatePath(ROOT_PATH, campaignId), listener);

        this.campaignId = campaignId;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // No HTTP method argument is given, unlike the add and delete bookmark requests.
        RestApiRequest<CampaignPayload> apiRequest = new UserRestApiRequest<CampaignPayload>(
                getGroupId(),
                path,
                isRestrictedEndpoint(),
                CampaignPayload.class,
                new GetCampaignPayloadResponseListener((CampaignListener) listener, campaignId),
                new RestApiErrorListener(listener));
        return volleyManager.addToRequestQueue(apiRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "GetCampaignPayloadTask";
    }

    private static String generatePath(String rootPath, String campaignId) throws AsyncTaskException {
        if(TextUtils.isEmpty(campaignId)) {
            throw new AsyncTaskException("IllegalArgument: campaignId can not be null");
        }

        return String.format(rootPath, encodePath(campaignId));
    }

    protected static class GetCampaignPayloadResponseListener extends BaseResponseListener<CampaignPayload> {

        /**
         * Final, and set once per request, so every callback from this listener reports the same
         * campaign.
         */
        private final String campaignId;

        protected GetCampaignPayloadResponseListener(CampaignListener listener, String campaignId) {
            super(listener);
            this.campaignId = campaignId;
        }

        @Override
        public void onResponse(CampaignPayload response) {
            // The response, even if null, is passed through unchanged together with the task id
            // and campaign id.
            L.d("Network-Versy", "GetCampaignPayloadTask.GetCampaignPayloadResponseListener.onResponse - CampaignPayload: " + response);

            ((CampaignListener) listener).onCampaignPayloadUpdated(asyncTaskId, campaignId, response);
        }
    }
}

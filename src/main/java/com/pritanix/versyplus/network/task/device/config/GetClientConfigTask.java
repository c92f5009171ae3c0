/*
 * Fetches the client configuration map from the config endpoint. On success it saves the map as
 * JSON with the current time in preferences, refreshes the shared config helper and then hands the
 * map to the caller's ClientConfigListener. execute only builds a background request and queues
 * it. The outcome arrives later: GetClientConfigResponseListener handles success and
 * RestApiErrorListener handles failure.
 */
package com.pritanix.versyplus.network.task.device.config;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.device.config.ClientConfigListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;

import io.swagger.client.model.StringMapWrapper;

public final class GetClientConfigTask extends AsyncRestApiNetworkTask {
	private static final String ROOT_PATH = "/config/get";
    
	public GetClientConfigTask(ClientConfigListener listener) throws AsyncTaskException {
		super(ROOT_PATH, listener);
    }

	@Override
	protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
		// The cast to ClientConfigListener holds because the only constructor accepts that type.
		// Both success and error callbacks report to the same listener.
		BackgroundRestApiRequest<StringMapWrapper> apiRequest = new BackgroundRestApiRequest<StringMapWrapper>(getGroupId(),
				path, isRestrictedEndpoint(), StringMapWrapper.class, new GetClientConfigResponseListener( (ClientConfigListener) listener),
				new RestApiErrorListener(listener));
		// Returns the id the request queue gives the queued request. No response is available yet
		// at this point.
		return volleyManager.addToRequestQueue(apiRequest);
	}
	
	@Override
	protected boolean isRestrictedEndpoint() {
		// Returns false here, whereas the reporting tasks return true.
		return false;
	}

	@Override
	protected String getGroupId() {
		// The group id is the bare class name, "GetClientConfigTask".
		return GetClientConfigTask.class.getSimpleName();
	}

	protected static class GetClientConfigResponseListener extends BaseResponseListener<StringMapWrapper> {
		
		protected GetClientConfigResponseListener(ClientConfigListener listener) {
			super(listener);
		}
		
		@Override
		public void onResponse(final StringMapWrapper response) {
			L.d("Network-Versy", "GetClientConfigTask.GetClientConfigResponseListener.onResponse - MapWrapper: " + response);
			//Store result in persistent storage
			try {
				// The three steps run in order inside one try. If serialization or either
				// preference write throws, the rest of the block is skipped, refresh included.
				String mapWrapperJSON = JSONUtils.objectToJSON(response);
				PreferenceUtils.setClientConfigMap(mapWrapperJSON);
				PreferenceUtils.setClientConfigLastRefreshMillis(System.currentTimeMillis());
				L.d("Database-Versy", "GetClientConfigTask.GetClientConfigResponseListener.onResponse - stored mapWrapperJSON: " + mapWrapperJSON);
				//Refresh configuration in helper
				VersyClientConfigHelper.getInstance().refresh();
			} catch (Exception e) {
				// A storage failure is only logged. The caller is still notified below with the
				// received map.
				L.e("Database-Versy", "GetClientConfigTask.GetClientConfigResponseListener.onResponse - an error occurred storing client config", e);
			}
			
			((ClientConfigListener) listener).onClientConfigUpdated(asyncTaskId, response.getMap());
		}
	}
}

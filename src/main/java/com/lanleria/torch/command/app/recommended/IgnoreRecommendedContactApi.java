/*
 * Dismisses a recommended contact by asking the server to delete it from the recommendations, on a
 * network command. Timeouts and null responses go to serverTimeOut and any server error goes to
 * serverError, with no duplicate-entry exception. Only on success is the contact marked
 * ERecommendedRejected and ERecommendedFriendIgnored broadcast.
 */
package com.lanleria.torch.command.app.recommended;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.manager.FriendManager;
import com.pritanix.messenger.model.impl.user.DeleteRecommendedFriendsRequest;
import com.pritanix.messenger.model.impl.user.DeleteRecommendedFriendsResponse;

import java.io.IOException;
import java.util.Arrays;

public class IgnoreRecommendedContactApi extends UserTriggeredCommand {
	private static final long serialVersionUID = 5430688104004014224L;

	private FriendManager friendManager;
	private String mRecommendedContactId;

	public IgnoreRecommendedContactApi(UserTriggeredEventObserver observer, String recommendedContactId) {
		super(observer, CommandType.NETWORK);

		this.friendManager = FriendManager.INSTANCE;
		this.mRecommendedContactId = recommendedContactId;
	}

	@Override
	public CommandResult execute() {
		// Nothing is sent unless updateRetryCount reports a retry; otherwise its result is
		// returned as is.
		CommandResult ret = updateRetryCount();

		if(ret.isRetry()){
			DeleteRecommendedFriendsResponse result;

			try {
				result = ignoreRecommended(mRecommendedContactId);
			} catch (IOException e) {
				return serverTimeOut();
			}

			// ignoreRecommended returns whatever apiRequest returns, so a null here comes straight
			// from the API layer.
			if(result == null){
				ret = serverTimeOut();
			} else {
				if(result.hasErrors()){
					ret = serverError(result.getError());
				} else {
					// Status and broadcast follow a successful response only, so listeners never
					// see an ignore the server rejected.
					friendManager.setFriendStatus(mRecommendedContactId, FriendStatus.ERecommendedRejected);
					AppEventBroadcaster.fireAppBroadcast(AppEvent.ERecommendedFriendIgnored);
					ret = CommandResult.ESuccess;
				}
			}	
		}

		return ret;
	}

	private DeleteRecommendedFriendsResponse ignoreRecommended(String recommendedFndId) throws IOException{
		// create the request object
		DeleteRecommendedFriendsRequest request = new DeleteRecommendedFriendsRequest();
		// The request takes a list, here holding just this one id.
		request.setRecFriendIds(Arrays.asList(recommendedFndId));

		// do the api request
		return MyriadApi.INSTANCE.apiRequest(Endpoint.DELETE_RECOMMENDED, request, DeleteRecommendedFriendsResponse.class);
	}
}

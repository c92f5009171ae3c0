/*
 * Downloads the current recommended friends from the server on a network command and hands them to
 * FriendManager. It sends only when updateRetryCount reports a retry. An IOException or null
 * response maps to serverTimeOut and a response error maps to serverError. handleFailure logs the
 * failed command.
 */
package com.lanleria.torch.command.app.recommended;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.api.event.ApiRecommendedFriend;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.user.GetRecommendedFriendsRequest;
import com.pritanix.messenger.model.impl.user.GetRecommendedFriendsResponse;
import com.pritanix.messenger.model.recommended.friend.IRecommendedFriend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UpdateRecommendedContactsCommandApi extends Command {
	private static final long serialVersionUID = 917544452909505146L;

	public UpdateRecommendedContactsCommandApi() {
		super(CommandType.NETWORK, false);
	}

	@Override
	public CommandResult execute() {
		CommandResult ret = updateRetryCount();

		if(ret.isRetry()){
			GetRecommendedFriendsResponse result;

			try {
				result = getRecommendedContactsFromServer();
			} catch (IOException e) {
				return serverTimeOut();
			}

			if(result == null){
				ret = serverTimeOut();
			} else {
				if(result.hasErrors()){
					ret = serverError(result.getError());
				} else {
					
					// A response without a friend list still counts as success, but nothing is
					// passed to FriendManager in that case.
					List<IRecommendedFriend> recommendedFriends = result.getRecommendedFriends();
					if(recommendedFriends != null) {
						// Each server model is wrapped in an ApiRecommendedFriend in server order,
						// and the list is sized up front to its known length.
						List<ApiRecommendedFriend> apiRecommendedFriends = new ArrayList<ApiRecommendedFriend>(recommendedFriends.size());
						for (IRecommendedFriend recommendedFriend: recommendedFriends) {
							apiRecommendedFriends.add(new ApiRecommendedFriend(recommendedFriend));
						}				
						
						FriendManager.INSTANCE.addRecommendedFriend(apiRecommendedFriends);
					}

					ret = CommandResult.ESuccess;
				}
			}	
		}

		return ret;
	}

	private GetRecommendedFriendsResponse getRecommendedContactsFromServer() throws IOException{
		// create the request object
		GetRecommendedFriendsRequest request = new GetRecommendedFriendsRequest();
		
		// No fields are set on the request here, so the endpoint alone selects the data.
		return MyriadApi.INSTANCE.apiRequest(Endpoint.GET_RECOMMENDED_FRIENDS_URL, request, GetRecommendedFriendsResponse.class);
	}

	@Override
	public void handleFailure() {
		L.d(this, "Could not load recommended contacts from server");

		L.logCommandFailure(this);
	}
}

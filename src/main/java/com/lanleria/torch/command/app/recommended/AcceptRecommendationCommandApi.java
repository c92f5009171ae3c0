/*
 * Accepts a recommended contact by sending an add-friend request to the server on a network
 * command. execute acts only when updateRetryCount reports a retry. A thrown IOException or a null
 * response becomes serverTimeOut, and a server error other than duplicate entry becomes
 * serverError. Otherwise the friend is marked active locally and ERecommendedFriendAccepted is
 * broadcast.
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
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.addressbook.friend.SparseUser;
import com.pritanix.messenger.model.impl.response.error.MessengerErrorCodes;
import com.pritanix.messenger.model.impl.user.AddFriendRequest;
import com.pritanix.messenger.model.impl.user.AddFriendResponse;

import java.io.IOException;

public class AcceptRecommendationCommandApi extends UserTriggeredCommand {
	private static final long serialVersionUID = 4711534508618342525L;

	private FriendManager friendManager;
	private String mRecommendedContactId;

	public AcceptRecommendationCommandApi(UserTriggeredEventObserver observer, String recommendedContactId) {
		super(observer, CommandType.NETWORK);

		this.friendManager = FriendManager.INSTANCE;
		this.mRecommendedContactId = recommendedContactId; 
	}

	@Override
	public CommandResult execute() {
		// The retry bookkeeping decides whether this run may attempt the request; any other result
		// is returned unchanged.
		CommandResult ret = updateRetryCount();

		if(ret.isRetry()){
			AddFriendResponse result;

			try {
				result = addFriend(mRecommendedContactId);
			} catch (IOException e) {
				return serverTimeOut();
			}

			// A null response also covers the case where addFriend found no local friend record,
			// so that case is reported as a timeout too.
			if(result == null){
				ret = serverTimeOut();
			} else {
				// a duplicate entry means the friend is already added, so it counts as success
				if(result.hasErrors() && result.getError().getCode() != MessengerErrorCodes.ADD_DUPLICATE_ENTRY_ADDRESS_BOOK_FAILURE.getCode()){
					ret = serverError(result.getError());
				} else {
					// The local status changes only after the server accepted the friend or
					// reported it already present, so a failed request leaves the recommendation
					// as it was.
					friendManager.setFriendStatus(mRecommendedContactId, FriendStatus.EActive);
					AppEventBroadcaster.fireAppBroadcast(AppEvent.ERecommendedFriendAccepted);
					ret = CommandResult.ESuccess;
				}
			}	
		}
		
		return ret;
	}
	
	private AddFriendResponse addFriend(String recommendedFndId) throws IOException{
		AddFriendResponse response = null;

		// The request is built from the stored friend's mobile number and name, so the record must
		// exist; if none is returned, no request is sent and null comes back.
		DbFriend recommended = FriendManager.INSTANCE.getOrCreateFriend(recommendedFndId, false);
		if (recommended == null) {
			L.e(this, "Recommended friend was null");
		} else {
			SparseUser newFriend = new SparseUser(recommended.getMobileNumber(),
					recommended.getName(), false);
			
			AddFriendRequest request = new AddFriendRequest();
			request.setFriend(newFriend);

			// do the api request
			response = MyriadApi.INSTANCE.apiRequest(Endpoint.ADD_FRIEND_URL, request, AddFriendResponse.class);
		}

		return response;
	}
}

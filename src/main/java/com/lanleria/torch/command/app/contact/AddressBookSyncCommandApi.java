/*
 * Fetches the user's friend activities from the server, merges them into the friend store and
 * records the outcome in preferences. execute contacts the server only when updateRetryCount
 * returns a retry result. Network exceptions and null responses become server time-outs, and API
 * errors become server errors. On success it broadcasts a friends-updated event, chains a
 * blocked-contacts import on first use, clears the failure flag and stamps the sync time read by
 * the 24-hour check in AddressBookForcedRetryCommand. handleFailure sets the failure flag instead.
 */
package com.lanleria.torch.command.app.contact;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.block.ImportBlockedContactsApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.addressbook.IFriendActivity;
import com.pritanix.messenger.model.impl.user.GetAllFriendsActivitiesRequest;
import com.pritanix.messenger.model.impl.user.GetAllFriendsActivitiesResponse;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class AddressBookSyncCommandApi extends Command {
	private static final long serialVersionUID = 3814662749979657970L;
	
	private boolean firstUse;
	
	public AddressBookSyncCommandApi(boolean firstUse) {
		super(CommandType.NETWORK, false);
		this.firstUse = firstUse;
	}

	@Override
	public CommandResult execute() {
		L.d(this, "Syncing solsavia contacts");
		// Any result that is not a retry is returned unchanged and no request is made.
		CommandResult ret = updateRetryCount();
		if (ret.isRetry()) {
			GetAllFriendsActivitiesResponse result;
			L.d(this, "getContactsFromServer");
			try {
				result = getContactsFromServer();
			} catch (IOException e) {
				L.e(this, e, e.getMessage());
				ret = serverTimeOut();
				return ret;
			}
			if (result == null) {
				ret = serverTimeOut();
			} else if (result.hasErrors()) {
				ret = serverError(result.getError());
			} else {
				
				List<IFriendActivity> friendActivities = result.getFriendActivities();
				
				FriendManager.INSTANCE.addSolsaviaFriends(friendActivities, firstUse);				
				
				AppEventBroadcaster.fireCommandBroadcast(AppEvent.EFriendsUpdatedSolsavia, this);
				
				// Blocked contacts are imported only on first use, and only after the friends have
				// been stored.
				if (firstUse) {
					chain(new ImportBlockedContactsApi());
				}
				Preference.AddressBookSyncFailed.save(false);
				// The time is saved only on success, so a failed sync keeps the previous timestamp
				// for the 24-hour comparison.
				Preference.LastAddressBookSyncTime.save(new Date().getTime());
				ret = CommandResult.ESuccess;
			}
		}
		return ret;
	}
	
	private GetAllFriendsActivitiesResponse getContactsFromServer() throws IOException {
		return MyriadApi.INSTANCE.apiRequest(Endpoint.GET_ALL_FRIENDS_URL, new GetAllFriendsActivitiesRequest(), GetAllFriendsActivitiesResponse.class);
	}

	@Override
	public void handleFailure() {
		Preference.AddressBookSyncFailed.save(true);
		L.logCommandFailure(this);
	}
}

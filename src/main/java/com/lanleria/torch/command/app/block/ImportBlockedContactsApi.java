/*
 * Downloads the server's list of users this account has blocked and marks each one as blocked
 * locally. The call uses the same retry and error mapping as the other API commands: an
 * IOException or null response gives serverTimeOut, and an error response gives serverError. Each
 * usable entry gets its own EFriendBlockStatusChanged broadcast, the same event BlockCommandApi
 * sends. A single EFriendsUpdatedSolsavia broadcast follows only if at least one entry was
 * applied.
 */
package com.lanleria.torch.command.app.block;

import android.os.Bundle;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.user.block.GetBlockedUsersRequest;
import com.pritanix.messenger.model.impl.user.block.GetBlockedUsersResponse;
import com.pritanix.messenger.model.user.IClientUser;

import java.io.IOException;

public class ImportBlockedContactsApi extends Command {

	private static final long serialVersionUID = 8328249610125382899L;

	private static final FriendManager friendManager = FriendManager.INSTANCE;

	
	public ImportBlockedContactsApi() {
		super(CommandType.NETWORK, false);
	}

	@Override
	public CommandResult execute() {
		CommandResult ret = updateRetryCount();
		if (ret.isRetry()) {
			GetBlockedUsersResponse response;
			try {
				response = getBlockedList();
			} catch (IOException e) {
				L.e(this, e, e.getMessage());
				ret = serverTimeOut();
				// Returns at once so the null-response check below cannot replace the timeout
				// result.
				return ret;
			}
			if (response == null) {
				ret = serverTimeOut();
			} else if (response.hasErrors()) {
				ret = serverError(response.getError());
			} else {
				processBlockedList(response);
				ret = CommandResult.ESuccess;
			}
		}

		return ret;
	}
	
	
	@Override
	public void handleFailure() {
		L.logCommandFailure(this);
	}
	
		
	private GetBlockedUsersResponse getBlockedList() throws IOException {
		GetBlockedUsersRequest request = new GetBlockedUsersRequest();
		return MyriadApi.INSTANCE.apiRequest(Endpoint.GET_BLOCKED_LIST_URL, 
				request, GetBlockedUsersResponse.class);
	}
	
	private void processBlockedList(GetBlockedUsersResponse response) {
		boolean somethingMeaningfulFound = false;
		for (IClientUser blockedUser : response.getBlockedUsers()){
			// Null entries are skipped, and so are users for whom getOrCreateFriend returns null.
			if (blockedUser != null && friendManager.getOrCreateFriend(blockedUser.getId(), false) != null) {
				friendManager.setFriendStatus(blockedUser.getId(), FriendStatus.EBlocked);
				
				Bundle bundle = getReferenceBundle();
				// The contact is looked up after the status change, so the broadcast carries the
				// blocked state.
				Contact contact = friendManager.getOrCreateContact(blockedUser.getId(), false);
				bundle.putSerializable(BlockCommandApi.BLOCKED_USER, contact);
				AppEventBroadcaster.fireBundleBroadcast(AppEvent.EFriendBlockStatusChanged, bundle);
				
				somethingMeaningfulFound = true;
			}
		}
		// For example, a list of three users with one null entry gives two per-user broadcasts and
		// one summary broadcast; an empty list gives none.
		if (somethingMeaningfulFound) {
			AppEventBroadcaster.fireCommandBroadcast(AppEvent.EFriendsUpdatedSolsavia, this);
		}
	}

}

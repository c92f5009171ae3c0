/*
 * Blocks or unblocks a contact on the server, depending on the block flag, and then mirrors the
 * result locally. On success the friend status becomes EBlocked or EActive. An
 * EFriendBlockStatusChanged broadcast then carries the contact under BLOCKED_USER in the reference
 * bundle. The server call runs only while updateRetryCount reports a retry. An IOException or null
 * response maps to serverTimeOut and an error response to serverError, and in these cases the
 * local status is not changed.
 */
package com.lanleria.torch.command.app.block;

import android.os.Bundle;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.response.MessengerResponse;
import com.pritanix.messenger.model.impl.user.block.BlockUserRequest;
import com.pritanix.messenger.model.impl.user.block.BlockUserResponse;
import com.pritanix.messenger.model.impl.user.block.UnBlockUserRequest;
import com.pritanix.messenger.model.impl.user.block.UnBlockUserResponse;

import java.io.IOException;

public class BlockCommandApi extends UserTriggeredCommand {

	private static final long serialVersionUID = -6631048648468049960L;
	
	/**
	 * Bundle key for the affected contact; ImportBlockedContactsApi uses it for the same event.
	 */
	public static final String BLOCKED_USER = "BLOCKED_USER";

	private final Contact contact;
	
	private final boolean block;
	
	public BlockCommandApi(UserTriggeredEventObserver observer, Contact contact, boolean block) {
		super(observer, CommandType.NETWORK);
		this.contact = contact;
		this.block = block;
	}
	
	
	@Override
	public CommandResult execute() {
		CommandResult ret = updateRetryCount();
		
		if (ret.isRetry()) {
			// Declared as the common response type so that either call's result fits.
			MessengerResponse response = null;
			try {
				if (this.block) {
					response = blockUser(this.contact.getId());
				} else {
					response = unBlockUser(this.contact.getId());
				}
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
				FriendManager.INSTANCE.setFriendStatus(contact.getId(), 
						(block ? FriendStatus.EBlocked : FriendStatus.EActive));
				Bundle bundle = getReferenceBundle();
				bundle.putSerializable(BLOCKED_USER, contact);
				AppEventBroadcaster.fireBundleBroadcast(AppEvent.EFriendBlockStatusChanged, bundle);
				ret = CommandResult.ESuccess;
			}
		}
		
		return ret;
	}
	
	
	private BlockUserResponse blockUser(String blockedUserId) throws IOException {
		BlockUserRequest request = new BlockUserRequest();
		request.setBlockedUserId(blockedUserId);
		
		// Both requests fill the same blocked-user field; only the endpoint decides whether it is
		// a block or an unblock.
		return MyriadApi.INSTANCE.apiRequest(Endpoint.BLOCK_USER_URL, 
				request, BlockUserResponse.class);
	}

	
	private UnBlockUserResponse unBlockUser(String unBlockedUserId) throws IOException {
		UnBlockUserRequest request = new UnBlockUserRequest();
		request.setBlockedUserId(unBlockedUserId);
		
		return MyriadApi.INSTANCE.apiRequest(Endpoint.UNBLOCK_USER_URL, 
				request, UnBlockUserResponse.class);
	}

	
	public boolean isBlock() {
		return this.block;
	}


	public Contact getContact() {
		return this.contact;
	}

}

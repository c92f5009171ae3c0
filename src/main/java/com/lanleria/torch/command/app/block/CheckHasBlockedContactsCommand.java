/*
 * Checks the local store for any blocked contact and broadcasts the answer with
 * ECheckBlockedContact as a boolean under HAS_BLOCKED_CONTACTS. It makes no server call and always
 * reports success.
 */
package com.lanleria.torch.command.app.block;

import android.os.Bundle;

import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;

import java.util.List;

public class CheckHasBlockedContactsCommand extends UserTriggeredCommand {
	
	public static final String HAS_BLOCKED_CONTACTS = "HAS_BLOCKED_CONTACTS";

	public CheckHasBlockedContactsCommand(UserTriggeredEventObserver observer) {
		// USER_DB is passed directly, since the command only reads local data.
		super(observer, CommandType.USER_DB);
	}
	
	
	@Override
	public CommandResult execute() {
		
		List<Contact> contacts = FriendManager.INSTANCE.getContacts(FriendManager.FilterType.Blocked);
		
		// A null list is treated like an empty one, so both report false.
		boolean hasBlockedContacts = (contacts != null && contacts.isEmpty() == false);
		
		Bundle bundle = getReferenceBundle();
		bundle.putBoolean(HAS_BLOCKED_CONTACTS, hasBlockedContacts);
		AppEventBroadcaster.fireBundleBroadcast(AppEvent.ECheckBlockedContact, bundle);
		
		return CommandResult.ESuccess;
	}

}

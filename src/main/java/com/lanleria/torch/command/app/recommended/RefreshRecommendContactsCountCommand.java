/*
 * Counts the contacts under the Recommended filter on a database command and broadcasts that count
 * as ERecommendedFriendCountAvailable, carried in the command's reference bundle.
 */
package com.lanleria.torch.command.app.recommended;

import android.os.Bundle;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;

import java.util.List;

public class RefreshRecommendContactsCountCommand extends Command {
	private static final long serialVersionUID = 2527712402118327043L;

	public RefreshRecommendContactsCountCommand() {
		super(CommandType.DB, false);
	}

	@Override
	public CommandResult execute() {
		List<Contact> contacts = FriendManager.INSTANCE.getContacts(FriendManager.FilterType.Recommended);
		Bundle bundle = getReferenceBundle();
		// Receivers read the count under the key new_items_count; an empty filter result sends
		// zero.
		bundle.putInt("new_items_count", contacts.size());
		AppEventBroadcaster.fireBundleBroadcast(AppEvent.ERecommendedFriendCountAvailable, bundle);

		return CommandResult.ESuccess;
	}

	/**
	 * Left empty, since execute returns ESuccess on every path it has.
	 */
	@Override
	public void handleFailure() {
	}
}

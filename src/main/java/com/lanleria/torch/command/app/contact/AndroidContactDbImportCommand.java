/*
 * Finds phone contacts whose mobile number is not yet stored as an Android or matched contact, and
 * persists just those. When any were new, it broadcasts an Android-friends-updated event and
 * chains AndroidContactUploadCommandApi to send them to the server. execute returns success even
 * when nothing is new, and handleFailure does nothing.
 */
package com.lanleria.torch.command.app.contact;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.data.ContactType;
import com.lanleria.torch.data.db.pojo.DbAndroidContact;
import com.lanleria.torch.manager.AndroidContactManager;
import com.lanleria.torch.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stores Android contacts not yet known to Solsavia's DB and uploads them when there are new ones
 */
public class AndroidContactDbImportCommand  extends Command {
	private static final long serialVersionUID = 8626055841590145040L;
	private static final AndroidContactManager manager = AndroidContactManager.INSTANCE;
	
	public AndroidContactDbImportCommand() {
		super(CommandType.NETWORK, false);
		L.d(this, "IMPORT - AndroidContactDbImportCommand.constructor");
	}

	@Override
	public CommandResult execute() {
		L.d(this, "Importing android contact");
		
		if (processNewContacts()) {
			AppEventBroadcaster.fireCommandBroadcast(AppEvent.EFriendsUpdatedAndroid, this);
			
			chain(new AndroidContactUploadCommandApi());
		}
		
		return CommandResult.ESuccess;
	}

	/**
	 * Returns true when at least one contact was new; persistAndroidContacts is called even with
	 * an empty list.
	 */
	private boolean processNewContacts() {
		List<DbAndroidContact> allUniqueAndroidContacts = manager.loadAllUniqueAndroidContacts();
		
		List<DbAndroidContact> deltaAndroidContacts = getAndroidContactsDelta(allUniqueAndroidContacts);
		
		manager.persistAndroidContacts(deltaAndroidContacts);
		
		return !deltaAndroidContacts.isEmpty();
	}
	
	/**
	 * Known contacts are keyed by mobile number, so the comparison uses the number only: a device
	 * contact whose number is already stored under another name counts as known. Example: stored
	 * {A:111} and device {A:111, B:222} yield [B]. Stored contacts that share a number collapse to
	 * one map entry.
	 */
	private List<DbAndroidContact> getAndroidContactsDelta(List<DbAndroidContact> allUniqueAndroidContacts) {
		List<DbAndroidContact> ret = new ArrayList<DbAndroidContact>();
		List<DbAndroidContact> dbContacts = manager.getAll(ContactType.EAndroid);
		// Both types count as already known, so contacts matched to a Solsavia user are not re-added.
		dbContacts.addAll(manager.getAll(ContactType.EBoth));
		HashMap<String, DbAndroidContact> map = new HashMap<String, DbAndroidContact>(dbContacts.size());
		
		for(DbAndroidContact contact : dbContacts) {
			map.put(contact.getMobileNumber(), contact);
		}
		
		for(DbAndroidContact entry : allUniqueAndroidContacts) {
			if (!map.containsKey(entry.getMobileNumber())) {
				ret.add(entry);
			}
		}
		
		return ret;
		
	}

	@Override
	public void handleFailure() {
	}
	
}

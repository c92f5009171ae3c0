/*
 * Uploads locally stored Android-type contacts to the server's address-book import endpoint.
 * Contacts are read from AndroidContactManager, and null ones and those already marked imported
 * are dropped. Each remaining contact becomes a SparseUser keyed by its mobile number. Network
 * exceptions and null responses map to server time-outs, and API errors map to server errors. The
 * failure-flag preference is cleared when the command is built and set again in handleFailure.
 */
package com.lanleria.torch.command.app.contact;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.data.AndroidContactStatus;
import com.lanleria.torch.data.ContactType;
import com.lanleria.torch.data.db.pojo.DbAndroidContact;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.AndroidContactManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.addressbook.ImportAddressBookRequest;
import com.pritanix.messenger.model.impl.addressbook.ImportAddressBookResponse;
import com.pritanix.messenger.model.impl.addressbook.friend.SparseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AndroidContactUploadCommandApi extends Command {
	
	private static final long serialVersionUID = 2666209983570947094L;
	private static final AndroidContactManager manager = AndroidContactManager.INSTANCE;
	
	public AndroidContactUploadCommandApi() {
		super(CommandType.NETWORK);
		// The flag is cleared at construction, before any attempt, so creating a new upload hides
		// an earlier failure until this one fails too.
		Preference.AndroidContactImportFailed.save(false);
		L.d(this, "IMPORT - AndroidContactUploadCommandApi.constructor");
	}

	@Override
	public CommandResult execute() {
		CommandResult ret = updateRetryCount();
		
		if (ret.isRetry()) {
			L.d(this, "Uploading android contacts");
			
			// If the manager returns null, the retry result from updateRetryCount is returned
			// as-is rather than success.
			List<DbAndroidContact> contactsToImport = manager.getAll(ContactType.EAndroid);
			if (contactsToImport != null) {
				List<SparseUser> entries = convertToAddressBookEntries(contactsToImport);
				
				// An empty list, meaning no contacts or all of them already imported, skips the
				// request but still ends in success.
				if (!entries.isEmpty()) {
					ImportAddressBookResponse result;
					try {
						result = syncWithServer(entries);
					} catch (IOException e) {
						L.d(this, "IMPORT - AndroidContactUploadCommandApi attempt exception: " + e.getMessage());
						ret = serverTimeOut();
						return ret;
					}
					
					if (result == null) {
						L.d(this, "IMPORT - AndroidContactUploadCommandApi result is null");
						ret = serverTimeOut();
						return ret;
					} else if (result.hasErrors()) {
						L.d(this, "IMPORT - AndroidContactUploadCommandApi result has errors: " + 
								result.getError().getCode() + " [" + result.getError().getMessage() + "]"
								);
						ret = serverError(result.getError());
						return ret;
					}
				}

				L.d(this, "IMPORT - AndroidContactUploadCommandApi import success");
				ret = CommandResult.ESuccess;
			}
		}
		return ret;
	}
	
	private List<SparseUser> convertToAddressBookEntries(List<DbAndroidContact> contactsToImport) {
		List<SparseUser> ret = new ArrayList<SparseUser>();
		
		for(DbAndroidContact contact : contactsToImport) {
			//only bother if contact is not null and not a previously synced contact
			if (contact != null && !contact.getStatus().equals(AndroidContactStatus.EAndroidContactImported)) {
				// The display name fills both the SparseUser name argument and its nickname, and
				// the mobile number is sent as the external id.
				SparseUser temp = new SparseUser(null, 
						contact.getDisplayName(), false);
				temp.setExternalId(contact.getMobileNumber());
				temp.setNickname(contact.getDisplayName());
				
				ret.add(temp);
			}

		}
		
		return ret;
		
	}
	
	private ImportAddressBookResponse syncWithServer(List<SparseUser> entries) throws IOException {
		ImportAddressBookRequest request = new ImportAddressBookRequest();
		request.setAddressBookEntries(entries);
		return MyriadApi.INSTANCE.apiRequest(Endpoint.IMPORT_ADDRESS_BOOK_URL, request, ImportAddressBookResponse.class);			
	}

	@Override
	public void handleFailure() {		
		Preference.AndroidContactImportFailed.save(true);
		
		L.logCommandFailure(this);
		L.d(this, "IMPORT - AndroidContactUploadCommandApi failed");
	}
}

/*
 * Builds a deduplicated list of device contacts from the Android contacts provider and stores and
 * queries them through the contact DAO. loadAllUniqueAndroidContacts walks the phone data rows,
 * runs a second query per row for that contact's numbers, and picks one number for each contact.
 * It formats that number as an MSISDN and keys the result on it, so each number appears once and
 * the user's own number is left out. The other methods wrap DAO calls and log SQL errors instead
 * of throwing them.
 */
package com.lanleria.torch.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.lanleria.torch.ServiceLocator;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.data.AndroidContactStatus;
import com.lanleria.torch.data.ContactType;
import com.lanleria.torch.data.db.dao.AndroidContactDao;
import com.lanleria.torch.data.db.pojo.DbAndroidContact;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.MsisdnUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum AndroidContactManager {
	INSTANCE;

	/**
	 * Both fields are read once, when the enum constant is first created, so ServiceLocator and
	 * TorchApplication must be set up before INSTANCE is first touched.
	 */
	private final AndroidContactDao dao = ServiceLocator.INSTANCE.androidContactDao;
	private final Context context = TorchApplication.instance;

	/**
	 * Set once by the static block below, according to the API level, and shared by every contact
	 * query.
	 */
	private static String[] contactsProjection;
	private static String contactSelection;

	private final String[] phoneProjection = new String[] { // Remember: The content provider uses the term "data" instead of the term "phone number"
		ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,   // lookup key of the contact
		ContactsContract.CommonDataKinds.Phone.NUMBER,       // The phone number as the user entered it.
		ContactsContract.CommonDataKinds.Phone.TYPE			 // type
	};

	static {
		// Photo URI columns and the HAS_PHONE_NUMBER filter are only requested from Honeycomb on;
		// loadAllUniqueAndroidContacts checks the same level before reading the photo columns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			contactsProjection = new String[] {
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
				ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
				ContactsContract.Contacts.PHOTO_URI
			};
			// Select only rows that has a phone number
			contactSelection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
		} else {
			contactsProjection = new String[] {
					ContactsContract.Contacts.LOOKUP_KEY,
					ContactsContract.Contacts.DISPLAY_NAME
			};
			// A null selection applies no row filter, so every row of the URI is returned.
			contactSelection = null;
		}
	}

	private AndroidContactManager() {
	}

	/**
	 * Queries the phone data URI, so a contact with several numbers yields several rows; the
	 * MSISDN map in loadAllUniqueAndroidContacts merges them.
	 */
	private Cursor openAndroidContactCursor() {
		return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactsProjection, contactSelection, null, null);
	}

	/**
	 * aContactId is a contact lookup key; it is bound as a selection argument rather than
	 * concatenated into the clause.
	 */
	private Cursor openContactPhoneCursor(String aContactId) {
		// Filter phone data based on contact lookup key
		String selectionClause = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?";
		String[] mSelectionArgs = { aContactId };
		return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, selectionClause, mSelectionArgs, null);
	}

	// Loads all Android contacts, unique by formatted mobile number
	public List<DbAndroidContact> loadAllUniqueAndroidContacts() {
		// Keyed by formatted MSISDN, so when two contacts share a number, the first one the cursor
		// returns is kept.
		Map<String, DbAndroidContact> contactsMap = new HashMap<String, DbAndroidContact>();
		Cursor contactsCursor = openAndroidContactCursor();
		if (contactsCursor != null) {
			// Iterate over all phone contacts
			while (contactsCursor.moveToNext()) {
				// Read only the fields we are interested in
				String id = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
				String name = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String thumbUri = null;
				String fullPicUri = null;
				// Must match the static block, because getColumnIndexOrThrow throws when a column
				// was not in the projection.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					thumbUri = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
					fullPicUri = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
				}
				// Read the phone numbers for this contact
				String mobileNo = null;
				String otherNo = null;
				String anyNo = null;
				Cursor phones = openContactPhoneCursor(id);
				if (phones != null) {
					// Keep the last number seen of each kind
					while (phones.moveToNext()) {
						String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						//The type determines the label of the phone type
						if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
							mobileNo = number;
						} else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
							otherNo = number;
						} else {
							anyNo = number;
						}
					}
					phones.close();
				}

				// Preference order is mobile, then other, then any other type; for example, a
				// contact with only a home and a work number gets whichever of the two came last.
				if (mobileNo == null) {
					if (otherNo != null) {
						mobileNo = otherNo;
					} else {
						mobileNo = anyNo;
					}
				}
				String cleanNumber = PhoneNumberUtils.extractNetworkPortion(mobileNo);
				String msisdn = MsisdnUtils.formatMsisdn(cleanNumber, null);

				// A contact is added only when it has a number that formats to an MSISDN, the
				// MSISDN is not the user's own stored number, and no earlier contact already
				// claimed that MSISDN.
				if (mobileNo != null & msisdn != null && !msisdn.equals(Preference.MsisdnNumber.get()) && !contactsMap.containsKey(msisdn)) {
					L.d(this, "Loading from phone " + msisdn);
					DbAndroidContact contact = new DbAndroidContact();
					contact.setId(id);
					contact.setMobileNumber(msisdn);
					contact.setDisplayName(name);
					contact.setThumbnailUri(thumbUri);
					contact.setPicUri(fullPicUri);
					// New entries start in the importing status with the Android contact type,
					// before they are persisted.
					contact.setStatus(AndroidContactStatus.EAndroidContactImporting);
					contact.setContactType(ContactType.EAndroid);
					contactsMap.put(msisdn, contact);

				}
			}
			contactsCursor.close();
		}
		// HashMap values come back in no defined order, so the list is not sorted.
		return new ArrayList<DbAndroidContact>(contactsMap.values());
	}

	/**
	 * Returns null, not an empty list, when the query throws, so callers must check for null.
	 */
	public List<DbAndroidContact> getAll(final ContactType contactType) {
		List<DbAndroidContact> contacts = null;
		try {
			contacts = dao.queryForEq("CONTACT_TYPE", contactType.getDatabaseValue());
		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
		}

		return contacts;
	}

	/**
	 * Saves each contact on its own; the first SQLException ends the loop, and this method does
	 * not undo the saves already made.
	 */
	public void persistAndroidContacts(List<DbAndroidContact> contacts) {

		try {

			L.d(this, "Android contacts to save: " + contacts.size());
			for (DbAndroidContact contact : contacts) {
				L.d(this, "Saving android contact: contactType = " + contact.getContactType() + "; " + contact.getDisplayName());
				dao.createOrUpdate(contact);
			}
			// countOf counts the whole table, not just this batch, and is used only for logging.
			L.d(this, "Android contacts in DB: " + dao.countOf());

		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
		}

	}

	/**
	 * Returns the first row whose mobileNumber matches, or null when there is none or the query
	 * fails.
	 */
	public DbAndroidContact getByMsisdn(String msisdn) {
		DbAndroidContact dbAndroidContact = null;
		try {
			final List<DbAndroidContact> dbAndroidContacts = dao.queryForEq("mobileNumber", msisdn);
			dbAndroidContact = dbAndroidContacts.isEmpty() ? null : dbAndroidContacts.get(0);
		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
		}

		return dbAndroidContact;
	}
	
	
}

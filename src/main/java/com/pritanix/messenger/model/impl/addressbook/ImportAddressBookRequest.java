/*
 * Base messenger request extended with a list of sparse user entries to import into an address
 * book.
 */
package com.pritanix.messenger.model.impl.addressbook;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.addressbook.friend.SparseUser;
import com.pritanix.messenger.model.impl.request.MessengerRequest;

import java.util.List;

public class ImportAddressBookRequest extends MessengerRequest {

    /**
     * Stays null until set, so readers must allow for a missing list.
     */
    List<SparseUser> addressBookEntries = null;
    
    /**
     * contentAs makes Jackson build each list element as a SparseUser.
     */
    @JsonDeserialize(contentAs = SparseUser.class)
    public List<SparseUser> getAddressBookEntries() {
    	return this.addressBookEntries;
    }
    
    public void setAddressBookEntries(List<SparseUser> addressBookEntries) {
    	this.addressBookEntries = addressBookEntries;
    }
}

/*
 * Wraps an address-book update event in the serializable ApiEvent form, copying only the common
 * event fields.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.event.AddressBookUpdatedEvent;

public class AddressBookUpdatedApiEvent extends ApiEvent<AddressBookUpdatedEvent> {

	private static final long serialVersionUID = 260833832461951481L;

	public AddressBookUpdatedApiEvent(AddressBookUpdatedEvent e) {
		super(e);
	}
}

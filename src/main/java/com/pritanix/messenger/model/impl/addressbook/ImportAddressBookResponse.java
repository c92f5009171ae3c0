/*
 * Address book import response, adding nothing to the base messenger response.
 */
package com.pritanix.messenger.model.impl.addressbook;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class ImportAddressBookResponse extends MessengerResponse {
}

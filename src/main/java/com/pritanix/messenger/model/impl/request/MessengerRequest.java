/*
 * Empty base that lets every request type here be handled as an IMessengerRequest.
 */
package com.pritanix.messenger.model.impl.request;

import com.pritanix.messenger.model.request.IMessengerRequest;

public class MessengerRequest implements IMessengerRequest {}

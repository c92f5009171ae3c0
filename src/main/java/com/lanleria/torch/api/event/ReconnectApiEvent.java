/*
 * Wraps a reconnect event with only the common event fields; it adds no data of its own.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.event.ReconnectEvent;

public class ReconnectApiEvent extends ApiEvent<ReconnectEvent> {

	private static final long serialVersionUID = 426747633131505106L;
	
	public ReconnectApiEvent(ReconnectEvent reconnectEvent) {
		super(reconnectEvent);
	}
}

/*
 * Base for commands that carry one wrapped API event and are persistent unless told otherwise.
 */
package com.lanleria.torch.command;

import com.lanleria.torch.api.event.ApiEvent;

public abstract class ApiEventCommand<E extends ApiEvent> extends Command {
	
	private static final long serialVersionUID = 5022124564662505902L;
	protected final E event;
	
	public ApiEventCommand(E event, CommandType type) {
		this(event, type, true);
	}
	
	public ApiEventCommand(E event, CommandType type, boolean isPersistent) {
		super(type, isPersistent);
		this.event = event;
		// Replaces the default retry count set by Command, so the command gets one retry.
		retryCount = 1;
	}
}

/*
 * Base for commands built around one received API message, persistent by default; unlike
 * ApiEventCommand, it keeps Command's default retry count.
 */
package com.lanleria.torch.command;

import com.lanleria.torch.api.event.ApiReceivedMessage;

public abstract class ApiMessageCommand extends Command {

	private static final long serialVersionUID = 2604570481881708382L;
	protected final ApiReceivedMessage message;

	public ApiMessageCommand(ApiReceivedMessage message, CommandType type) {
		this(message, type, true);
	}
	
	public ApiMessageCommand(ApiReceivedMessage message, CommandType type, boolean isPersistent) {
		super(type, isPersistent);
		this.message = message;
	}

}

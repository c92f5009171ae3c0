/*
 * Message variant whose isControlType returns true even after setControlType(false), since the
 * override ignores the stored flag.
 */
package com.pritanix.messenger.model.impl.message;

import com.pritanix.messenger.model.message.IMessage;

public class ControlMessage extends Message {

	public ControlMessage() {
		super();
		setControlType(true);
	}

	public ControlMessage(IMessage message) {
		super(message);
		setControlType(true);
	}

	@Override
	public boolean isControlType() {
		return true;
	}
}

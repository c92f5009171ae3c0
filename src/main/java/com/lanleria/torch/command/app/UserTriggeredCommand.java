/*
 * Base class for commands started by a user action. It keeps the observer that started the command
 * only through a weak reference, so a pending command does not keep that observer alive.
 * validateType maps DB to USER_DB and NETWORK to USER_NETWORK and leaves every other type as it
 * is.
 */
package com.lanleria.torch.command.app;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;

import java.lang.ref.WeakReference;

public abstract class UserTriggeredCommand extends Command {

	private static final long serialVersionUID = 5481321084025367364L;
	
	/**
	 * Transient, so a command restored from serialized form holds null here instead of a
	 * reference.
	 */
	private final transient WeakReference<UserTriggeredEventObserver> observer;

	protected UserTriggeredCommand(UserTriggeredEventObserver observer, CommandType type) {
    	this(observer, type, false);
	}
	
	protected UserTriggeredCommand(UserTriggeredEventObserver observer, 
			CommandType type, boolean isPersistent) {
		super(type, isPersistent);
		
		type = validateType(type);
		
		this.observer = new WeakReference<UserTriggeredEventObserver>(observer);
	}
	
	@Override
	protected CommandType validateType(CommandType type) {
		switch (type) {
		case DB:
			type = CommandType.USER_DB;
			break;
		case NETWORK:
			type = CommandType.USER_NETWORK;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Failures are ignored by default; subclasses override this to react.
	 */
	@Override
	public void handleFailure() {
	}
	
	/**
	 * Callers must check get() for null, because the observer may already have been collected.
	 */
	public WeakReference<UserTriggeredEventObserver> getObserverReference() {
		return observer;
	}

}

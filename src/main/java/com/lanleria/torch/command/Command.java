/*
 * Base for the serializable units of work the command scheduler runs; each one reports a
 * CommandResult from execute. Each command gets a random reference and a unique id when it is
 * built. A chained child reports its root's reference, so getReferenceBundle gives the whole chain
 * one value. Subclasses turn outcomes into results through updateRetryCount, serverError,
 * serverTimeOut or unexpectedError, which also set or clear the stored server error.
 */
package com.lanleria.torch.command;

import android.os.Bundle;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.api.MTRandom;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;
import com.pritanix.messenger.model.response.error.IMessengerError;

import java.io.Serializable;
import java.util.Date;

public abstract class Command implements Serializable {

	private static final long serialVersionUID = 6619185972336619806L;
	
	public static final String CMD_REF = "CMD_REF";
	public static final String SERVER_ERROR = "command_server_error";
	public static final String SERVER_ERROR_STRING = "command_server_error_string";
	public static final String SERVER_LOCALISED_ERROR_STRING = "command_server_localised_error_string";
	public static final String ERROR_TYPE = "command_error_type";
	
	public static final int UNEXPECTED_ERROR = -1;
	
	/**
	 * This is read from the app resources when the class loads, so the application instance must
	 * already exist at that point.
	 */
	private static final int DEFAULT_RETRY_COUNT = TorchApplication.instance.getResources().getInteger(
			R.integer.default_api_command_retry_count); // number of retries
	private static final MTRandom mtRandom = new MTRandom();
	static {
		mtRandom.setSeed(new Date().getTime());
	}
	
	public enum ErrorType {
		Network, Server;
		
		public boolean isNetwork() { return (this == Network); }
		public boolean isServer()  { return (this == Server); }
	}
	
	protected int retryCount;
	protected final long cmdReference;
	private IMessengerError serverError;
	private Command parentCommand;
	/**
	 * This is cleared once this command chains a child, which marks it as not the final step.
	 */
	private boolean isLast = true;
	private CommandType type;
	private final boolean isPersistent;
	
	private long id;
	private String uniqueId;
	
	public abstract CommandResult execute();
	public abstract void handleFailure();

	
	protected Command(CommandType type) {
		this(type, true);
	}
	
	protected Command(CommandType type, boolean isPersistent) {
		this.type = validateType(type);
		// References are random 64-bit values that are not checked for uniqueness. uniqueId, which
		// alone decides equals and hashCode, is the simple class name followed by this number.
		this.cmdReference = mtRandom.nextLong();
		this.uniqueId = getClass().getSimpleName() + cmdReference;
		resetRetryCount();
		this.isPersistent = isPersistent;
	}
	
	/**
	 * Maps user types to their general types; for example, USER_NETWORK becomes NETWORK, and other
	 * types pass through unchanged. It is called from the constructor, so an override runs before
	 * subclass fields are set. A null type throws NullPointerException.
	 */
	protected CommandType validateType(CommandType commandType) {
		CommandType newType = commandType;
		
		if ( commandType.isUserDb() ) {
			newType = CommandType.DB;
			
		} else if ( commandType.isUserNetwork() ) {
			newType = CommandType.NETWORK;
		}
		
		return newType;
	}
	
	/**
	 * Each call uses up one retry. With a count of 1, the first call leaves 0 and returns ERetry,
	 * and the second leaves -1 and returns EFailed. A retry also clears the stored server error.
	 */
	protected CommandResult updateRetryCount() {
        retryCount--;
        
        CommandResult result;

        if (retryCount < 0) {
            result = CommandResult.EFailed;
            
        } else {
            serverError = null;
            result = CommandResult.ERetry;
        }
        
        return result;
    }

    protected void resetRetryCount() {
        retryCount = DEFAULT_RETRY_COUNT;
    }
    
    public Bundle getReferenceBundle() {
    	Bundle b = new Bundle(1);
    	b.putLong(CMD_REF, getCmdReference());
    	return b;
    }
    
    protected void chainWithParent(Command command) {
    	this.parentCommand = command;
    }
    
    protected void chain(Command command) {
    	chain(command, false);
    }
    
    /**
     * Links the child to this parent and hands it to the scheduler. Unless parallel execution is
     * allowed, a child of a non-database parent takes on the parent's type; for example, a NETWORK
     * parent makes a DB child NETWORK as well.
     */
    protected void chain(Command command, boolean canExecuteInParallel) {
    	
    	command.chainWithParent(this);
    	
    	if ( !canExecuteInParallel && !getType().isDb() && !getType().isUserDb() ) {
    		// child command must be executed serially with the parent
    		command.overrideTypeForSerialExecution(type);
    	}
    	
    	isLast = false;
    	
    	CommandScheduler.INSTANCE.add(this, command);
    }
    
    protected void overrideTypeForSerialExecution(CommandType type) {
    	this.type = type;
    }
    
    /**
     * A timeout fails as a network error and leaves no server error stored.
     */
    protected CommandResult serverTimeOut() {
    	
    	serverError = null;
        
        return CommandResult.EFailedNetwork;
    }
    
    protected CommandResult serverError(final IMessengerError error) {
        serverError = error;
        
        return CommandResult.EFailed;
    }
    
    /**
     * Stores an error with code UNEXPECTED_ERROR and the given message, so getServerError is not
     * null after this failure.
     */
    protected CommandResult unexpectedError(final String msg) {
        L.e(this, msg);
        
        serverError = new IMessengerError() {
			
			@Override
			public int getCode() {
				return UNEXPECTED_ERROR;
			}
			
			@Override
			public String getMessage() {
				return msg;
			}
		};
        
        return CommandResult.EFailed;
    }
	
	public CommandType getType() {
		return type;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * Walks up the parent links, so every command in a chain returns the root's reference.
	 */
	public long getCmdReference() {
		return parentCommand == null ? cmdReference : parentCommand.getCmdReference();
	}
	public boolean isPersistent() {
		return isPersistent;
	}
	public IMessengerError getServerError() {
		return serverError;
	}
	public boolean isChained() {
		return parentCommand != null;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public boolean isLast() {
		return isLast;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Command command = (Command) o;

		if (uniqueId != null ? !uniqueId.equals(command.uniqueId) : command.uniqueId != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return uniqueId != null ? uniqueId.hashCode() : 0;
	}
}

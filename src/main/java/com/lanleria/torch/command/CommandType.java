package com.lanleria.torch.command;

/**
 * The USER_ types are mapped by Command.validateType to DB and NETWORK at construction and never
 * stored on a command.
 */
public enum CommandType {

    // 'General' command types
    DB,         // Standard command to perform command specific actions on the database
    NETWORK,    // Standard command to perform command specific actions over the network
    
    // 'User' command types
    USER_DB,    // User command that performs a database operation (read or write).
    		 	// Will automatically be mapped to CommandType.DB.
    USER_NETWORK,   //  User command that performs a request to the server.
    			 	// Will automatically be mapped to CommandType.NETWORK.
    
    // API specific command types
    API;        // Command that processes API messages/events etc. into m!Messenger's DB.
    

	public boolean isUserNetwork() { return (this == USER_NETWORK); }
	public boolean isUserDb() { return (this == USER_DB); }
	public boolean isDb() { return (this == DB); }
	public boolean isNetwork() { return (this == NETWORK); }
	public boolean isApi() { return (this == API); }
	
    
}

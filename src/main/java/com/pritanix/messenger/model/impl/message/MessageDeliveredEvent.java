/*
 * Event that stores a delivered message's id and recipient in the inherited attributes under two
 * fixed keys; the getters cast the stored values back to String.
 */
package com.pritanix.messenger.model.impl.message;

import com.pritanix.messenger.model.impl.event.Event;

public class MessageDeliveredEvent extends Event {

	/**
	 * These key names decide which attribute entries the accessors read and write, so a setter and
	 * its getter must use the same key.
	 */
	protected static String MESSAGE_ID 			= "messageId";
	protected static String MESSAGE_RECIPIENT 	= "messageRecipient";

	public String getMessageId() {
		return (String)attributes.get(MESSAGE_ID);
	}
	public void setMessageId(String messageId) {
		attributes.put(MESSAGE_ID, messageId);
	}
	
	public String getMessageRecipient() {
		return (String)attributes.get(MESSAGE_RECIPIENT);
	}
	public void setMessageRecipient(String messageRecipient) {
		attributes.put(MESSAGE_RECIPIENT, messageRecipient);
	}
	
	public String toString(){
		return "MessageDeliveredEvent [ messageRecipient=" + getMessageRecipient() + " messageId= " + getMessageId() +" ]";
	}
}

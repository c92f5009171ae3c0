/*
 * Immutable, serializable snapshot of a message to import, together with its state. create copies
 * the fields of a received API message. createControl builds a control entry that holds only the
 * sender, conversation, time and state.
 */
package com.lanleria.torch.command.api;

import com.lanleria.torch.api.event.ApiReceivedMessage;
import com.lanleria.torch.api.event.SerializableMedia;
import com.lanleria.torch.data.MessageState;

import java.io.Serializable;

public class ImportMessage implements Serializable {

	private static final long serialVersionUID = 3455813192883104127L;
	private final String from;
	private final String message;
	private final SerializableMedia media;
	private final String conversationId;
	private final String id;
	/**
	 * Milliseconds since the epoch, as returned by Date.getTime in create.
	 */
	private final long created;
	private final MessageState messageState;
	
	/**
	 * A null creation date on the message throws NullPointerException here.
	 */
	public static ImportMessage create(ApiReceivedMessage message, MessageState messageState) {
		return new ImportMessage(
				message.getFrom(), message.getMessage(), message.getMedia(), message.getConversationId(), 
				message.getId(), message.getCreated().getTime(), messageState);
	}
	
	public static ImportMessage createControl(String from, String conversationId, long created, MessageState messageState) {
		// Text, media and message id stay null for control entries, so code that reads those
		// getters must handle null.
		return new ImportMessage(from, null, null, conversationId, null, created, messageState);
	}
	
	private ImportMessage(String from, String message, SerializableMedia media, String conversationId, String id, long created, MessageState messageState) {
		this.from = from;
		this.message = message;
		this.media = media;
		this.conversationId = conversationId;
		this.id = id;
		this.created = created;
		this.messageState = messageState;
	}
	
	public MessageState getMessageState() {
		return messageState;
	}
	
	public long getCreated() {
		return created;
	}
	
	public String getId() {
		return id;
	}
	
	public String getConversationId() {
		return conversationId;
	}
	
	public SerializableMedia getMedia() {
		return media;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getFrom() {
		return from;
	}
	
	@Override
	public String toString() {
		return "ImportMessage{" +
				"from='" + from + '\'' +
				", message='" + message + '\'' +
				", media=" + media +
				", conversationId='" + conversationId + '\'' +
				", id='" + id + '\'' +
				", created=" + created +
				", messageState=" + messageState +
				'}';
	}
}

/*
 * Mutable IMessage implementation holding sender, receiver, recipients, conversation, delivery
 * status, body, media, creation time, control flag, index and blocked flag. It is built from a
 * ClientSendMessage (body and media only), copied from another IMessage, or given to, from and
 * body directly. Identity rests on id alone: equals and hashCode ignore every other field, so two
 * copies with the same id compare equal even if their status differs. Jackson omits empty fields
 * and reads and writes media as the concrete Media type.
 */
package com.pritanix.messenger.model.impl.message;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritanix.messenger.model.message.IMedia;
import com.pritanix.messenger.model.message.IMessage;
import com.pritanix.messenger.model.message.status.IMessageStatus;

import java.util.Date;

public class Message implements IMessage {

	String[] recipients;
	/**
	 * Blocked messages are the ones MessageUtils.doesMessageRequireInboxDelivery excludes from
	 * inbox delivery.
	 */
	boolean isBlockedMessage = false;
	String id;
	String from;
	String to;
	String conversationId;
	/**
	 * Kept as text; MessageUtils.isDelivered compares only its first character with the DELIVERED
	 * flag.
	 */
	String deliveryStatus;
	String message;
	Date created;
	IMedia media;
	boolean controlType;
	int messageIndex;

	public Message() {}

	/**
	 * Only body and media are taken; id, sender, receiver, recipients and conversation id stay
	 * null.
	 */
	public Message(ClientSendMessage message) {
		setMessage(message.getMessage());
		setMedia(message.getMedia());
	}

	/**
	 * Stores each source getter result as-is; recipients is not read from the source and stays
	 * null.
	 */
	public Message(IMessage message) {
		this.id = message.getId();
		this.from = message.getFrom();
		this.to = message.getTo();
		this.conversationId = message.getConversationId();
		this.deliveryStatus = message.getDeliveryStatus();
		this.message = message.getMessage();
		this.created = message.getCreated();
		this.media = message.getMedia();
		this.controlType = message.isControlType();
		this.messageIndex = message.getMessageIndex();
		this.isBlockedMessage = message.isBlockedMessage();
	}

	public Message(String to, String from, String message) {
		setTo(to);
		setFrom(from);
		setMessage(message);
	}

	@Override
	public void setTo(String to) {
		this.to = to;
	}

	@Override
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getTo() {
		return to;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Date getCreated() {
		return created;
	}

	@Override
	public void setCreated(Date created) {
		this.created = created;

	}

	@Override
	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public String getFrom() {
		return from;
	}

	@Override
	public void setConversationId(String convId) {
		this.conversationId = convId;
	}

	@Override
	public String getDeliveryStatus() {
		return deliveryStatus;
	}

	/**
	 * The null check keeps null as null; String.valueOf would otherwise turn it into the text
	 * "null".
	 */
	@Override
	public void setDeliveryStatus(String status) {
		this.deliveryStatus = status == null ? null : String.valueOf(status);
	}

	/**
	 * JsonIgnore keeps Jackson from treating this setter as a property; it stores the status flag
	 * converted with String.valueOf.
	 */
	@Override
	@JsonIgnore
	public void setDeliveryStatusFromStatus(IMessageStatus.STATUS status) {
		this.deliveryStatus = status == null ? null : String.valueOf(status.getFlag());
	}

	@Override
	public String getConversationId() {
		return conversationId;
	}

	@Override
	public void setMessage(String body) {
		this.message = body;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMedia(IMedia media) {
		this.media = media;
	}

	/**
	 * Media is declared as IMedia; these annotations make Jackson write and read it as Media and
	 * skip it when empty.
	 */
	@Override
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(as = Media.class)
	@JsonSerialize(as = Media.class)
	public IMedia getMedia() {
		return media;
	}

	@Override
	public boolean isControlType() {
		return controlType;
	}

	@Override
	public void setControlType(boolean controlType) {
		this.controlType = controlType;
	}

	@Override
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String[] getRecipients() {
		return recipients;
	}

	@Override
	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}

	@Override
	public int getMessageIndex() {
		return messageIndex;
	}

	@Override
	public void setMessageIndex(int messageIndex) {
		this.messageIndex = messageIndex;
	}

	@Override
	public boolean isBlockedMessage() {
		return isBlockedMessage;
	}

	@Override
	public void setBlockedMessage(boolean isBlockedMessage) {
		this.isBlockedMessage = isBlockedMessage;
	}

	/**
	 * Hashes only id, to match equals; with a null id the result is 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact-class check means a ControlMessage never equals a plain Message, even with the
		// same id.
		if (getClass() != obj.getClass())
			return false;
		Message other = (Message) obj;
		// Two messages that both have a null id count as equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {

		String debugMessage = this.getMessage();
		if (debugMessage != null && debugMessage.length() > 50) {
			debugMessage = debugMessage.substring(0, 50) + "...";
		}

		Object created = getCreated();

		// quickId relies on MessageUtils.getMessageIdTrailingDigits, which needs a non-null id to
		// be at least three characters long.
		return "Message [ quickId=" + MessageUtils.getMessageIdTrailingDigits(this) + " fromId=" + getFrom() + " to=" + getTo() + " conversationId="
				+ getConversationId() + " created=" + (created == null ? "<null>" : created) + " body=" + debugMessage + " id=" + getId() + "]";
	}
}

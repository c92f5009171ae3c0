/*
 * Flat, serializable view of a message as a client receives it. It is filled either through the
 * no-arg constructor and setters or copied in one step from an IMessage. The copy constructor
 * reads each field from the source and wraps any media in a new Media, so this object never holds
 * the source's IMedia instance directly. Jackson omits media when it is empty, and toString
 * shortens the body so log lines stay short.
 */
package com.pritanix.messenger.model.impl.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.pritanix.messenger.model.message.IMedia;
import com.pritanix.messenger.model.message.IMessage;

import java.util.Date;

public class ClientReceiveMessage {
	private String from;
	private String message;
	private Media media;
	private String conversationId;
	private String deliveryStatus;
	private boolean controlType;
	private String id;
	private Date created;

	public ClientReceiveMessage() {
	}

	/**
	 * The source must be non-null; every getter result except media is stored as returned.
	 */
	public ClientReceiveMessage(IMessage message) {
		this.from = message.getFrom();
		this.message = message.getMessage();
		IMedia media = message.getMedia();
		// Null media stays null instead of being wrapped, so the NON_EMPTY rule on getMedia drops
		// it from the JSON.
		this.media = media == null ? null : new Media(media);
		this.conversationId = message.getConversationId();
		this.deliveryStatus = message.getDeliveryStatus();
		this.controlType = message.isControlType();
		this.id = message.getId();
		this.created = message.getCreated();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Media getMedia() {
		return media;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getDeliveryStatus() {
		return deliveryStatus;
	}

	public void setDeliveryStatus(String deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	public boolean isControlType() {
		return controlType;
	}

	public void setControlType(boolean controlType) {
		this.controlType = controlType;
	}

	/**
	 * For a 120-character body this prints the first 50 characters plus "..."; a body of 50
	 * characters or fewer prints whole.
	 */
	public String toString() {
		String debugMessage = this.message;
		if (debugMessage != null && debugMessage.length() > 50) {
			debugMessage = debugMessage.substring(0, 50) + "...";
		}

		return "Message [ from=" + from + " body=" + debugMessage + "]";
	}

}

/*
 * Copies a received chat message into a serializable value with final fields, keeping only the
 * media type and id and clamping the creation time so it is never later than the moment of
 * copying.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;
import com.pritanix.messenger.model.impl.message.Media;

import java.io.Serializable;
import java.util.Date;

public class ApiReceivedMessage implements Serializable {

	private static final long serialVersionUID = 3954241846325316491L;
	
	private final String from;
	private final String message;
	private final SerializableMedia media;
	private final String conversationId;
	private final String deliveryStatus;
	private final boolean controlType;
	private final String id;
	private final Date created;
	
	public ApiReceivedMessage(ClientReceiveMessage clientReceiveMessage) {
		this.from = clientReceiveMessage.getFrom();
		this.message = clientReceiveMessage.getMessage();
		Media mediaToCopy = clientReceiveMessage.getMedia();
		// Only the mime type and media id are carried over, with a null local file name; a message
		// without media keeps media null.
		this.media = (mediaToCopy != null ? new SerializableMedia(mediaToCopy.getMimeType(), mediaToCopy.getMediaId(), null) : null);
		this.conversationId = clientReceiveMessage.getConversationId();
		this.deliveryStatus = clientReceiveMessage.getDeliveryStatus();
		this.controlType = clientReceiveMessage.isControlType();
		this.id = clientReceiveMessage.getId();
		Date now = new Date();
		// A creation time later than the device clock is replaced by the current time: a source
		// time 1000 ms ahead of now is stored as now, and earlier times are kept as they are. The
		// source's getCreated must not return null.
		this.created = new Date(Math.min(now.getTime(), clientReceiveMessage.getCreated().getTime()));
	}

	public String getFrom() {
		return from;
	}
	public String getMessage() {
		return message;
	}
	public SerializableMedia getMedia() {
		return media;
	}
	public String getConversationId() {
		return conversationId;
	}
	public String getDeliveryStatus() {
		return deliveryStatus;
	}
	public boolean isControlType() {
		return controlType;
	}
	public String getId() {
		return id;
	}
	public Date getCreated() {
		return created;
	}

	/**
	 * The text includes the sender and the message body, so logging this object writes message
	 * content.
	 */
	@Override
	public String toString() {
		return "ApiReceivedMessage{" +
				"from='" + from + '\'' +
				", message='" + message + '\'' +
				", media=" + media +
				", conversationId='" + conversationId + '\'' +
				", deliveryStatus='" + deliveryStatus + '\'' +
				", controlType=" + controlType +
				", id='" + id + '\'' +
				", created=" + created +
				'}';
	}
}

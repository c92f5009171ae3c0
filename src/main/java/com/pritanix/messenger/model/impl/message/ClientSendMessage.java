/*
 * Outgoing message as a client composes it: recipient ids, a body, optional media and a
 * conversation id. Both convenience constructors pass through setRecipients and setMessage, and a
 * single recipient is wrapped in a one-element array. Jackson sees the body under the property
 * name message, because that is how its getter and setter are named. toString shows only the first
 * recipient.
 */
package com.pritanix.messenger.model.impl.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class ClientSendMessage {
	private String[] recipients;
	private String body;
	private Media media;
	private String conversationId;

	public ClientSendMessage() {
	}

	public ClientSendMessage(String message) {
		// Chains to the two-argument constructor with a null recipient, so recipients stays null.
		this(null, message);
	}

	public ClientSendMessage(String to, String message) {
		// A null recipient skips the array, so recipients stays null instead of holding a null
		// entry.
		if (to != null) {
			setRecipients(new String[] { to });
		}
		setMessage(message);
	}

	public void setRecipients(String[] recipients) {
		this.recipients = recipients;

	}

	public String[] getRecipients() {
		return recipients;
	}

	public void setMessage(String body) {
		this.body = body;

	}

	public String getMessage() {
		return body;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(as = Media.class)
	public Media getMedia() {
		return media;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String toString() {
		String debugMessage = this.body;
		if (debugMessage != null && debugMessage.length() > 50) {
			debugMessage = debugMessage.substring(0, 50) + "...";
		}

		// With null or empty recipients the printed name is the literal text "null".
		String recipientName = "null";
		if (this.recipients != null && this.recipients.length != 0) {
			recipientName = this.recipients[0];
		}

		// The "..." suffix appears only for three or more recipients; with exactly two, only the
		// first is shown, without a marker.
		if (recipients != null && recipients.length > 2) {
			recipientName += "...";
		}

		return "Message [ to=" + recipientName + " body=" + debugMessage + "]";
	}
}

/*
 * Holder that pairs a Conversation with its latest message, held as a ClientReceiveMessage, and
 * two unread counts, one for ordinary messages and one for control messages. All fields are plain
 * properties with no checks. Both counts are zero until they are set.
 */
package com.pritanix.messenger.model.impl.message;

public class ConversationDetails {

	Conversation conversation;
	ClientReceiveMessage lastMessage;
	int unreadMessageCount;
	int unreadControlMessageCount;

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public int getUnreadControlMessageCount() {
		return unreadControlMessageCount;
	}

	public void setUnreadControlMessageCount(int unreadControlMessageCount) {
		this.unreadControlMessageCount = unreadControlMessageCount;
	}

	public Conversation getConversation() {
		return conversation;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public ClientReceiveMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(ClientReceiveMessage lastMessage) {
		this.lastMessage = lastMessage;
	}
}

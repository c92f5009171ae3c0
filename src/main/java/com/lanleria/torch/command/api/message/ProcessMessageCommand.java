/*
 * Stores an incoming message and starts its follow-up work. The constructor picks the conversation
 * ID: the message's own ID, or else the one-to-one ID derived from the sender, or null when both
 * are missing. execute chains ProcessConversationCommand, which imports unknown senders or
 * conversations, and then handles the message itself. It makes sure a conversation row exists and
 * saves the message. It then either chains a media download or, for a conversation that is already
 * imported, buffers a notification and tells the UI.
 */
package com.lanleria.torch.command.api.message;

import com.lanleria.torch.api.event.ApiReceivedMessage;
import com.lanleria.torch.command.ApiMessageCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.media.DownloadMediaCommandApi;
import com.lanleria.torch.command.app.notification.NotificationCommand;
import com.lanleria.torch.command.app.notification.NotificationCommandBuffer;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;

public class ProcessMessageCommand extends ApiMessageCommand {

	private static final long serialVersionUID = -8175278645769814563L;
	
	private static final ConversationManager conversationManager = ConversationManager.INSTANCE;
	private static final MessageManager messageManager = MessageManager.INSTANCE;
	
	private final String conversationId;
	
	public ProcessMessageCommand(ApiReceivedMessage message) {
		super(message, CommandType.NETWORK);
		// For example, a message with no conversation ID sent by user X is filed under the
		// one-to-one conversation ID for X.
		if (message.getConversationId() == null) {
			this.conversationId = (message.getFrom() == null ? null : 
					ConversationUtils.getOneToOneConversationId(message.getFrom()));
		} else {
			this.conversationId = message.getConversationId();
		}
	}

	@Override
	public CommandResult execute() {
		CommandResult ret = null;
		
		// Null only when the message had neither a conversation ID nor a sender.
		if (this.conversationId == null) {
			ret = unexpectedError("Conversation ID was null for " + message);
		} else {
			// The conversation check is chained first, then the message is saved within this
			// command.
			this.chain(new ProcessConversationCommand(message, conversationId));
			
			this.handleMessage();
			
			ret = CommandResult.ESuccess;
		}
		
		return ret;
	}
	
	private void handleMessage() {
		L.d(this, "Handling message: " + message);
		
		DbConversation conversation;
		// One-to-one conversations are created outright; others get a temporary placeholder until
		// ProcessConversationCommand imports them.
		if (ConversationUtils.isOneToOneConversation(conversationId)) {
			conversation = conversationManager
					.getOrCreateOneToOneConversation(conversationId);
		} else {
			conversation = conversationManager
					.getDbConversationOrCreateTemp(conversationId);
		}
		
		// If we have got a non-temporary conversation then we are confident
		// it exists already
		boolean conversationImported = (conversation != null &&
				!conversation.isTemporary());

		// The save is keyed by the server message ID and uses the creation time in milliseconds.
		DbMessage dbMessage = messageManager.saveMessageReceived(message.getId(),
				message.getMedia(), message.getFrom(), message.getMessage(),
				conversationId, message.getCreated().getTime());

		// Messages with a media ID get a download instead of a notification at this point.
		if ((message.getMedia() != null) && (message.getMedia().getMediaId() != null)) {
			// The download needs the local row ID to attach the media to the saved message.
			if (dbMessage.getLocalId() != null) {
				this.chain(new DownloadMediaCommandApi(message.getConversationId(),
						dbMessage.getLocalId(), message.getMedia().getMediaId()));
			} else {
				L.e(this, "Message wasn't saved properly, could not download media for " + message);
			}
		} else if (conversationImported) {
			// If we aren't downloading media then we can create a notification.
			NotificationCommandBuffer.INSTANCE
					.buffer(new NotificationCommand(conversationId));
			
			// Also notify the UI that the conversation was updated
			conversationManager.notifyConversationUpdated(getReferenceBundle(), 
					conversationManager.getConversation(conversation));
		}
	}

	@Override
	public void handleFailure() {
		L.logCommandFailure(this);
	}
	
}

/*
 * For the conversation of a received message, works out whether the sender or the conversation is
 * unknown locally and chains the matching import. A one-to-one ID is turned into a contact ID, and
 * that friend is fetched or created. A ghost status chains ImportUnknownContactCommandApi with
 * notification on. Any other ID is looked up or given a temporary placeholder, and a temporary
 * conversation chains ImportConversationCommandApi. At most one import is chained, and the command
 * succeeds whether or not one was.
 */
package com.lanleria.torch.command.api.message;

import com.lanleria.torch.api.event.ApiReceivedMessage;
import com.lanleria.torch.command.ApiMessageCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.conversation.ImportConversationCommandApi;
import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;

public class ProcessConversationCommand extends ApiMessageCommand {

	private static final long serialVersionUID = -5292160042177092852L;

	private static final ConversationManager conversationManager = ConversationManager.INSTANCE;
	
	private final String conversationId;
	
	public ProcessConversationCommand(ApiReceivedMessage message, String conversationId) {
		super(message, CommandType.NETWORK);
		this.conversationId = conversationId;
	}

	@Override
	public CommandResult execute() {
		CommandResult ret = null;
		
		if (conversationId == null) {
			ret = unexpectedError("Conversation ID was null for " + message);
		} else {
			String contactId;
			boolean uknownContact = false;
			boolean placeholderConversation = false;
			
			if (ConversationUtils.isOneToOneConversation(conversationId)) {
				contactId = ConversationUtils.getFriendIdFromOneToOneConvId(conversationId);
				if (contactId == null) {
					return unexpectedError("Contact ID was null for " + message);
				}
				DbFriend friend = FriendManager.INSTANCE.getOrCreateFriend(contactId, true);
				// EGhost marks a sender the app does not know yet; any other status needs no
				// import.
				if (friend.getFriendStatus() == FriendStatus.EGhost) {
					uknownContact = true;
				} else {
					uknownContact = false;
				}
			} else {
				// Non-one-to-one IDs get a temporary row when none exists, and isTemporary then
				// signals that the conversation must be imported.
				DbConversation conversation = conversationManager.getDbConversationOrCreateTemp(conversationId);
				if (conversation == null) {
					return unexpectedError("Conversation was null when a placeholder was expected");
				}
				placeholderConversation = conversation.isTemporary();
			}
			
			if (uknownContact) {
				// Derived again because the compiler cannot prove that contactId was assigned on
				// this path; uknownContact is only true after the one-to-one branch.
				contactId = ConversationUtils.getFriendIdFromOneToOneConvId(conversationId);
				L.d(this, "Received message from ghost user, importing user " + contactId);
				chain(new ImportUnknownContactCommandApi(contactId, true));
			} else if (placeholderConversation) {
				L.d(this, "Unknown conversation, importing it");
				// Passes the message and its creation time in milliseconds to the import.
				chain(new ImportConversationCommandApi(conversationId, null, 
						message, message.getCreated().getTime(), true));
			}
			ret = CommandResult.ESuccess;
		}
		
		return ret;
	}

	@Override
	public void handleFailure() {
		L.logCommandFailure(this);
	}
	
}

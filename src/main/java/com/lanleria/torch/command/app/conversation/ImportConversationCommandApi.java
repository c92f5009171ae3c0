/*
 * Imports a conversation from the server into the local database. execute first fetches the
 * conversation to learn its recipient ids, then fetches those users. Only when both calls succeed
 * does addConversation store the friends, the conversation and its control messages. For either
 * request, an exception or a null response yields a server time-out, and an API error yields a
 * server error. Control messages are stamped one millisecond before the given first-message time.
 */
package com.lanleria.torch.command.app.conversation;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.api.event.ApiReceivedMessage;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.notification.NotificationCommand;
import com.lanleria.torch.command.app.notification.NotificationCommandBuffer;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.conversation.GetConversationRequest;
import com.pritanix.messenger.model.impl.conversation.GetConversationResponse;
import com.pritanix.messenger.model.impl.user.GetUsersRequest;
import com.pritanix.messenger.model.impl.user.GetUsersResponse;
import com.pritanix.messenger.model.user.IClientUser;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ImportConversationCommandApi extends Command {
	private static final long serialVersionUID = 3938461397493849449L;
	private static final ConversationManager conversationManager = ConversationManager.INSTANCE;
	private static final MessageManager messageManager = MessageManager.INSTANCE;
	private static final FriendManager friendManager = FriendManager.INSTANCE;

	private String mConversationId;
	private String mParentConversationId;
	private final ApiReceivedMessage message;
    private final boolean showNotification;
    private long controlMessageTime;
	public ImportConversationCommandApi(String conversationIdToImport, String parentConversationId, ApiReceivedMessage message, long firstMsgTime, boolean showNotification) {
		super(CommandType.NETWORK);
		mConversationId = conversationIdToImport;
		mParentConversationId = parentConversationId;
		this.message = message;
		// Example: a first message at 1000 gives the control messages time 999, so they sort just
		// before it.
		this.controlMessageTime = firstMsgTime - 1;
        this.showNotification = showNotification;
	}

	@Override
	public CommandResult execute() {
		// Checked before updateRetryCount is called, so a missing id returns an unexpected error
		// straight away.
		if (mConversationId == null) {
			return unexpectedError("Conversation ID was null for message "
					+ message);
		}
		CommandResult ret = updateRetryCount();

		if (ret.isRetry()) {
			L.d(this, "Importing conversation " + mConversationId);
			GetConversationResponse conversationResponse;
			try {
				conversationResponse = importConversation();
			} catch (IOException e) {
				L.e(this, e, e.getMessage());
				ret = serverTimeOut();
				return ret;
			}
			if (conversationResponse == null) {
				ret = serverTimeOut();
			} else if (conversationResponse.hasErrors()) {
				ret = serverError(conversationResponse.getError());
			} else {
				// Recipient ids come from the nested conversation object; the same list is used
				// both to fetch the users and to link friends to the local conversation.
				List<String> recipients = Arrays
						.asList(conversationResponse.getConversation()
								.getConversation().getRecipients());
				GetUsersResponse usersResponse;
				try {
					usersResponse = getUsers(recipients);
				} catch (IOException e) {
					L.e(this, e, e.getMessage());
					ret = serverTimeOut();
					return ret;
				}

				if (usersResponse == null) {
					ret = serverTimeOut();
				} else if (usersResponse.hasErrors()) {
					ret = serverError(usersResponse.getError());
				} else {
					addConversation(mConversationId, recipients, usersResponse);
					ret = CommandResult.ESuccess;
				}
			}
		}
		return ret;
	}

	private void addConversation(String convId, List<String> friendIds, GetUsersResponse usersResponse) {
		// Server users are turned into contacts; if none result, nothing is saved and only an
		// error is logged.
		List<Contact> contacts = friendManager.importContacts(usersResponse.getUsers());
		IClientUser me = (IClientUser)Preference.User.get();
		if (contacts.size() > 0) {
			// The name is derived from every imported contact, whereas the joined messages below
			// skip the current user.
			String convName = ConversationUtils.getConversationName(contacts);
			DbConversation conversationToSave = conversationManager.createConversationObject(convId, convName, null);
			DbConversation savedConversation = conversationManager.createOrUpdateConversation(conversationToSave, friendIds);
			// A conversation without a parent gets a created message and a created notification.
			// One with a parent is announced as migrated from that parent instead, with no created
			// message.
			if (mParentConversationId == null) {
				messageManager.createAndSaveControlMessage(getReferenceBundle(),
						savedConversation, MessageState.ECntrlConversationCreated,
						controlMessageTime, (DbFriend) null);
				conversationManager.notifyConversationsCreated(getReferenceBundle(), mConversationId);

			} else {
				conversationManager.notifyConversationsMigrated(getReferenceBundle(), mParentConversationId, mConversationId);
			}
				
			// Every contact whose id differs from the current user's gets a friend-joined message,
			// all carrying the same shifted time.
			for (Contact contact : contacts) {
				if (!contact.getId().equals(me.getId())) {
					DbFriend dbFriend = FriendManager.INSTANCE.getOrCreateFriend(contact.getId(), true);
					messageManager.createAndSaveControlMessage(getReferenceBundle(),
							savedConversation, MessageState.ECntrlFriendJoined, controlMessageTime, dbFriend);
				}
			}
            // The notification is buffered rather than issued directly, and only when the caller
            // asked for one.
            if(showNotification){
                NotificationCommandBuffer.INSTANCE.buffer(new NotificationCommand(savedConversation.getId()));
            }
			L.d(this, " Import conversation successful with Id: " + mConversationId);
			// A final update event carries the conversation re-read by id, after all control
			// messages have been saved.
			conversationManager.notifyConversationUpdated(getReferenceBundle(),
					conversationManager.getConversation(mConversationId));
		} else {
			L.e(this, "Could not save conversation, recipients were empty");
		}
	}

	private GetUsersResponse getUsers(List<String> userIds) throws IOException {
		GetUsersRequest request = new GetUsersRequest();
		request.setUserIds(userIds);

		return MyriadApi.INSTANCE.apiRequest(Endpoint.GET_USERS_URL, request,
				GetUsersResponse.class);
	}

	private GetConversationResponse importConversation() throws IOException {
		GetConversationRequest request = new GetConversationRequest();

		request.setConversationId(mConversationId);

		return MyriadApi.INSTANCE.apiRequest(
				Endpoint.IMPORT_CONVERSATION, request,
				GetConversationResponse.class);
	}

	@Override
	public void handleFailure() {
		L.logCommandFailure(this);
	}
}

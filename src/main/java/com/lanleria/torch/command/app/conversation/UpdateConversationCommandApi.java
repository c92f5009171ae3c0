/*
 * Adds contacts to an existing conversation, going two different ways by conversation type. If the
 * conversation cannot be built or is one to one, it chains CreateOrMigrateConversationCommandApi
 * with a name derived from the contacts and reports success at once. Otherwise it sends the
 * contact ids to the server and, on a clean response, writes friend joined control messages,
 * stores the enlarged participant list and fires a conversation updated and a participants updated
 * notification. Failed requests become serverTimeOut or serverError, and updateRetryCount decides
 * on each run whether another attempt is made.
 */
package com.lanleria.torch.command.app.conversation;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.conversation.AddUsersToConversationRequest;
import com.pritanix.messenger.model.impl.conversation.AddUsersToConversationResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdateConversationCommandApi extends UserTriggeredCommand {

	private static final long serialVersionUID = -3712004050108103609L;

	private static final ConversationManager conversationManager = ConversationManager.INSTANCE;

	private final MessageManager messageManager = MessageManager.INSTANCE;

	private final String conversationId;
	private final List<Contact> contactsToAdd;

	public UpdateConversationCommandApi(UserTriggeredEventObserver eventObserver, String conversationId,
			List<Contact> contactsToAdd) {
		super(eventObserver, CommandType.NETWORK);
		this.conversationId = conversationId;
		this.contactsToAdd = contactsToAdd;
	}

	@Override
	public CommandResult execute() {
		CommandResult ret;
		// When this result is not a retry it is returned as is and nothing else happens.
		ret = updateRetryCount();
		if (ret.isRetry()) {

			// get db conversation object
			DbConversation dbConversation = conversationManager.getDbConversation(conversationId);

			// get conversation object
			Conversation conversation = conversationManager.getConversation(dbConversation);

			AddUsersToConversationResponse response;

			// A null conversation is handled like a one to one one; the null check comes first so
			// getType is never called on null.
			if (conversation == null || conversation.getType().isOneToOne()) {

				// one to one conversations have to be migrated to many to many
				// conversations

				L.d(this, "Migrating one to one chat " + conversationId);

				chain(new CreateOrMigrateConversationCommandApi(getObserverReference()
						.get(), conversationId, contactsToAdd, ConversationUtils.getConversationName(contactsToAdd),
						null));
				// Success here only means the migration command was chained, not that the server
				// has accepted anything yet.
				ret = CommandResult.ESuccess;
			}

			else {

				// group chat

				L.d(this, "Adding friends to existing group chat " + conversationId);

				try {
					response = addNewContactsToExistingOneToManyConversation();
				} catch (IOException e) {

					L.e(this, e, e.getMessage());

					// Returns at once, so no control messages or database changes follow a failed
					// request.
					return serverTimeOut();
				}

				// no response from the server
				if (response == null) {

					ret = serverTimeOut();

				} else if (response.hasErrors()) {

					ret = serverError(response.getError());

				} else {

					L.d(this, contactsToAdd.size() + " friend(s) successfully remotely added to conversation "
							+ conversationId);

					// add control messages for the friends successfully added to this conversation
					List<Contact> participants = ConversationManager.INSTANCE.getConversationParticipants(dbConversation);

					for (Contact contact : contactsToAdd) {

						// The participant list is read before the database update below, so it
						// holds the members from before this addition; the check relies on Contact
						// equality.
						if (!participants.contains(contact)) {
							messageManager.createAndSaveControlMessage(getReferenceBundle(), dbConversation,
									MessageState.ECntrlFriendJoined, new Date().getTime(), contact);
						}

					}

					// update conversation in db

					List<Contact> oldList = conversation.getParticipants();
					// The new id list is the old participants followed by the added contacts with
					// no duplicate removal; old [a, b] plus added [b, c] gives [a, b, b, c].
					List<String> newListIds = new ArrayList<String>(oldList.size() + contactsToAdd.size());
					for (Contact contact : oldList) {
						newListIds.add(contact.getId());
					}

					for (Contact contact : contactsToAdd) {
						newListIds.add(contact.getId());
					}

					// The database is updated before both notifications fire, so listeners that
					// reload the conversation find the new participants.
					conversationManager.createOrUpdateConversation(dbConversation, newListIds);

					// send conversation updated event to update UI
					conversationManager.notifyConversationUpdated(getReferenceBundle(), conversation);

					// This will make participants adapter to update list of participants
					conversationManager.notifyConversationParticipantsUpdated(getReferenceBundle(), conversationId);

					ret = CommandResult.ESuccess;
				}

			}

		}

		return ret;
	}

	/**
	 * Sends one request whose recipients are the ids of contactsToAdd in list order; an empty list
	 * gives an empty recipient array.
	 */
	private AddUsersToConversationResponse addNewContactsToExistingOneToManyConversation() throws IOException {

		AddUsersToConversationRequest request = new AddUsersToConversationRequest();

		String[] recipients = new String[contactsToAdd.size()];
		for (int x = 0; x < contactsToAdd.size(); x++) {
			recipients[x] = contactsToAdd.get(x).getId();
		}
		request.setRecipients(recipients);

		request.setConversationId(conversationId);

		return MyriadApi.INSTANCE.apiRequest(Endpoint.ADD_USERS_TO_CONVERSATION, request, AddUsersToConversationResponse.class);
	}
}

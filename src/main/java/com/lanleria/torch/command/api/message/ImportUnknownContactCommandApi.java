/*
 * Fetches one user from the server by ID, imports it as a contact, chains a refresh of recommended
 * contacts and, if asked, buffers a notification for the one-to-one conversation with that user.
 * The server call runs only while updateRetryCount reports a retry. A null response or an
 * IOException maps to serverTimeOut, and an error response maps to serverError. The notification
 * step checks that the conversation is usable and returns unexpectedError if it is not, even
 * though the contact has already been imported by then.
 */
package com.lanleria.torch.command.api.message;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.notification.NotificationCommand;
import com.lanleria.torch.command.app.notification.NotificationCommandBuffer;
import com.lanleria.torch.command.app.recommended.UpdateRecommendedContactsCommandApi;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.UserUtils;
import com.pritanix.messenger.model.impl.user.GetUserResponse;
import com.pritanix.messenger.model.user.IClientUser;

import java.io.IOException;
import java.util.Arrays;

public class ImportUnknownContactCommandApi extends Command {

	private static final FriendManager friendManager = FriendManager.INSTANCE;
	private static final ConversationManager conversationManager = ConversationManager.INSTANCE;
		
	private final String contactId;
	private final boolean showNotification;
	
	public ImportUnknownContactCommandApi(String contactId, boolean showNotification) {
		super(CommandType.NETWORK);
		this.contactId = contactId;
		this.showNotification = showNotification;
	}

	@Override
	public CommandResult execute() {
		CommandResult ret = null;
		// A missing ID fails at once, before the retry counter is touched.
		if (this.contactId == null) {
			ret = unexpectedError("Contact ID was null");
		} else {
			ret = updateRetryCount();
			// When no retry is allowed, the result from updateRetryCount is returned unchanged.
			if (ret.isRetry()) {
				// call get user api with user id and create friend
				GetUserResponse response;
				try {
					response = UserUtils.getApiUser(this.contactId);
					if (response == null) {
						ret = serverTimeOut();
					} else if (response.hasErrors()) {
						ret = serverError(response.getError());
					} else {
						// importContacts takes a list, so the single user is wrapped in a
						// one-element list.
						friendManager.importContacts(Arrays.<IClientUser>asList(response.getUser()));
						// Chained only after the import, so the refresh can see the new contact.
						chain(new UpdateRecommendedContactsCommandApi());
						if (this.showNotification) {
							String conversationId = ConversationUtils.getOneToOneConversationId(this.contactId);
							if (ConversationUtils.isOneToOneConversation(conversationId)) {
								DbConversation dbConversation = conversationManager.getDbConversation(conversationId);
								if (dbConversation == null) {
									ret = unexpectedError("Was not expecting a null 121 conversation");
									// Returning here skips the notification and success, but the
									// import and the chained refresh have already happened.
									return ret;
								}
								if (dbConversation.isTemporary()) {
									ret = unexpectedError("Was not expecting to show a notification for temporary conversation");
									return ret;
								}
							} else {
								// Gets the existing conversation or creates it, so the
								// notification has a conversation to point at.
								DbConversation dbConversation = conversationManager.getOrCreateOneToOneConversation(conversationId);
								if (dbConversation == null) {
									ret = unexpectedError("DB 121 conversation was null even after successful friend import");
									return ret;
								}
							}
							NotificationCommandBuffer.INSTANCE
									.buffer(new NotificationCommand(conversationId));
						}
						ret = CommandResult.ESuccess;
					}
				} catch (IOException e) {
					// A network failure is treated the same way as getting no response.
					ret = serverTimeOut();
				}
			}
		}
		return ret;
	}

	@Override
	public void handleFailure() {
		L.logCommandFailure(this);
	}
	
}

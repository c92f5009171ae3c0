/*
 * Messenger response that holds a single Conversation in a package-private field, with no
 * accessors of its own.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.impl.message.Conversation;
import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class RemoveUsersFromConversationResponse extends MessengerResponse
{
    Conversation conversation;
}

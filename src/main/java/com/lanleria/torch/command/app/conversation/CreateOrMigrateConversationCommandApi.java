/*
 * Creates a conversation on the server for a set of contacts and mirrors it in the local database.
 * With no parent id, the conversation is new. A created control message and one friend-joined
 * message per recipient are saved, and listeners are notified. With a parent id, the server is
 * asked to create the conversation under that parent, and
 * MigrateOneToOneToGroupConversationCommand is chained with the saved conversation. The recipient
 * ids and group name are fixed in the constructor and reused on every retry.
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
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.conversation.CreateConversationRequest;
import com.pritanix.messenger.model.impl.conversation.CreateConversationResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Creates new conversation by communicating with API and locally DB
 */
class CreateOrMigrateConversationCommandApi extends UserTriggeredCommand {
    private static final long serialVersionUID = -8087623292371788224L;
    protected final String picUrl;

    protected static final ConversationManager conversationManager = ConversationManager.INSTANCE;

    protected String mParentConvId;
    /**
     * Recipient ids sent to the server and linked to the local conversation; built once in the
     * constructor.
     */
    protected List<String> mContactIds;
    protected String mGroupName;

    public CreateOrMigrateConversationCommandApi(UserTriggeredEventObserver observer, String parentConvId,
                                                 List<Contact> contacts, String groupName, String picUrl) {
        super(observer, CommandType.NETWORK);
        this.picUrl = picUrl;

        mParentConvId = parentConvId;
        // Initial capacity is the contact count; the list grows by one more entry when the parent
        // is one-to-one.
        mContactIds = new ArrayList<>(contacts.size());

        for (Contact contact : contacts) {
            mContactIds.add(contact.getId());
        }
        // Add the originator of the parent conversation on to the contact list for migration.
        if (parentConvId != null && ConversationUtils.isOneToOneConversation(parentConvId)) {
            // Example: migrating a one-to-one chat with friend F into a group with contacts A and
            // B sends recipients [A, B, F].
            String friendId = ConversationUtils.getFriendIdFromOneToOneConvId(mParentConvId);
            mContactIds.add(friendId);
        }

        mGroupName = groupName;
        // A missing name is derived from the contacts passed in, which do not include the friend
        // added from a one-to-one parent.
        if (mGroupName == null) {
            mGroupName = ConversationUtils.getConversationName(contacts);
        }
    }

    @Override
    public CommandResult execute() {
        CommandResult ret = updateRetryCount();

        if (ret.isRetry()) {
            L.d(this, " getOrCreateOneToOneConversation: " + mContactIds.size());
            CreateConversationResponse result;
            try {
                // The list is copied to an array for the request; an IOException here is treated
                // as a server time-out, like a null response.
                result = createConversation(mParentConvId, mContactIds.toArray(new String[mContactIds.size()]));
            } catch (IOException e) {
                L.e(this, e, e.getMessage());
                ret = serverTimeOut();
                return ret;
            }
            if (result == null) {
                ret = serverTimeOut();
            } else if (result.hasErrors()) {
                ret = serverError(result.getError());
            } else if (result.getConversation() == null) {
                ret = unexpectedError("Conversation came back null");
            } else {
                String createdConversationId = result.getConversation().getId();
                L.d(this, "Remotely created conversation successful with Id: " + createdConversationId);

                // The local conversation takes the id the server assigned and the group name fixed
                // in the constructor.
                DbConversation conversationToSave = conversationManager
                        .createConversationObject(createdConversationId, mGroupName, null);

                DbConversation savedConversation = conversationManager.createOrUpdateConversation(
                        conversationToSave, mContactIds);

                L.d(this, "DB creation of conversation successful with Id: " + createdConversationId);

                if (mParentConvId == null) {
                    MessageManager.INSTANCE.createAndSaveControlMessage(getReferenceBundle(),
                            savedConversation,
                            MessageState.ECntrlConversationCreated, new Date().getTime(), (DbFriend) null);

                    // Each recipient is fetched or created as a friend before its joined message
                    // is saved, and every control message gets the current time.
                    for (String friendId : mContactIds) {
                        MessageManager.INSTANCE.createAndSaveControlMessage(getReferenceBundle(),
                                savedConversation,
                                MessageState.ECntrlFriendJoined, new Date().getTime(),
                                FriendManager.INSTANCE.getOrCreateFriend(friendId, true));
                    }
                    conversationManager.notifyConversationsCreated(getReferenceBundle(), createdConversationId);
                } else {
                    // No control messages are written here for a migration; the chained command
                    // receives the recipient ids, the parent id and the saved conversation.
                    chain(new MigrateOneToOneToGroupConversationCommand(getObserverReference().get(), mContactIds,
                            mParentConvId, savedConversation));
                }
                ret = CommandResult.ESuccess;
            }
        }
        return ret;
    }

    protected CreateConversationResponse createConversation(String parentConvId, String[] recipients) throws IOException {
        CreateConversationRequest request = new CreateConversationRequest();

        request.setRecipients(recipients);

        // The parent id is set only when present, so a plain create sends the recipients alone.
        if (parentConvId != null) {
            request.setParentConversationId(parentConvId);
        }

        return MyriadApi.INSTANCE.apiRequest(Endpoint.CREATE_CONVERSATION, request,
                CreateConversationResponse.class);
    }

}

/*
 * Runs against the local database after a group conversation has been created from a one to one
 * conversation. It copies the newest messages of the parent conversation into the created one,
 * adds a friend joined control message for each given contact id that was not a participant of the
 * parent, and then notifies that the parent migrated to the new id. Both conversations are loaded
 * again from ConversationManager by id when execute runs, so they must already be stored. History
 * is copied before the control messages are written.
 */
package com.lanleria.torch.command.app.conversation;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.manager.MessageManager;
import com.solsavia.chat.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This will be executed locally
 */
class MigrateOneToOneToGroupConversationCommand extends UserTriggeredCommand {

    private static final long serialVersionUID = -4784295601460805775L;

    /**
     * The upper bound of copied messages comes from an integer resource and is read once when the
     * class is initialized, so TorchApplication.instance must be set by then.
     */
    private static final int NUMBER_OF_MESSAGES_TO_MIGRATE = TorchApplication.instance.getResources()
            .getInteger(R.integer.max_number_of_migrated_messages_per_conversation);
    private static final ConversationManager conversationManager = ConversationManager.INSTANCE;
    private static final MessageManager messageManager = MessageManager.INSTANCE;

    private final List<String> mContactIds;
    private final String mParentConvId;
    /**
     * Only the id of the created conversation is kept; execute and migrateHistory load or use it
     * by this id.
     */
    private final String createdConversationId;

    protected MigrateOneToOneToGroupConversationCommand(UserTriggeredEventObserver eventObserver, List<String> contactIds,
                                                        String parentConvId, DbConversation createdConversation) {
        super(eventObserver, CommandType.DB);
        mContactIds = contactIds;
        mParentConvId = parentConvId;
        // The created conversation must not be null, as its id is read here.
        createdConversationId = createdConversation.getId();
    }

    @Override
    public CommandResult execute() {

        DbConversation parentConversation = conversationManager.getDbConversation(mParentConvId);

        DbConversation createdConversation = conversationManager.getDbConversation(createdConversationId);

        // copy latest messages
        migrateHistory();

        // add a control message for every friend who was not a participant of the previous conversation
        List<Contact> previousParticipants = conversationManager.getConversationParticipants(parentConversation);
        // Ids are collected so the check below compares plain ids rather than Contact objects.
        List<String> previousParticipantIds = new ArrayList<String>(previousParticipants.size());
        for (Contact previousParticipant : previousParticipants) {
            previousParticipantIds.add(previousParticipant.getId());
        }

        for (String friendId : mContactIds) {
            // Ids already present in the parent get no control message; an id listed twice in
            // mContactIds that was not a participant gets one message per occurrence.
            if (!previousParticipantIds.contains(friendId)) {

                // Each control message is stamped with the current time and tied to a friend
                // record that is fetched or created for the id.
                messageManager.createAndSaveControlMessage(getReferenceBundle(), createdConversation,
                        MessageState.ECntrlFriendJoined, new Date().getTime(),
                        FriendManager.INSTANCE.getOrCreateFriend(friendId, true));

            }
        }

        conversationManager.notifyConversationsMigrated(getReferenceBundle(), mParentConvId,
                createdConversation.getId());

        return CommandResult.ESuccess;
    }

    private void migrateHistory() {

        // copy over messages (up to a predefined amount per conversation)

        int numberOfMessagesYesterday = messageManager.getNumberOfMessagesForTheLast24Hours(mParentConvId);

        // Example with a resource value of 50: no messages in the last 24 hours gives a limit of
        // 50, 12 messages gives 12, and 80 messages gives 50, so recent activity narrows the copy
        // to that recent count.
        int limit;
        if (numberOfMessagesYesterday == 0) {
            limit = NUMBER_OF_MESSAGES_TO_MIGRATE;
        } else {
            limit = Math.min(NUMBER_OF_MESSAGES_TO_MIGRATE, numberOfMessagesYesterday);
        }

        // get the latest DbMessages for the old conversation
        List<DbMessage> oldMessages = messageManager.getDbMessages(mParentConvId, limit, true, true);

        // copy the messages into the new conversation
        for (DbMessage oldMessage : oldMessages) {
            // Each copy is written into the created conversation; the parent keeps its own
            // messages.
            messageManager.copyMessage(oldMessage, createdConversationId);
        }

    }

}

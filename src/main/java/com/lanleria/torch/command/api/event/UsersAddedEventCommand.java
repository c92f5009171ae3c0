/*
 * Processes an event that lists users added to a conversation. Each user id is resolved to a
 * friend record, created if absent. Ghost friends get an import command chained for them, while
 * known friends are added straight to the conversation's participant list, a joined control
 * message is saved and participant listeners are notified. Only group conversations are changed,
 * and one-to-one conversations are left alone. The command reports success once every user is
 * handled, including when the list is empty.
 */
package com.lanleria.torch.command.api.event;

import com.lanleria.torch.api.event.UsersAddedApiEvent;
import com.lanleria.torch.command.ApiEventCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.api.message.ImportUnknownContactCommandApi;
import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UsersAddedEventCommand extends ApiEventCommand<UsersAddedApiEvent>
{
    private static final long serialVersionUID = 3990909042757620936L;

    private static final MessageManager messageManager = MessageManager.INSTANCE;
    private static final FriendManager friendManager = FriendManager.INSTANCE;
    private static final ConversationManager conversationManager = ConversationManager.INSTANCE;

    public UsersAddedEventCommand(UsersAddedApiEvent aUsersAddedApiEvent)
    {
        super(aUsersAddedApiEvent, CommandType.DB);
    }

    @Override
    public CommandResult execute()
    {
        CommandResult ret = updateRetryCount();

        if(ret.isRetry())
        {
            // Every id in the event shares the same conversation id and creation time, which are
            // read inside the loop.
            List<String> usersIds = Arrays.asList(event.getUserIds());

            for (String user : usersIds)
            {
                String conversationId = event.getConversationId();
                long created = event.getCreated().getTime();

                // true lets FriendManager create the record when it is absent; the result is used
                // without a null check.
                DbFriend friend = friendManager.getOrCreateFriend(user, true);

                if (friend.getFriendStatus() == FriendStatus.EGhost)
                {
                    // import contact first
                    ImportUnknownContactCommandApi ghostFriendCommand = new ImportUnknownContactCommandApi(user, false);
                    // A ghost user is not added to the group here; only the import is chained,
                    // with false as its second argument.
                    chain(ghostFriendCommand);
                }
                else
                {
                    addContactToConversationIfNeeded(conversationId, user, created);
                }
            }

            ret = CommandResult.ESuccess;
        }

        return ret;
    }

    /**
     * Adds one user to a group conversation and records the join. Nothing happens for a one-to-one
     * conversation, when the conversation is not stored, when no contact results, or when the
     * contact is already a participant; that last check uses List.contains, so Contact equality
     * decides what counts as a duplicate.
     */
    private void addContactToConversationIfNeeded(String aConversationId, String aUserId, long aCreatedDate)
    {
        if (!ConversationUtils.isOneToOneConversation(aConversationId))
        {
            // first get the conversation, make sure it exists
            DbConversation dbConversation = conversationManager.getDbConversation(aConversationId);

            // now get the contact that has been added to this conversation
            Contact newParticipant = friendManager.getOrCreateContact(aUserId, true);

            if (dbConversation != null && newParticipant != null)
            {
                List<Contact> conversationParticpants = conversationManager.getConversationParticipants(dbConversation);
                // check list already contains new user
                if (!conversationParticpants.contains(newParticipant))
                {
                    // Capacity is sized for the current participants plus the newcomer; for
                    // example, participants A and B plus new user C give the id list [A, B, C],
                    // which is passed whole to createOrUpdateConversation.
                    List<String> friendlist = new ArrayList<String>(conversationParticpants.size()+1);

                    // copy all the existing participants into a new list
                    for (Contact c : conversationParticpants)
                    {
                        friendlist.add(c.getId());
                    }

                    // add the new one
                    friendlist.add(newParticipant.getId());

                    // now update the conversation with the new, updated friend list
                    conversationManager.createOrUpdateConversation(dbConversation, friendlist);
                    // The control message is saved after the participant list is updated and
                    // before listeners are notified, and it is given the event's creation time.
                    messageManager.createAndSaveControlMessage(getReferenceBundle(), dbConversation, MessageState.ECntrlFriendJoined, aCreatedDate, newParticipant);

                    // now we have updated the db, notify that the participants changed
                    conversationManager.notifyConversationParticipantsUpdated(getReferenceBundle(), aConversationId);
                }
            }
        }
    }

    @Override
    public void handleFailure()
    {
        L.logCommandFailure(this);
    }
}

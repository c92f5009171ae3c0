package com.lanleria.torch.command.api.event;

import com.lanleria.torch.api.event.UsersRemovedApiEvent;
import com.lanleria.torch.command.ApiEventCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.L;

import java.util.Arrays;
import java.util.List;

/**
 * Removes the users named in the event from a conversation and records a left control message for
 * each.
 */
public class UsersRemovedEventCommand extends ApiEventCommand<UsersRemovedApiEvent>
{
    private static final long serialVersionUID = -3984733600068231708L;
    private static final ConversationManager conversationManager = ConversationManager.INSTANCE;
    private static final MessageManager messageManager = MessageManager.INSTANCE;
    private static final FriendManager friendManager = FriendManager.INSTANCE;

    public UsersRemovedEventCommand(final UsersRemovedApiEvent aUsersRemovedApiEvent)
    {
        super(aUsersRemovedApiEvent, CommandType.DB);
    }

    @Override
    public CommandResult execute()
    {
        CommandResult ret = updateRetryCount();

        if(ret.isRetry())
        {
            // users that have been removed from a conversation
            List<String> usersIds = Arrays.asList(event.getUserIds());

            // get user from event id
            for (String user : usersIds)
            {
                // Passing false means unknown users are not created; such users are skipped.
                DbFriend friend = friendManager.getOrCreateFriend(user, false);

                // The conversation is looked up again for every user, since the id does not change
                // between them.
                if (friend != null)
                {
                    // also want to get the conversation from the id, need to exist
                    DbConversation dbConversation = conversationManager.getDbConversation(event.getConversationId());

                    // if the conversation doesn't exist, not much we can do
                    if(dbConversation == null)
                    {
                        // A missing conversation ends the whole command with success, and any
                        // remaining users are skipped.
                        return CommandResult.ESuccess;
                    }

                    // remove this user from the conversation list of users
                    conversationManager.removeUserFromConversation(dbConversation, friend, getReferenceBundle());

                    // add a msg with control type to say remove this user
                    messageManager.createAndSaveControlMessage(getReferenceBundle(), dbConversation, MessageState.ECntrlFriendLeft, event.getCreated().getTime(), friend);

                    // now the DB has been updated notify all users who need to know
                    conversationManager.notifyConversationParticipantsUpdated(getReferenceBundle(), dbConversation.getId());
                }
            }

            // Reports success even when no user was known or removed.
            ret = CommandResult.ESuccess;
        }

        return ret;
    }

    @Override
    public void handleFailure()
    {
        L.logCommandFailure(this);
    }
}

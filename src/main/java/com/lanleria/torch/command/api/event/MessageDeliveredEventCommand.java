/*
 * Applies a message delivery receipt: marks the message delivered in MessageManager, then tells
 * ConversationManager that the message's conversation was updated, using this command's reference
 * bundle.
 */
package com.lanleria.torch.command.api.event;

import com.lanleria.torch.api.event.MessageDeliveredApiEvent;
import com.lanleria.torch.command.ApiEventCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.L;

public class MessageDeliveredEventCommand extends ApiEventCommand<MessageDeliveredApiEvent>
{
    private static final long serialVersionUID = -467099805853226449L;

    private static final MessageManager messageManager = MessageManager.INSTANCE;
    private static final ConversationManager conversationManager = ConversationManager.INSTANCE;

    public MessageDeliveredEventCommand(final MessageDeliveredApiEvent aMessageDeliveredApiEvent)
    {
        super(aMessageDeliveredApiEvent, CommandType.DB);
    }

    @Override
    public CommandResult execute()
    {
        CommandResult ret = updateRetryCount();

        if(ret.isRetry())
        {
            L.d(this, "Got a msg delivery event " + event.getMessageId() + " for friend " + event.getMessageRecipient()) ;

            // The delivered flag is set before the lookup below, so this call is made even for an
            // id that then turns out to be unknown and fails the command.
            messageManager.setMessageDelivered(event.getMessageId()) ;

            if (messageManager.get(event.getMessageId()) == null)
            {
                ret = CommandResult.EFailed;
            }
            else
            {
                // The message is fetched a second time here; the conversation comes from the
                // stored message, not from the event.
                DbConversation conversation =  messageManager.get(event.getMessageId()).getConversation();

                if (conversation == null)
                {
                    ret = CommandResult.EFailed;
                }
                else
                {
                    // The stored conversation record is turned into the app-level conversation by
                    // getConversation before notifying; a message with no conversation fails
                    // instead of notifying.
                    conversationManager.notifyConversationUpdated(getReferenceBundle(), ConversationManager.INSTANCE.getConversation(conversation));

                    ret = CommandResult.ESuccess;
                }
            }

        }

        return ret;
    }

    @Override
    public void handleFailure()
    {
        L.logCommandFailure(this);
    }
}

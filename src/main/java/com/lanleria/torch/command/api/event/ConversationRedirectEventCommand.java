/*
 * Handles a conversation redirect event by chaining an import of the new conversation, and does so
 * only when the event's original conversation is stored locally.
 */
package com.lanleria.torch.command.api.event;

import com.lanleria.torch.api.event.ConversationRedirectApiEvent;
import com.lanleria.torch.command.ApiEventCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.conversation.ImportConversationCommandApi;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.util.L;

public class ConversationRedirectEventCommand extends ApiEventCommand<ConversationRedirectApiEvent> {
    private static final long serialVersionUID = 9056740311752892171L;
    private static final ConversationManager conversationManager = ConversationManager.INSTANCE;

    public ConversationRedirectEventCommand(final ConversationRedirectApiEvent aConversationRedirectApiEvent) {
        super(aConversationRedirectApiEvent, CommandType.DB);
    }

    @Override
    public CommandResult execute() {
        CommandResult ret = updateRetryCount();
        if(ret.isRetry()) {


            // The event's old conversation id must resolve to a stored conversation; with no
            // parent, or no new id, there is nothing to redirect and the command fails.
            DbConversation parentConv = conversationManager.getDbConversation(event.getConversationId());

            if ((parentConv == null) || (event.getNewConversationId() == null))
            {
                ret = CommandResult.EFailed;
            }
            else {
                    // The import gets the new id, the old id as its second argument, null, the
                    // event's creation time in milliseconds and false; this command succeeds once
                    // the import is chained, whatever the import's own outcome.
                    ImportConversationCommandApi convCommand = new ImportConversationCommandApi( event.getNewConversationId(),
                     event.getConversationId(), null, event.getCreated().getTime(), false);

                chain(convCommand);

                ret = CommandResult.ESuccess;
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

/*
 * Sends a typed text message in two steps. It saves the text as a sending message in the database
 * and notifies listeners of the conversation. Then it chains SendMessageCommandApi to do the
 * network send. It returns ESuccess as soon as the local save and chaining are done, whatever the
 * later send does.
 */
package com.lanleria.torch.command.app.message;

import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MessageManager;

public class SendTextMessageCommand extends UserTriggeredCommand
{

	private static final long serialVersionUID = -1651971328378053279L;
	private final ConversationManager conversationManager = ConversationManager.INSTANCE;

	private final String message;
    private final String conversationId;
    
    public SendTextMessageCommand(UserTriggeredEventObserver observer, String message, String conversationId)
    {
    	super (observer, CommandType.USER_DB);
        this.message = message;
        this.conversationId = conversationId;
    }
    
    @Override
    public CommandResult execute()
    {
    	// The local variable shadows the field: this.message is the typed text, and message is the
    	// saved row.
    	DbMessage message = MessageManager.INSTANCE.saveMessageSending(null, this.message, conversationId);

    	conversationManager.notifyConversationUpdated(getReferenceBundle(), conversationManager.getConversation(conversationId));
    
    	// The network send runs as its own command keyed by the new local id. Its failures
    	// therefore mark that message failed without affecting this command's result.
    	chain(new SendMessageCommandApi(message.getLocalId()), true);

    	return CommandResult.ESuccess;
    }
}

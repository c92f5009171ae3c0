package com.lanleria.torch.command.app.conversation;

import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.util.ConversationUtils;

/**
 * Command to leave a conversation: one to one conversations are removed locally,
 * other conversations are left through the server
 */
public class LeaveConversationCommand extends UserTriggeredCommand {

    private static final long serialVersionUID = 5107472842873699226L;

    protected String mConvId;

    public LeaveConversationCommand(
            UserTriggeredEventObserver eventObserver, String convId) {
        super(eventObserver, CommandType.DB);
        mConvId = convId;
    }

    @Override
    public CommandResult execute() {
        // Only one to one conversations are handled purely locally; every other id goes through
        // the server command chained below.
        if (ConversationUtils.isOneToOneConversation(mConvId)) {

            // delete one to one conversation on local device
            ConversationManager.INSTANCE.deleteConversation(mConvId);
            // Listeners are notified after the local delete, so the conversation is already gone
            // when they react.
            ConversationManager.INSTANCE.notifyConversationLeft(getReferenceBundle(), mConvId);

        }
        else {

            // The server call runs as a separate NETWORK command, so this DB command reports
            // success before the server has answered.
            chain(new LeaveConversationCommandApi(getObserverReference().get(), mConvId));
        }

        return CommandResult.ESuccess;
    }

}

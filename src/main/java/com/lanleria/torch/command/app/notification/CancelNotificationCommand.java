/*
 * Removes all system notifications recorded for one conversation. It looks up the conversation,
 * gets its list of notification ids from the conversation manager, and cancels each id. An unknown
 * conversation is not an error: the command still returns success and cancels nothing.
 */
package com.lanleria.torch.command.app.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.manager.ConversationManager;

import java.util.List;

public class CancelNotificationCommand extends UserTriggeredCommand {

    private static final long serialVersionUID = -4517709125688091462L;

    private static final ConversationManager conversationManager = ConversationManager.INSTANCE;
    /**
     * Fetched once when the class loads, from the application instance, and shared by all
     * instances.
     */
    private static final NotificationManager mNotificationManager = (NotificationManager) TorchApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

    private final String mConversationId;

    public CancelNotificationCommand(UserTriggeredEventObserver userTriggeredEventObserver, String mConversationId) {
        super(userTriggeredEventObserver, CommandType.USER_NETWORK, false);
        this.mConversationId = mConversationId;
    }


    @Override
    public CommandResult execute() {
        CommandResult commandResult;
        Conversation conversation = conversationManager.getConversation(mConversationId);
        // A missing conversation has no notifications to cancel, so success is returned.
        if (conversation == null) {
            commandResult = CommandResult.ESuccess;
        }
        else {
            // An empty id list just skips the loop.
            List<Integer> idList = conversationManager.getNotificationIdList(conversation.getId());
            for (Integer id : idList) {
                mNotificationManager.cancel(id);
            }
            commandResult = CommandResult.ESuccess;
        }
        return commandResult;
    }
}

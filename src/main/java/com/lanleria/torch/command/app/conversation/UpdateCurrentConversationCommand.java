/*
 * Records which conversation is currently open. When the user moves away from a different
 * conversation, that previous conversation gets its last seen time set to now; when none was
 * current or the same one is opened again, cancelling notifications for mConvId is chained
 * instead. mConvId becomes the current conversation in every case.
 */
package com.lanleria.torch.command.app.conversation;

import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.command.app.notification.CancelNotificationCommand;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.manager.ConversationManager;

import java.util.Date;

public class UpdateCurrentConversationCommand extends UserTriggeredCommand {
	private static final long serialVersionUID = 556956275542171418L;
	
	private static final ConversationManager conversationManager = ConversationManager.INSTANCE;

	private final String mConvId;
	
	public UpdateCurrentConversationCommand(UserTriggeredEventObserver eventObserver, String convId) {
		super(eventObserver, CommandType.DB);
		mConvId = convId;
	}
	
	@Override
	public CommandResult execute() {
		String currentConversationId = conversationManager.getCurrentConversationId();
		// Example: current "A" and mConvId "B" updates A's last seen time and chains no
		// cancellation; current null or "B" chains cancellation for "B".
		if(currentConversationId != null && !currentConversationId.equals(mConvId)) {
			conversationManager.updateLastSeenTime(getReferenceBundle(), currentConversationId, new Date().getTime());
		} else {
			chain(new CancelNotificationCommand(getObserverReference().get(),
					mConvId));
		}
		
		// This runs after the comparison above, which needs the previous current id.
		conversationManager.setCurrentConversationId(mConvId);
		return CommandResult.ESuccess;
	}

}

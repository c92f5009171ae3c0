/*
 * Opens a conversation locally and announces it. execute resolves the conversation, chains
 * UpdateCurrentConversationCommand for the same id and broadcasts a joined event whose bundle
 * carries the conversation.
 */
package com.lanleria.torch.command.app.conversation;

import android.os.Bundle;

import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.util.ConversationUtils;

/**
 * Joins the specified one-to-one/group conversation in the DB
 */
public class JoinConversationCommand extends UserTriggeredCommand {
	private static final long serialVersionUID = 3972909676512360271L;
	private static final ConversationManager conversationManager = ConversationManager.INSTANCE;

	final private String mConvId;

	public JoinConversationCommand(UserTriggeredEventObserver observer,
			String convId) {
		super(observer, CommandType.DB);
		mConvId = convId;
	}

	@Override
	public CommandResult execute() {
		// The result is null when no stored conversation is found; the chain and the broadcast
		// still happen, and the bundle then holds null.
		Conversation conversation = joinChat(mConvId);

		chain(new UpdateCurrentConversationCommand(getObserverReference().get(), mConvId));

		Bundle bundle = getReferenceBundle();
		bundle.putSerializable(ConversationManager.CONVERSATION_BUNDLE, conversation);
		AppEventBroadcaster.fireBundleBroadcast(AppEvent.EConversationJoined, bundle);

		return CommandResult.ESuccess;
	}

	private Conversation joinChat(String convId) {
		DbConversation conversation;

		// 1One - try find or create
		if (ConversationUtils.isOneToOneConversation(convId)) {
			// One-to-one conversations are created when missing, while group ids are only looked
			// up.
			conversation = conversationManager.getOrCreateOneToOneConversation(convId);
		} else {
			// Group - try find only
			conversation = conversationManager.getDbConversation(convId);
		}

		// A null stored conversation is passed through as null instead of being converted to the
		// app model.
		return conversation != null ? conversationManager.getConversation(conversation) : null;
	}

}

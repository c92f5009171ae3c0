/*
 * Routes each received client message. Control messages are parsed from JSON by Jackson into a
 * ConversationEvent and passed to ApiEventHandler, and all other messages are wrapped and queued
 * as a ProcessMessageCommand.
 */
package com.lanleria.torch.command.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanleria.torch.api.event.ApiReceivedMessage;
import com.lanleria.torch.command.ApiEventHandler;
import com.lanleria.torch.command.api.message.ProcessMessageCommand;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.conversation.ConversationEvent;
import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;

import java.io.IOException;

public class MessageHandler {

	/**
	 * A single mapper is shared by every call, since Jackson's ObjectMapper can be reused once it
	 * is configured.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	
	
	public static void handleMessage(ClientReceiveMessage message) {
		
		if (message.isControlType()) {
			try {
				ConversationEvent conversationEvent = mapper.readValue(message.getMessage(), ConversationEvent.class);
				L.d(MessageHandler.class, "Converted control message to " + conversationEvent.getClass().getSimpleName() + ": " +
						message);
				ApiEventHandler.handleEvent(conversationEvent);
			} catch (IOException e) {
				L.e(MessageHandler.class, e, "Could not convert control message: " + message.getMessage());
			}
			
		} else {
			L.d(MessageHandler.class, "Received message " + message.toString());
			CommandScheduler.INSTANCE.add(MessageHandler.class, new ProcessMessageCommand(new ApiReceivedMessage(message)));
		}
		
	}
	
}

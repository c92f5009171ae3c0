/*
 * Turns a messenger model event into the matching command and queues it on the command scheduler.
 * Each supported event is wrapped first in its API event class and then in its command. This class
 * only builds and queues the command; the command runs later. Event types with no branch are
 * logged as errors and dropped, and nothing is thrown to the caller.
 */
package com.lanleria.torch.command;

import com.lanleria.torch.api.event.AddressBookUpdatedApiEvent;
import com.lanleria.torch.api.event.ConversationRedirectApiEvent;
import com.lanleria.torch.api.event.FriendUpdatedProfileApiEvent;
import com.lanleria.torch.api.event.MessageDeliveredApiEvent;
import com.lanleria.torch.api.event.RecommendedFriendsApiEvent;
import com.lanleria.torch.api.event.ReconnectApiEvent;
import com.lanleria.torch.api.event.UsersAddedApiEvent;
import com.lanleria.torch.api.event.UsersRemovedApiEvent;
import com.lanleria.torch.command.api.event.AddressBookUpdatedEventCommand;
import com.lanleria.torch.command.api.event.ConversationRedirectEventCommand;
import com.lanleria.torch.command.api.event.FriendProfileUpdatedEventCommand;
import com.lanleria.torch.command.api.event.MessageDeliveredEventCommand;
import com.lanleria.torch.command.api.event.RecommendedFriendEventCommand;
import com.lanleria.torch.command.api.event.ReconnectEventCommand;
import com.lanleria.torch.command.api.event.UsersAddedEventCommand;
import com.lanleria.torch.command.api.event.UsersRemovedEventCommand;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.event.IEvent;
import com.pritanix.messenger.model.impl.conversation.ConversationRedirectEvent;
import com.pritanix.messenger.model.impl.conversation.UsersAddedEvent;
import com.pritanix.messenger.model.impl.conversation.UsersRemovedEvent;
import com.pritanix.messenger.model.impl.event.AddressBookUpdatedEvent;
import com.pritanix.messenger.model.impl.event.FriendUpdatedProfileEvent;
import com.pritanix.messenger.model.impl.event.RecommendedFriendsEvent;
import com.pritanix.messenger.model.impl.event.ReconnectEvent;
import com.pritanix.messenger.model.impl.message.MessageDeliveredEvent;

public class ApiEventHandler {
	
	/**
	 * The types are tested with instanceof in a fixed order, so an event that is an instance of
	 * more than one listed class takes the first branch that matches. The variable has the raw
	 * type because each branch builds a command for a different event class.
	 */
	public static <E extends IEvent> void handleEvent(E event) {
		
		ApiEventCommand command = null;
		
		L.d(ApiEventHandler.class, "Handling API event " + event.getClass().getSimpleName());
		
		if (event instanceof MessageDeliveredEvent) {
			command = new MessageDeliveredEventCommand(new MessageDeliveredApiEvent((MessageDeliveredEvent) event));
			
		} else if (event instanceof ReconnectEvent) {
			command = new ReconnectEventCommand(new ReconnectApiEvent((ReconnectEvent) event));
			
		} else if (event instanceof FriendUpdatedProfileEvent) {
			command = new FriendProfileUpdatedEventCommand(new FriendUpdatedProfileApiEvent((FriendUpdatedProfileEvent) event));
			
		} else if (event instanceof AddressBookUpdatedEvent) {
			command = new AddressBookUpdatedEventCommand(new AddressBookUpdatedApiEvent((AddressBookUpdatedEvent) event));
			
		} else if (event instanceof RecommendedFriendsEvent) {
			command = new RecommendedFriendEventCommand(new RecommendedFriendsApiEvent((RecommendedFriendsEvent) event));
			
		} else if (event instanceof UsersAddedEvent) {
			command = new UsersAddedEventCommand(new UsersAddedApiEvent((UsersAddedEvent) event));
			
		} else if (event instanceof UsersRemovedEvent) {
			command = new UsersRemovedEventCommand(new UsersRemovedApiEvent((UsersRemovedEvent) event));
			
		} else if (event instanceof ConversationRedirectEvent) {
			command = new ConversationRedirectEventCommand(new ConversationRedirectApiEvent((ConversationRedirectEvent) event));
		}

		// A null command means no branch matched.
		if (command != null) {
			CommandScheduler.INSTANCE.add(ApiEventHandler.class, command);
		} else {
			// The exception is created only to carry a message and stack trace into the error log,
			// and it is never thrown.
			Exception exception = new NullPointerException("Unavailable command for event of type: " + event.getClass().getName());
			L.e(ApiEventHandler.class, exception, exception.getMessage());
		}
	}
	
}

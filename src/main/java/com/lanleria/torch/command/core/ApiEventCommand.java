/*
 * Polls the server for pending events and messages once registration is done. Each event goes to
 * ApiEventHandler and each message to MessageHandler, and then the server's backoff period is
 * saved. The poll timeout comes from the current app mode, and the time spent in the request is
 * logged. An unregistered app fails without any request, and a poll that yields neither list
 * counts as a network failure.
 */
package com.lanleria.torch.command.core;

import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.ApiEventHandler;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.api.MessageHandler;
import com.lanleria.torch.core.AppManager;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.event.Event;
import com.pritanix.messenger.model.impl.event.GetPendingEventResponse;
import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class ApiEventCommand extends Command {

   public ApiEventCommand() {
      super(CommandType.API, false);
   }

   @Override
   public CommandResult execute() {
      CommandResult result;
      
      // ConfirmRegistrationCommandApi saves ApiRegistrationId on success; without it this command
      // fails before making any request.
      if (Preference.ApiRegistrationId.get() == null) {
         result = CommandResult.EFailed;
      }
      else {
         L.i(this, "Get pending events starting for " + this);
         Date start = new Date();
         GetPendingEventResponse response = getEvents();
         // The start and end times bracket only the request, so the logged duration leaves out the
         // handling below.
         Date end = new Date();
         List<Event> events = null;
         List<ClientReceiveMessage> messages = null;

         if (response != null) {
            events = response.getEvents();
            messages = response.getMessages();

            if (events != null) {
               L.v(this, "Received " + response.getEvents().size() + " events");
               for (Event event : events) {
                  // Each event is handled in its own try block, so one failing event is logged and
                  // the rest still run.
                  try {
                     L.d(this, "Handling API event: " + event.getClass().getSimpleName());
                     ApiEventHandler.handleEvent(event);
                  }
                  catch (Exception e) {
                     L.e(this, e, e.getMessage());
                  }
               }
            }
            if (messages != null) {
               L.v(this, "Received " + response.getMessages().size() + " messages");
               for (ClientReceiveMessage message : messages) {
                  try {
                     L.d(this, "Handling API message " + message);
                     MessageHandler.handleMessage(message);
                  }
                  catch (Exception e) {
                     L.e(this, e, e.getMessage());
                  }
               }
            }
            // Errors are checked after handling, so events and messages that came with an error
            // response are still processed before serverError is returned.
            if (response.hasErrors()) {
               return serverError(response.getError());
            }
         }

         L.i(this, "Get pending events finished for " + this + ": " + (end.getTime()-start.getTime()) + "ms");
         // Neither events nor messages came back, so treat it as a network failure
         if(events == null && messages == null) {
            result = CommandResult.EFailedNetwork;
         }
         else {
            // Here the response is non-null, because at least one list was taken from it.
            Preference.ApiBackoffPeriod.save(response.getBackoffPeriod());
            result = CommandResult.ESuccess;
         }
      }
      return result;
   }

   @Override
   public void handleFailure() {

   }
   
   /**
    * Returns null when no registration id is stored or when the request throws an I/O error, which
    * is logged; the caller turns that null into EFailedNetwork.
    */
   private GetPendingEventResponse getEvents() {
      GetPendingEventResponse result = null;
      if (Preference.ApiRegistrationId.get() != null) {
         L.v(this, "Processing events");
         try {
            int timeout = AppManager.INSTANCE.getMode().getTimeout();
            L.v(this, "Timeout is " + timeout + " ms");
            result = MyriadApi.INSTANCE.getPendingEvents(timeout);
         }
         catch (IOException e) {
            L.e(this, e, e.getMessage(), false, false);
         }
      }
      return result;
   }

   @Override
   public boolean equals(Object o) {
      // Any two ApiEventCommand instances are equal whenever Command.equals agrees, and hashCode
      // delegates to the parent to stay consistent with that.
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;
      if (!super.equals(o))
         return false;

      return true;
   }

   @Override
   public int hashCode() {
      return super.hashCode();
   }
}

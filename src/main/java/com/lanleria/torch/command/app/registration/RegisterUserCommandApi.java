/*
 * Requests an encoded server key for a new registration and stores it in EncodedServerKey, where
 * ConfirmRegistrationCommandApi later combines it with the SMS code. The EVerifyingMsisdn
 * broadcast fires when the command is built, not when it runs.
 */
package com.lanleria.torch.command.app.registration;

import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.register.RegisterUserResponse;

import java.io.IOException;

public class RegisterUserCommandApi extends UserTriggeredCommand {
   private static final long serialVersionUID = 2418817688409587500L;
   
   public RegisterUserCommandApi(final UserTriggeredEventObserver observer) {
      super(observer, CommandType.USER_NETWORK, false);
      AppEventBroadcaster.fireAppBroadcast(AppEvent.EVerifyingMsisdn);
   }

   @Override
   public CommandResult execute() {
      // The server is called only if the retry-count result allows it; otherwise that result is
      // returned unchanged.
      CommandResult result = updateRetryCount();
      if (result.isRetry()) {
         RegisterUserResponse registerResponse;
         try {
            registerResponse = MyriadApi.INSTANCE.registerUser();
         }
         catch (IOException e) {
            // An I/O failure is logged and reported as a server timeout, the same outcome as a
            // null response.
            L.e(this, e, e.getMessage());
            return serverTimeOut();
         }
         if (registerResponse == null) {
            result = serverTimeOut();
         }
         else {
            if (registerResponse.hasErrors()) {
               result = serverError(registerResponse.getError());
            }
            else {
               // The broadcast follows the save, so listeners that read EncodedServerKey see the
               // new key.
               Preference.EncodedServerKey.save(registerResponse.getEncodedKey());
               AppEventBroadcaster.fireCommandBroadcast(AppEvent.EEncodedServerKeyReceived, this);
               result = CommandResult.ESuccess;
            }
         }
      }
      return result;
   }
}

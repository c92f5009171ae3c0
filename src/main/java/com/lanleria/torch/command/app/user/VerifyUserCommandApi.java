/*
 * Fetches the server's record for the stored phone number and, when one is found, saves it as the
 * local User and decides whether this is a new user. It then sets the tracking client id and
 * schedules a contact import if the import-failed flag is set. When UserUtils.verifyUser returns
 * true, it wakes the scheduler's API event alarm. ConfirmRegistrationCommandApi chains this
 * command after a successful confirmation.
 */
package com.lanleria.torch.command.app.user;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.api.User;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.command.app.contact.AndroidContactDbImportCommand;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.UserUtils;
import com.pritanix.messenger.model.impl.user.GetUserResponse;
import com.pritanix.messenger.model.user.IClientUser;

import java.io.IOException;

public class VerifyUserCommandApi extends UserTriggeredCommand {
   private static final long serialVersionUID = -1196483714463801267L;

   public VerifyUserCommandApi(final UserTriggeredEventObserver observer) {
      super(observer, CommandType.USER_NETWORK, false);
   }

   @Override
   public CommandResult execute() {
      CommandResult ret = updateRetryCount();
      if (ret.isRetry()) {
         L.d(this, "Verifying user");
         String number = (String) Preference.MsisdnNumber.get();
         GetUserResponse result;
         try {
            result = UserUtils.getApiUser(number);
         }
         catch (IOException e) {
            L.e(this, e, e.getMessage());
            // An I/O error is logged and gives the same server-timeout result as a null response.
            return serverTimeOut();
         }
         if (result == null) {
            ret = serverTimeOut();
         }
         else {
            if (result.hasErrors()) {
               ret = serverError(result.getError());
            }
            else {
               IClientUser user = result.getUser();
               if (user == null) {
                  // An error-free response without a user counts as an invalid registration, so
                  // the registration is reset and the command fails.
                  UserUtils.resetRegistration();
                  ret = unexpectedError("The API returned a null user, registration invalidated");
               }
               else {
                  Preference.User.save(new User(user));
                  // The user counts as new when the server has no last access time or it is zero
                  // milliseconds; for example, a null last access time stores true.
                  Preference.IsNewUser.save(user.getLastAccessTime() == null || user.getLastAccessTime().getTime() == 0);
                  FiksuTrackingManager.setClientId(TorchApplication.instance, user.getId());
                  L.d(this, "Fiksu setting client ID to " + user.getId(), true);
                  // The preference is read with true as its argument and compared with Boolean
                  // true, so the import is scheduled only when that comparison holds.
                  if (Preference.AndroidContactImportFailed.get(true).equals(true)) {
                     L.d(this, "IMPORT - Verify user, schedule AndroidContactDbImportCommand");
                     CommandScheduler.INSTANCE.add(TorchApplication.instance, new AndroidContactDbImportCommand());
                  }
                  // The API event alarm is notified only when verifyUser returns true; a false
                  // result still ends in success.
                  if (UserUtils.verifyUser()) {
                     CommandScheduler.INSTANCE.notifyApiEventAlarm();
                  }
                  ret = CommandResult.ESuccess;
               }
            }
         }
      }
      return ret;
   }
   
   /**
    * Overrides the inherited failure handling with no action, so this method changes no stored
    * state.
    */
   @Override
   public void handleFailure() {
   }
}

/*
 * Sends the user's edited profile to the update endpoint: id, avatar, display name and email, plus
 * the language of the current locale. Only after the server accepts it does it save that User
 * locally, mark the user as no longer new and fire EProfileUpdated. Unlike the other user commands
 * here, it passes NETWORK to the two-argument parent constructor.
 */
package com.lanleria.torch.command.app.user;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.api.User;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.ApplicationUtils;
import com.lanleria.torch.util.CrashlyticsUtils;
import com.pritanix.messenger.model.impl.user.UpdateUserRequest;
import com.pritanix.messenger.model.impl.user.UpdateUserResponse;

import java.io.IOException;

public class UpdateUserCommandApi extends UserTriggeredCommand {
   private static final long serialVersionUID = -7150831228528805475L;
   /**
    * The profile to send; a null value is rejected in execute.
    */
   private final User me;
   
   public UpdateUserCommandApi(final UserTriggeredEventObserver observer, User me) {
      super(observer, CommandType.NETWORK);
      this.me = me;
   }
   
   @Override
   public CommandResult execute() {
      CommandResult ret;
      // The retry count is updated even when me is null, because this runs before the null check.
      ret = updateRetryCount();
      if (me == null) {
         ret = unexpectedError("User should not be null");
      }
      else if (ret.isRetry()) {
         try {
            UpdateUserResponse updateUserResponse = updateUser();
            if (updateUserResponse == null) {
               ret = serverTimeOut();
            }
            else {
               if (updateUserResponse.hasErrors()) {
                  ret = serverError(updateUserResponse.getError());
               }
               else {
                  // Local state changes only on a response without errors, so a failed or
                  // timed-out update leaves the stored user as it was.
                  Preference.User.save(me);
                  CrashlyticsUtils.setUserInformation();
                  Preference.IsNewUser.save(false);
                  AppEventBroadcaster.fireAppBroadcast(AppEvent.EProfileUpdated);
                  ret = CommandResult.ESuccess;
               }
            }
         }
         catch (IOException e) {
            // An I/O failure and a null response both end as a server timeout.
            ret = serverTimeOut();
         }
      }
      return ret;
   }
   
   private UpdateUserResponse updateUser() throws IOException {
      UpdateUserRequest updateUserRequest = new UpdateUserRequest();
      updateUserRequest.setId(me.getId());
      updateUserRequest.setAvatarUrl(me.getAvatarUrl());
      updateUserRequest.setDisplayName(me.getDisplayName());
      updateUserRequest.setEmailAddress(me.getEmailAddress());
      // The language comes from the device's current locale, not from the User object.
      updateUserRequest.setLanguage(ApplicationUtils.getCurrentLocale().getLanguage());
      return MyriadApi.INSTANCE.apiRequest(Endpoint.UPDATE_USER, updateUserRequest, UpdateUserResponse.class);
   }
}

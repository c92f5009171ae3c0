/*
 * Confirms a phone registration with the SMS code the user entered. The code, the stored server
 * key and the stored phone number are combined into an encoded number, which is sent to the
 * server. On success it stores the registration token and the code, fires a success broadcast and
 * a tracking upload, and chains a VerifyUserCommandApi with the same observer. The last code tried
 * is kept in CurrentVerifiedSmsToken so that the same code is not sent twice, and handleFailure
 * overwrites that value.
 */
package com.lanleria.torch.command.app.registration;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.api.IdentificationCode;
import com.lanleria.torch.api.IdentificationCodeUtils;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.command.app.user.VerifyUserCommandApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.UserUtils;
import com.pritanix.messenger.model.impl.register.ConfirmRegistrationRequest;
import com.pritanix.messenger.model.impl.register.ConfirmRegistrationResponse;

import java.io.IOException;

public class ConfirmRegistrationCommandApi extends UserTriggeredCommand {
   private static final long serialVersionUID = 4152850446593962307L;

   /**
    * Parsed once in the constructor; execute treats a null here, or a null toString of it, as an
    * invalid code.
    */
   private final IdentificationCode smsToken;
   
   public ConfirmRegistrationCommandApi(final UserTriggeredEventObserver observer, String smsToken) {
      super(observer, CommandType.USER_NETWORK, false);
      this.smsToken = IdentificationCode.from(smsToken);
      // Fired when the command is built, before execute runs.
      AppEventBroadcaster.fireAppBroadcast(AppEvent.EVerifyingSmsToken);
   }
   
   @Override
   public CommandResult execute() {
      CommandResult result;
      if (smsToken == null) {
         result = unexpectedError("Invalid SMS token provided");
      }
      else {
         String smsTokenString = smsToken.toString();
         if (smsTokenString == null) {
            result = unexpectedError("Invalid SMS token provided");
         }
         else if (!smsTokenString.equals(Preference.CurrentVerifiedSmsToken.get())) {
            // Saved before the request, so that a repeat of this code is skipped even while the
            // request is still running; handleFailure overwrites it again.
            Preference.CurrentVerifiedSmsToken.save(smsTokenString);
            result = updateRetryCount();
            // A null here replaces the retry-count result with an error, so no request is made.
            String encodedMsisdn = getEncodedMsisdn();
            if (encodedMsisdn == null) {
               result = unexpectedError("Invalid SMS token provided");
            }
            else if (result.isRetry()) {
               ConfirmRegistrationResponse confirmResponse;
               try {
                  confirmResponse = confirmRegistration(encodedMsisdn);
               }
               catch (IOException e) {
                  // An I/O failure returns at once and is reported the same way as a null
                  // response.
                  return serverTimeOut();
               }
               if (confirmResponse == null) {
                  result = serverTimeOut();
               }
               else {
                  if (confirmResponse.hasErrors()) {
                     result = serverError(confirmResponse.getError());
                  }
                  else {
                     // ApiEventCommand needs this registration token before it will poll the
                     // server.
                     Preference.ApiRegistrationId.save(confirmResponse.getRegistrationToken());
                     Preference.SmsToken.save(smsToken.toString());
                     AppEventBroadcaster.fireCommandBroadcast(AppEvent.ERegistrationSucceeded, this);
                     FiksuTrackingManager.uploadRegistrationEvent(TorchApplication.instance, null);
                     L.d(this, "Fiksu uploadRegistrationEvent", true);
      
                     // Hands the same observer on to the verification step.
                     chain(new VerifyUserCommandApi(getObserverReference().get()));
                     result = CommandResult.ESuccess;
                  }
               }
            }
         }
         else {
            result = CommandResult.ESuccess;
         }
      }
      return result;
   }
   
   /**
    * Returns null and resets the registration when the server key or the phone number is missing.
    * Otherwise it returns whatever IdentificationCodeUtils builds from the key, the code and the
    * number.
    */
   private String getEncodedMsisdn() {
      String encodedServerKey = (String) Preference.EncodedServerKey.get();
      String msisdn = (String) Preference.MsisdnNumber.get();
      if (encodedServerKey == null || msisdn == null) {
         UserUtils.resetRegistration();
         return null;
      }
      String encodedMsisdn = null;
      if (smsToken != null) {
         encodedMsisdn = IdentificationCodeUtils.getEncodedMsisdn(encodedServerKey, smsToken, msisdn);
      }
      return encodedMsisdn;
   }
   
   private ConfirmRegistrationResponse confirmRegistration(final String encodedMsisdn) throws IOException {
      ConfirmRegistrationRequest confirmRegRequest = new ConfirmRegistrationRequest();
      confirmRegRequest.setMsisdn((String)Preference.MsisdnNumber.get());
      confirmRegRequest.setEncodedMsisdn(encodedMsisdn);
      return MyriadApi.INSTANCE.confirmRegistration(confirmRegRequest);
   }
   
   @Override
   public void handleFailure() {
      super.handleFailure();
      // Overwrites the remembered code so that the next attempt with it is not taken as already
      // verified, and drops the stored SmsToken.
      Preference.CurrentVerifiedSmsToken.save("");
      Preference.SmsToken.drop();
   }
}

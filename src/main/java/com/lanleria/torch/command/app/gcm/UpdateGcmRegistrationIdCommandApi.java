/*
 * Uploads the device's GCM registration id to the server. It reads the user's private data,
 * replaces the GCM id and writes every field back. If no API registration id is saved in
 * preferences, the command fails outright. Otherwise it needs the retry check to return ERetry and
 * a GCM id to be stored before any request is sent. Reading and writing use separate endpoints, so
 * the update request is rebuilt field by field from the fetched data. On success the
 * GcmRegisteredOnApi preference is set to true.
 */
package com.lanleria.torch.command.app.gcm;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.helper.Preference;
import com.pritanix.messenger.model.impl.user.data.GetUserPrivateDataRequest;
import com.pritanix.messenger.model.impl.user.data.GetUserPrivateDataResponse;
import com.pritanix.messenger.model.impl.user.data.UpdateUserPrivateDataRequest;
import com.pritanix.messenger.model.impl.user.data.UpdateUserPrivateDataResponse;
import com.pritanix.messenger.model.impl.user.data.UserPrivateData;

import java.io.IOException;

public class UpdateGcmRegistrationIdCommandApi extends Command {

    private static final long serialVersionUID = 6898738446099616107L;
    
    public UpdateGcmRegistrationIdCommandApi() {
        super(CommandType.NETWORK);
    }

    @Override
    public CommandResult execute() {
        
        CommandResult ret = updateRetryCount();
        // Checked before the retry result is looked at, so without a saved API registration id the
        // command fails whatever the retry count says.
        if (Preference.ApiRegistrationId.get(null) == null) {
            ret = CommandResult.EFailed;
        } else if (ret == CommandResult.ERetry) {
            String registrationId = (String) Preference.GcmRegistrationId.get();
            if (registrationId == null) {
                ret = unexpectedError("GCM registration ID was null");
            } else {
                try {
                    GetUserPrivateDataResponse getResponse = getUserPrivateData();
                    if (getResponse == null) {
                        // A null read response is reported as a network failure, while a null
                        // update response below is reported as a server time-out.
                        ret = CommandResult.EFailedNetwork;
                    } else if (getResponse.hasErrors()) {
                        ret = serverError(getResponse.getError());                        
                    } else {
                        UserPrivateData data = getResponse.getUserPrivateData();
                        if (data == null) {
                            ret = unexpectedError("User private data came back as null");
                        } else {
                            // Only the GCM id is changed; every other field is copied back exactly
                            // as it was read.
                            data.setGCMRegistrationId(registrationId);
                            UpdateUserPrivateDataResponse updateResponse = updateUserPrivateData(data);
                            if (updateResponse == null) {
                                ret = serverTimeOut();
                            } else if (updateResponse.hasErrors()) {
                                ret = serverError(updateResponse.getError());
                            } else {
                                // Records that the server now holds this GCM id.
                                Preference.GcmRegisteredOnApi.save(true);
                                ret = CommandResult.ESuccess;
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException from either the read or the update ends as a server time-out.
                    ret = serverTimeOut();
                }
            }
        }
        return ret;
    }
    
    @Override
    public void handleFailure() { }
    
    private GetUserPrivateDataResponse getUserPrivateData() throws IOException {
        return MyriadApi.INSTANCE.apiRequest(Endpoint.GET_USER_PRIVATE_DATA, new GetUserPrivateDataRequest(), GetUserPrivateDataResponse.class);
    }
    
    /**
     * Copies each field of the fetched data into the request, including the id; a field not copied
     * here would be left unset in the request.
     */
    private UpdateUserPrivateDataResponse updateUserPrivateData(UserPrivateData data) throws IOException {
        UpdateUserPrivateDataRequest request = new UpdateUserPrivateDataRequest();
        request.setGCMRegistrationId(data.getGCMRegistrationId());
        request.setOperatorName(data.getOperatorName());
        request.setOperatorCode(data.getOperatorCode());
        request.setCountryCode(data.getCountryCode());
        request.setClientType(data.getClientType());
        request.setFirstName(data.getFirstName());
        request.setSecondName(data.getSecondName());
        request.setLocale(data.getLocale());
        request.setId(data.getId());
        return MyriadApi.INSTANCE.apiRequest(Endpoint.UPDATE_USER_PRIVATE_DATA, request, UpdateUserPrivateDataResponse.class);
    }

}

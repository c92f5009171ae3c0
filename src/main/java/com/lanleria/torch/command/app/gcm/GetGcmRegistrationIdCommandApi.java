/*
 * Makes sure the device has a GCM registration id. It registers with Google Cloud Messaging, using
 * the sender id from app resources, when neither the saved preference nor GcmHelper already has
 * one. A newly registered id is stored through GcmHelper. A failed registration is logged and
 * makes the command return EFailed, while an id already saved in preferences means success without
 * any network call.
 */
package com.lanleria.torch.command.app.gcm;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.helper.GcmHelper;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;

public class GetGcmRegistrationIdCommandApi extends Command {

    private static final long serialVersionUID = -9133919675444561147L;
    /**
     * Read once when the class is initialised, so the application instance must already exist when
     * this class is first used.
     */
    private static final String SENDER_ID = TorchApplication.instance.getString(R.string.gcm_sender_id);

    public GetGcmRegistrationIdCommandApi() {

        super(CommandType.NETWORK, false);
    }

    @Override
    public CommandResult execute() {

        CommandResult ret = updateRetryCount();
        if (ret.isRetry()) {
            // Short-circuit: register runs only when the preference holds no id, and a null from
            // register means failure.
            if (Preference.GcmRegistrationId.get(null) == null
                    && register() == null) {
                ret = CommandResult.EFailed;
            } else {
                ret = CommandResult.ESuccess;
            }
        }

        return ret;
    }

    @Override
    public void handleFailure() {
    }

    private String register() {

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(TorchApplication.instance);
        String gcmRegistrationId = GcmHelper.INSTANCE.getRegistrationId();

        if (gcmRegistrationId == null) {
            try {
                // Any exception from registration is logged and turned into a null return, so no
                // id is stored.
                gcmRegistrationId = gcm.register(SENDER_ID);
            } catch (Exception e) {
                L.e(this, e, e.getMessage());
                return null;
            }
            GcmHelper.INSTANCE.storeRegistrationId(gcmRegistrationId);
        }

        return gcmRegistrationId;
    }
}

/*
 * Forwards crashes, user details and error logs to Crashlytics only in non-debuggable builds; in
 * debug builds every method does nothing. The flag is read once when the class loads.
 */
package com.lanleria.torch.util;

import com.crashlytics.android.Crashlytics;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.helper.Preference;
import com.pritanix.messenger.model.user.IClientUser;

/**
 * Wrapper Crashlytics utility, so that we aren't using the the Crashlytics API directly throughout the code base
 * 
 */
public class CrashlyticsUtils {

    /**
     * Depends on ApplicationUtils, so TorchApplication.instance must already be set when this
     * class is first used.
     */
    private static boolean REPORTING_ENABLED = ApplicationUtils.INSTANCE.isDebug() == false;
    
    public static void start(TorchApplication context) {
        if (REPORTING_ENABLED) {
            Crashlytics.start(context);
        }
    }
    
    public static void logException(Throwable t) {
        if (REPORTING_ENABLED) {
            Crashlytics.logException(t);
        }
    }

    public static void setUserInformation() {
        if (REPORTING_ENABLED) {
            IClientUser user = (IClientUser) Preference.User.get();
            // Name and id are set only for a signed-in user, while the locale below is recorded
            // either way.
            if (user != null) {
                Crashlytics.setUserName(user.getDisplayName());
                Crashlytics.setString("userId", user.getId());
                Crashlytics.setString("userName", user.getDisplayName());
            }
            Crashlytics.setString("userLocale", TorchApplication.instance.getResources().getConfiguration().locale.toString());
        }
    }
    
    public static void logServerError(int errorCode, String errorMessage) {
        if (REPORTING_ENABLED) {
            // The message is "code: message", so 404 and "Not found" give "404: Not found".
            Crashlytics.log(1, "SERVER_ERROR", errorCode+": "+errorMessage);
        }
    }
    
    public static void logCommandFailure(Command command) {
        if (REPORTING_ENABLED) {
            // The tag carries the command's type, so type SEND gives "SEND_COMMAND_FAILURE", and
            // the message pairs the class's simple name with its toString().
            Crashlytics.log(1, command.getType()+"_COMMAND_FAILURE", command.getClass().getSimpleName()+": "+command.toString());
        }
    }
    
}

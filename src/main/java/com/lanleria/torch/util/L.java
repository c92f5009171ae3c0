/*
 * Wraps android.util.Log with tags built from the caller, plus two command helpers that write a
 * warning and hand the same failure to CrashlyticsUtils. Every debug and verbose call checks
 * ApplicationUtils.INSTANCE for a debug build; info and warning lines are always written. Messages
 * pass through String.valueOf, so a null message prints as the word null instead of failing.
 */
package com.lanleria.torch.util;

import android.util.Log;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.pritanix.messenger.model.response.error.IMessengerError;

/**
 * Logging facade: the tag is the simple name of the calling object (or of the class passed).
 * Debug and verbose lines are printed on debug builds only unless forceOut is set; errors always,
 * and they may be forwarded to Crashlytics.
 */
public class L {

    private static final String TAG_PREFIX = "Torch-";

    private L() {
    }

    public static void e(Object caller, String message) {
        e(caller, null, message, true, false);
    }

    public static void e(Object caller, Throwable t, String message) {
        e(caller, t, message, true, false);
    }

    public static void e(Object caller, Throwable t, String message, boolean forwardToCrashlytics, boolean forceOut) {
        // Forwarding needs a throwable; an error given only a message is written to the log and
        // not forwarded.
        if (forwardToCrashlytics && t != null) {
            CrashlyticsUtils.logException(t);
        }
        Log.e(tag(caller), String.valueOf(message), t);
    }

    public static void i(Object caller, String message) {
        Log.i(tag(caller), String.valueOf(message));
    }

    public static void d(Object caller, String message) {
        d(caller, message, false);
    }

    public static void d(Object caller, String message, boolean forceOut) {
        if (forceOut || isDebug()) {
            Log.d(tag(caller), String.valueOf(message));
        }
    }

    public static void v(Object caller, String message) {
        if (isDebug()) {
            Log.v(tag(caller), String.valueOf(message));
        }
    }

    public static void logCommandFailure(Command command) {
        Log.w(tag(command), "Command failed: " + command);
        CrashlyticsUtils.logCommandFailure(command);
    }

    public static void logServerError(UserTriggeredCommand command) {
        IMessengerError error = command.getServerError();
        // A command without a server error logs nothing.
        if (error != null) {
            Log.w(tag(command), "Server error " + error.getCode() + ": " + error.getMessage());
            CrashlyticsUtils.logServerError(error.getCode(), error.getMessage());
        }
    }

    private static boolean isDebug() {
        return ApplicationUtils.INSTANCE.isDebug();
    }

    private static String tag(Object caller) {
        // A Class is used as is, a null caller falls back to L itself, and any other object is
        // tagged by its runtime class.
        Class<?> cls = caller instanceof Class ? (Class<?>) caller : caller == null ? L.class : caller.getClass();
        // An anonymous class takes the binary name after the package instead, e.g.
        // ConversationListFragment$1 for the click listener in that fragment.
        String name = cls.getSimpleName();
        // anonymous classes have no simple name
        return TAG_PREFIX + (name.length() == 0 ? cls.getName().substring(cls.getName().lastIndexOf('.') + 1) : name);
    }
}

/*
 * Sends app events as intents that only this app's package receives. Every public fire method
 * funnels into fireBroadcast, which puts the AppEvent under AppEventObserver.APP_EVENT and merges
 * an optional bundle, usually a command's reference bundle. The two error methods first add an
 * error type, and for server errors also the numeric code, the raw message and a localised
 * message. The localised message comes from a code-to-text map built once when the class loads,
 * from a string array resource. isForCommand lets observers and the receiver match a broadcast to
 * a command through the "CMD_REF" entry.
 */
package com.lanleria.torch.core.event;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;
import com.pritanix.messenger.model.response.error.IMessengerError;

public class AppEventBroadcaster {

    // Entries are "code|message" pairs
    private static final String[] serverErrorCodes = TorchApplication.instance.getResources().getStringArray(R.array.server_error_codes);
    public static final SparseArray<String> serverErrorMap = new SparseArray<String>(serverErrorCodes.length);
    private static final String unknownServerErrorMessage = TorchApplication.instance.getResources().getString(R.string.unknown_server_error_message);

    static {
        // Null entries and entries without a pipe are skipped. split takes a regex, so the pipe is
        // escaped. "12|Some text" maps 12 to "Some text", and a text after a second pipe is
        // dropped. A non-numeric code makes Integer.valueOf throw during class initialisation.
        for (String serverErrorCode : serverErrorCodes) {
            if (serverErrorCode != null && serverErrorCode.contains("|")) {
                String[] keyValue = serverErrorCode.split("\\|");
                serverErrorMap.put(Integer.valueOf(keyValue[0]), keyValue[1]);
            }
        }
    }

    public static void fireAppBroadcast(final AppEvent appEvent) {
        fireBroadcast(appEvent, null);
    }

    public static void fireCommandBroadcast(final AppEvent event, final Command command) {
        Bundle cmdReferenceBundle = command.getReferenceBundle();
        fireBroadcast(event, cmdReferenceBundle);
    }

    public static void fireBundleBroadcast(AppEvent appEvent, Bundle bundle) {
        fireBroadcast(appEvent, bundle);
    }

    public static void fireNetworkErrorBroadcast(final UserTriggeredCommand command) {
        Bundle cmdReferenceBundle = command.getReferenceBundle();
        // The error type tells the receiver to show the network time-out message instead of a
        // server message.
        cmdReferenceBundle.putSerializable("command_error_type", Command.ErrorType.Network);
        fireBroadcast(AppEvent.ECommandError, cmdReferenceBundle);
    }

    public static void fireServerErrorBroadcast(final UserTriggeredCommand command) {

        IMessengerError messengerError = command.getServerError();
        Bundle cmdReferenceBundle = command.getReferenceBundle();

        // Without a server error on the command, nothing is broadcast or logged.
        if (messengerError != null) {
            int code = messengerError.getCode();
            // A code of -1 gives the generic unknown-error text. Otherwise the resource text for
            // that code is used, falling back to the server's own message. For example, code 12
            // with no map entry yields messengerError.getMessage().
            String localisedMessage = code == (-1) ? unknownServerErrorMessage :
                    serverErrorMap.get(code, null) == null ? messengerError.getMessage() : serverErrorMap.get(code);

            cmdReferenceBundle.putSerializable("command_error_type", Command.ErrorType.Server);
            //For observing what error the server responded with.
            cmdReferenceBundle.putInt("command_server_error", code);
            cmdReferenceBundle.putString("command_server_error_string", (messengerError.getMessage()));
            //Alternative localised error
            cmdReferenceBundle.putString("command_server_localised_error_string", localisedMessage);

            fireBroadcast(AppEvent.ECommandError, cmdReferenceBundle);
            L.logServerError(command);
        }
    }

    private static void fireBroadcast(final AppEvent appEvent, final Bundle bundle) {

        Intent vibrateIntent = new Intent()
                .setAction(AppEventReceiver.ACTION);
        // setPackage restricts delivery to receivers inside this application.
        vibrateIntent.setPackage(TorchApplication.instance.getPackageName());

        vibrateIntent.putExtra(AppEventObserver.APP_EVENT, appEvent);

        // putExtras runs after the event is stored, so a bundle carrying its own "APP_EVENT" key
        // would replace it.
        if (bundle != null) vibrateIntent.putExtras(bundle);

        L.d(AppEventBroadcaster.class, "App event: " + appEvent + " bundle: " + bundle);
        TorchApplication.instance.sendBroadcast(vibrateIntent);
    }

    public static boolean isForCommand(Command command, Bundle bundle) {
        return isForCommand(command.getCmdReference(), bundle);
    }

    public static boolean isForCommand(long cmdReference, Bundle bundle) {
        // bundle.get returns an Object compared with equals against a boxed Long, so the stored
        // reference must be a Long. An Integer with the same value does not match.
        return bundle != null && bundle.containsKey("CMD_REF") && bundle.get("CMD_REF").equals(cmdReference);
    }
}

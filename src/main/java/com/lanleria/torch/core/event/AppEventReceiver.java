/*
 * Receives app-event broadcasts and dispatches them to observers held only by weak references, so
 * registration does not keep an observer alive. A second map links each registered user-triggered
 * command to its observer. Before observers see a command error for such a command, the receiver
 * shows a generic toast or a forced upgrade or maintenance dialog and drops the map entry. Each
 * live observer whose isForMe accepts the event then handles it. On ECommandExecuted each
 * accepting observer also removes its matching command. registerUserTriggeredCommandObserver must
 * run before the command's error broadcast arrives, or no generic handling happens.
 */
package com.lanleria.torch.core.event;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.util.ApplicationUtils;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.UiUtils;
import com.solsavia.chat.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppEventReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.lanleria.torch.APP_EVENT";
    private final static String serverTimeOutErrorMessage = TorchApplication.instance.getString(R.string.server_connection_time_out);
    //Concurrent so observers can be (un)registered while events are being dispatched
    private final static Set<WeakReference<AppEventObserver>> observers = Collections.newSetFromMap(new ConcurrentHashMap<WeakReference<AppEventObserver>, Boolean>());
    //For failed UserTriggeredCommands
    private static final Map<Command, WeakReference<UserTriggeredEventObserver>> commandErrorListenerMap = new ConcurrentHashMap<Command, WeakReference<UserTriggeredEventObserver>>();

    /**
     * Duplicates are detected by equals against live references, so an observer is added at most
     * once while it is reachable.
     */
    public static void registerObserver(final AppEventObserver observer) {
        if (observer != null && !isRegistered(observer))
            observers.add(new WeakReference<AppEventObserver>(observer));
    }

    public static void unregisterObserver(AppEventObserver observer) {

        if (observer != null) {
            for (Iterator<WeakReference<AppEventObserver>> iterator = observers.iterator(); iterator.hasNext(); ) {
                WeakReference<AppEventObserver> weakReference = iterator.next();
                AppEventObserver registeredObserver = weakReference.get();

                // Only the first equal live observer is removed. Removing during iteration is
                // allowed because the set is backed by a ConcurrentHashMap with weakly consistent
                // iterators.
                if (registeredObserver != null && registeredObserver.equals(observer)) {
                    observers.remove(weakReference);
                    return;
                }
            }
        }
    }

    public static boolean isRegistered(AppEventObserver observer) {
        if (observer != null) {

            for (Iterator<WeakReference<AppEventObserver>> iterator = observers.iterator(); iterator.hasNext(); ) {
                WeakReference<AppEventObserver> weakReference = iterator.next();
                AppEventObserver registeredObserver = weakReference.get();

                if (registeredObserver != null && registeredObserver.equals(observer)) {
                    return true;
                }
            }

        }

        return false;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // An intent without the event extra is logged and ignored.
        AppEvent appEvent = (AppEvent) intent.getSerializableExtra(AppEventObserver.APP_EVENT);
        if (appEvent == null) {
            L.e(this, "Received a null event: "+ intent.getExtras());
            return;
        }

        Bundle bundle = intent.getExtras();
        // Both lookups scan the command map for the bundle's CMD_REF, so they resolve to the same
        // command, or to null when the command was never registered or has already been removed.
        WeakReference<UserTriggeredEventObserver> userTriggeredCommandListenerWeakReference = getObserverReferenceForBundle(bundle);

        final Command command = getCommandForBundle(bundle);
        // Generic error handling runs before the observer loop and removes the map entry. A second
        // error broadcast for the same command therefore gets no toast.
        if (userTriggeredCommandListenerWeakReference != null &&  command != null) {
            if(appEvent.isCommandError()) {
                handleGenericCommandErrorForListener(appEvent, bundle, command, userTriggeredCommandListenerWeakReference);
            }
        }

        for ( Iterator<WeakReference<AppEventObserver>> iterator = observers.iterator(); iterator.hasNext(); ) {
            WeakReference<AppEventObserver> weakReference = iterator.next();
            AppEventObserver observer = weakReference.get();
            // References whose observer has been collected are skipped.
            if (observer != null) {
                if (observer.isForMe(appEvent, bundle)) {
                    // A UserTriggeredEventObserver receives every accepted event except
                    // ECommandExecuted. Its command is still removed below.
                    if (!(observer instanceof UserTriggeredEventObserver) || appEvent != AppEvent.ECommandExecuted)
                        observer.handleEvent(appEvent, bundle);

                    // Every observer accepting the event removes its own command for the event; an
                    // observer that never added it removes null.
                    if (appEvent == AppEvent.ECommandExecuted)
                        observer.removeCommand(observer.getCommandForEventBundle(bundle));
                }
            }
        }

        // Once executed, the command is dropped, so later broadcasts with the same reference no
        // longer trigger generic error handling.
        if (appEvent == AppEvent.ECommandExecuted && command != null)
            commandErrorListenerMap.remove(command);
    }

    /**
     * Keyed by the command itself; the entry is removed after an error has been handled or once the command has executed.
     */
    public static void registerUserTriggeredCommandObserver(UserTriggeredCommand userTriggeredCommand) {
        // The key is the command object, while lookups go through each key's CMD_REF. Registering
        // the same command again replaces its observer.
        commandErrorListenerMap.put(userTriggeredCommand, userTriggeredCommand.getObserverReference());
    }

    private WeakReference<UserTriggeredEventObserver> getObserverReferenceForBundle(Bundle bundle) {
        Command command = getCommandForBundle(bundle);
        return command != null ? commandErrorListenerMap.get(command) : null;
    }

    private Command getCommandForBundle(Bundle bundle) {
        // This is a linear scan, and the first command whose reference matches the bundle wins.
        for (Command command : commandErrorListenerMap.keySet()) {
            if (AppEventBroadcaster.isForCommand(command, bundle))
                return command;
        }

        return null;
    }

    //Unique to UserTriggeredEvents
    private void handleGenericCommandErrorForListener(final AppEvent event, final Bundle bundle,
                                                      final Command command,
                                                      final WeakReference<UserTriggeredEventObserver> userTriggeredEventObserverReference) {
        String commandName = command.getClass().getSimpleName();
        L.d(this, "Handling generic command error for " + commandName);

        //Check the type of error.
        String message = null;
        // The error type is set by fireNetworkErrorBroadcast or fireServerErrorBroadcast. Network
        // gives the time-out text and Server gives the localised text. Any other type leaves
        // message null.
        Command.ErrorType errorType = (Command.ErrorType) bundle.get("command_error_type");
        if (errorType.isNetwork()) {
            message = serverTimeOutErrorMessage;
            L.d(this, "Server timed out for command " + commandName);
        } else if (errorType.isServer()) {
            message = bundle.getString("command_server_localised_error_string");

            int serverErrorCode = bundle.getInt("command_server_error");
            String serverErrorMessage = bundle.getString("command_server_error_string");
            L.d(this, "Server issued error for command " + commandName
                    + ": Error " + serverErrorCode + " " + serverErrorMessage);
        }

        // If the observer has been collected, no toast or dialog is shown, but the entry is still
        // removed below.
        final UserTriggeredEventObserver userTriggeredEventObserver = userTriggeredEventObserverReference.get();

        //Now we handle the toast message. We check if we want to disable the error handling message
        //for the given type of server error.
        if (userTriggeredEventObserver != null) {
            // By default the observer suppresses the toast for the forced-upgrade and
            // forced-maintenance codes while its activity is alive, because those cases get a
            // dialog below instead.
            if (!userTriggeredEventObserver.disableGenericErrorHandlingMessage(event, bundle, userTriggeredEventObserver.getErrorType(bundle)))
                UiUtils.getToast(TorchApplication.instance, message).show();

            //In the case of a forced upgrade or forced maintenance server error, we need to display a dialog.
            Command.ErrorType serverErrorType = userTriggeredEventObserver.getErrorType(bundle);
            final WeakReference<Activity> mainActivityWeakReference = userTriggeredEventObserver.getActivityWeakReference();
            // A dialog needs a server error and an activity that is still alive.
            if (serverErrorType != null && mainActivityWeakReference != null &&
                    serverErrorType.isServer() && mainActivityWeakReference.get() != null) {
                final int serverErrorCode = bundle.getInt("command_server_error");
                if (serverErrorCode == MyriadApi.appForcedUpgradeCode) {
                    ApplicationUtils.INSTANCE.showForcedUpgradeDialog(mainActivityWeakReference.get());
                } else if (serverErrorCode == MyriadApi.appForcedMaintenanceCode) {
                    ApplicationUtils.INSTANCE.showServiceUnavailableDialog(mainActivityWeakReference.get());
                }
            }
        }

        //Remove the Command from the association map.
        commandErrorListenerMap.remove(command);
    }
}

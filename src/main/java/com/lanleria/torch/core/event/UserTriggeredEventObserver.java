/*
 * Binds an observer weakly to an Activity so the receiver can show error dialogs on it without
 * keeping it alive. Only UserTriggeredCommands are accepted. The receiver asks
 * disableGenericErrorHandlingMessage whether to skip its toast, and subclasses can use
 * isFailedCommand to identify which of their commands failed.
 */
package com.lanleria.torch.core.event;

import android.app.Activity;
import android.os.Bundle;

import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.app.UserTriggeredCommand;

import java.lang.ref.WeakReference;

public abstract class UserTriggeredEventObserver extends AppEventObserver {

    //Used in UserTriggeredEventObservers for any error handling messages
    private final WeakReference<Activity> activityWeakReference;

    public UserTriggeredEventObserver(final Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    /**
     * Returns true only for ECommandError whose CMD_REF matches one of this observer's queued
     * commands of exactly that class. A subclass does not match, because Class.equals is used.
     */
    protected boolean isFailedCommand(Class<? extends Command> commandClass, AppEvent event, Bundle bundle) {
        if (event == AppEvent.ECommandError) {
            final Command failedCommand = getCommandForEventBundle(bundle);
            if (failedCommand != null)
                return failedCommand.getClass().equals(commandClass);
        }

        return false;
    }

    @Override
    public void addCommand(Command command) {
        // Other commands are rejected before being queued or handed to CommandScheduler.
        if (!(command instanceof UserTriggeredCommand))
            throw new IllegalArgumentException("Command should be an instance of " + UserTriggeredCommand.class.getSimpleName());

        super.addCommand(command);
    }

    //Error handling. Note that all classes have default generic error handling. You can override
    //this to disable and enable this dependant on the type of error
    public boolean disableGenericErrorHandlingMessage(AppEvent event, Bundle bundle, Command.ErrorType errorType) {

        boolean disable = false;

        // This expects a bundle that carries command_error_type. The receiver calls it only for
        // command errors, whose bundles set it.
        if (getErrorType(bundle).isServer()) {
            int serverErrorCode = bundle.getInt("command_server_error");
            // Suppression requires a live activity, matching the receiver, which shows the dialog
            // only then.
            if (activityWeakReference.get() != null && (serverErrorCode == MyriadApi.appForcedMaintenanceCode
                    || serverErrorCode == MyriadApi.appForcedUpgradeCode))
                disable = true;
        }

        return disable;
    }

    /**
     * The no-op handleEvent suits commands that need only the receiver's generic error toast and
     * dialogs.
     */
    public static UserTriggeredEventObserver getGenericEventObserver(Activity activity) {
        return new UserTriggeredEventObserver(activity) {
            @Override
            public void handleEvent(AppEvent event, Bundle bundle) {
            }
        };
    }

    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }
}

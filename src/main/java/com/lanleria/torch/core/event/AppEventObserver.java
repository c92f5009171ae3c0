package com.lanleria.torch.core.event;

import android.os.Bundle;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.core.CommandScheduler;
import com.pritanix.messenger.model.impl.response.error.MessengerErrorCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base for anything receiving app events through AppEventReceiver; it also tracks the commands it
 * started so their events can be routed back to it.
 */
public abstract class AppEventObserver {

    public static final String APP_EVENT = "APP_EVENT";
    private CommandLifeCycleListener commandLifeCycleListener;
    private EmptyObserverListener emptyListener;

    public interface CommandLifeCycleListener {
        void onCommandAdded(Command command);
        void onCommandRemoved(Command command);
    }

    public interface EmptyObserverListener {
        void onObserverEmpty();
    }

    /* command info - optional in observers that don't use commands */
    private final List<Command> commandQueue = new ArrayList<Command>();

    /**
     * Sets the listener notified when a {@link Command} is added to or removed from this observer.
     */
    public void setCommandLifeCycleListener(CommandLifeCycleListener commandLifeCycleListener) {
        this.commandLifeCycleListener = commandLifeCycleListener;
    }

    /**
     * {@link AppEvent}s listed here are only delivered to this observer when they belong to
     * one of its own commands.
     */
    public AppEvent[] observeInternalEventsOnly(){
        return new AppEvent[]{};
    }

    /**
     * Assumes the bundle carries an error type; without "command_error_type" getErrorType returns
     * null and this throws.
     */
    public boolean isServerError(Bundle bundle, MessengerErrorCodes code) {
        boolean error = false;

        if (getErrorType(bundle).isServer()) {
            int serverError = bundle.getInt("command_server_error");
            if (code.getCode() == serverError)
                error = true;
        }

        return error;
    }

    /**
     * Returns null for a null bundle or one without an error type, so callers must check before
     * use.
     */
    public Command.ErrorType getErrorType(Bundle bundle) {
        if (bundle != null && bundle.containsKey("command_error_type"))
            return (Command.ErrorType) bundle.getSerializable("command_error_type");

        return null;
    }

    protected Command getCommandForEventBundle(Bundle bundle) {
        for (Command command : commandQueue) {
            if (AppEventBroadcaster.isForCommand(command, bundle))
                return command;
        }
        return null;
    }

    /**
     * Checks if a given event is intended for this class.
     * Events that are neither {@link AppEvent#ECommandError} nor listed in {@link #observeInternalEventsOnly()}
     * are always accepted; any event is accepted when it belongs to one of this observer's commands.
     * @param event event received in {@link com.lanleria.torch.core.event.AppEventReceiver}
     */
    public boolean isForMe(AppEvent event, Bundle bundle) {
        // Example: with no internal-only events declared, ECommandExecuted reaches every observer,
        // but ECommandError only reaches the observer owning that command.
        return (!event.isCommandError() && !Arrays.asList(observeInternalEventsOnly()).contains(event))
                || getCommandForEventBundle(bundle) != null;
    }

    /**
     * The command is queued locally before being handed to the scheduler, so events it fires can
     * already be matched to this observer.
     */
    public void addCommand(Command command) {
        synchronized (commandQueue) {
            commandQueue.add(command);
            CommandScheduler.INSTANCE.add(this, command);

            if (commandLifeCycleListener != null)
                commandLifeCycleListener.onCommandAdded(command);
        }
    }

    /**
     * The empty listener fires on removal only, so an observer that never added a command is never
     * reported empty.
     */
    public void removeCommand(Command command) {
        synchronized (commandQueue) {
            commandQueue.remove(command);

            if (commandLifeCycleListener != null)
                commandLifeCycleListener.onCommandRemoved(command);

            // check for empty on completion removal only
            if (commandQueue.isEmpty() && emptyListener != null)
                emptyListener.onObserverEmpty();
        }
    }

    /**
     * Reads without taking the queue lock.
     */
    public boolean hasCommands() {
        return !commandQueue.isEmpty();
    }

    public void setEmptyListener(EmptyObserverListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Handle valid events here.
     */
    public abstract void handleEvent(final AppEvent event, final Bundle bundle);
}

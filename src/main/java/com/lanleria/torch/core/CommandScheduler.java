package com.lanleria.torch.core;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.command.core.ApiEventCommand;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;

import java.util.Arrays;
import java.util.List;

public enum CommandScheduler {

    /** the instance */
    INSTANCE;

    /** private references to sub-components */
    private final CommandQueue queue = CommandQueue.INSTANCE;
    private final CommandExecutor executor = CommandExecutor.INSTANCE;

    /** whether or not the scheduler is initialised */
    private boolean isInitialised;

    /** the list of commands which are dependent on network connectivity */
    private final List<CommandType> networkDependentCommands;

    /** constructor */
    private CommandScheduler() {
        // API is in this list too, but notifyNetworkChanged handles it separately.
        networkDependentCommands = Arrays.asList(CommandType.API, CommandType.NETWORK, CommandType.USER_NETWORK);
    }

    /**
     * Initialise at application start time
     */
    public synchronized void init() {

        L.d(this, "Initialising " + CommandScheduler.class.getSimpleName());
        queue.init();

        // set the initialised flag after the queue initialisation
        isInitialised = true;

        // start any commands already in the queue
        for (CommandType commandType : CommandType.values()) {
            executeCommand(commandType, getNextCommand(commandType));
        }
    }

    /**
     * Add a command to the queue
     * @param adder the entity adding the command
     * @param command the command to add
     */
    public void add(Object adder, Command command) {
        if (command != null) {
            // This block locks the same monitor as CommandQueue's synchronized methods, so the add
            // is atomic with respect to other queue operations.
            synchronized (queue) {
                queue.add(adder, command);
            }
            executeCommand(command.getType(), getNextCommand(command.getType()));
        }
    }

    /**
     * Execute the specified command through the executor, unless the scheduler is not yet initialised.
     * @param commandType the type of command to execute
     * @param command the command to execute
     */
    private void executeCommand(CommandType commandType, Command command) {
        if (isInitialised)
            executor.execute(commandType, command);
    }

    /**
     * Get the next command in the queue which is eligible to run
     * @return the next command in the queue which is eligible to run or null if there are no further commands
     */
    private synchronized Command getNextCommand(CommandType type) {

        boolean shouldContinue = shouldContinue(type);
        L.v(this, "Thread " + type + " should" + (shouldContinue ? " " : " not ") + "continue");

        Command command = queue.getNext(type);

        // if the thread should not continue then only commands added via a user action are returned
        if (!shouldContinue && !(command instanceof UserTriggeredCommand))
            command = null;

        return command;
    }

    /**
     * Handle execution result for the given command
     * Must only ever be called by the command executor
     * @param finishedCommand the command that has just finished execution
     * @param commandResult the result of the execution
     */
    synchronized void handleFinishedCommand(Command finishedCommand, CommandResult commandResult) {

        // command engine caller must always return a result
        if (commandResult == null) {
            // A null result is treated as a programming error.
            throw new RuntimeException("Someone forgot to return a result for this command");
        }

        // unsuccessful commands with no retries left, and user triggered ones, fail outright
        if (!commandResult.isSuccess() && (finishedCommand.getRetryCount() <= 0 || finishedCommand instanceof UserTriggeredCommand)) {
            commandResult = CommandResult.EFailed;
        }
        CommandType commandType = finishedCommand.getType();
        L.d(this, "Command result for " + commandType + " " + finishedCommand.getClass().getSimpleName() + ": " + commandResult);

        // API commands are always removed whatever the result. The next alarm restarts aggressive
        // polling only after a success.
        if (finishedCommand.getType().isApi()) {
            // remove API event commands which have executed
            synchronized (queue) {
                queue.remove(finishedCommand);
            }

            AppManager.INSTANCE.setApiEventAlarm(commandResult.isSuccess());

        } else {
            // failed and successful commands are removed from the queue, retried ones stay
            synchronized (queue) {
                switch (commandResult) {
                    case EFailed:

                        if (finishedCommand instanceof UserTriggeredCommand) {
                            if (finishedCommand.getServerError() == null) {
                                AppEventBroadcaster.fireNetworkErrorBroadcast((UserTriggeredCommand) finishedCommand);
                            } else {
                                AppEventBroadcaster.fireServerErrorBroadcast((UserTriggeredCommand) finishedCommand);
                                L.e(this, finishedCommand.getServerError().getMessage());
                            }
                        }

                        // EFailed falls through into ESuccess, so failed commands are also removed
                        // after handleFailure.
                        finishedCommand.handleFailure();

                    case ESuccess:
                        // The queue lock is already held here; Java monitors are reentrant, so
                        // this does not block.
                        synchronized (queue) {
                            queue.remove(finishedCommand);
                        }
                        break;
                    case EFailedNetwork:
                    case ERetry:
                        // stays in the queue
                        L.v(this, "Retrying " + finishedCommand);
                        break;
                }

                // reschedule the API alarm if the API thread is able to run
                if (shouldContinue(CommandType.API)) {
                    // commandType is never API in this branch, so the argument is always true, and
                    // any finished non-API command restarts aggressive polling.
                    AppManager.INSTANCE.setApiEventAlarm(!commandType.isApi() || commandResult.isSuccess());
                }

                L.d(this, "Command executed: " + finishedCommand);
            }
        }
        // If the handler thread is already draining this type, startCommands does nothing.
        executeCommand(commandType, getNextCommand(commandType));
    }

    /**
     * Determine whether the specified thread should continue
     * Some functions are dependent on network connectivity, other need an API registration id
     * @param type the thread to evaluate
     * @return true if thread should continue, false otherwise
     */
    private synchronized boolean shouldContinue(CommandType type) {

        boolean shouldContinue = true;

        // the API thread  requires:
        // - a registration id
        // - network connectivity
        if (type.isApi())
            shouldContinue = Preference.ApiRegistrationId.get() != null && AppManager.INSTANCE.isNetworkAvailable.get();

            // all other network dependent commands require network connectivity
        else if (networkDependentCommands.contains(type))
            shouldContinue = AppManager.INSTANCE.isNetworkAvailable.get();

        return shouldContinue;
    }

    /**
     * Notify the scheduler that network availability has changed
     * If network is restored, the engine will be triggered
     */
    synchronized void notifyNetworkChanged() {

        if (AppManager.INSTANCE.isNetworkAvailable.get()) {

            // start all stopped commands
            for (CommandType commandType : networkDependentCommands) {

                // API commands are handled below
                if (!commandType.isApi()) {
                    executeCommand(commandType, getNextCommand(commandType));
                }
            }

            // aggressive polling is in progress
            boolean continueAggressivePollingAfterABreak = Preference.AggressivePollingIteration.get(-1) != -1;

            // add API polling command
            if (continueAggressivePollingAfterABreak || AppManager.INSTANCE.getMode().isActive()) {
                addApiCommand();
            }
        }
    }

    //***********************************************************************************************
    // API EVENT HANDLER
    //***********************************************************************************************

    /**
     * Notify the scheduler that a API event alarm has fired
     */
    public synchronized void notifyApiEventAlarm() {
        addApiCommand();
    }

    /**
     * Notify the scheduler that a GCM command has been received
     */
    synchronized void notifyGcm() {
        addApiCommand();
    }

    /** helper method to add an API command */
    private void addApiCommand() {
            // Requires both a registration id and network connectivity.
            if (shouldContinue(CommandType.API)) {
                add(this, new ApiEventCommand());
                executeCommand(CommandType.API, getNextCommand(CommandType.API));
            }
    }
}

package com.lanleria.torch.core;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.AppEventReceiver;
import com.lanleria.torch.manager.CommandManager;
import com.lanleria.torch.util.L;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One FIFO list per command type. A command stays at the head until remove is called after it
 * executes.
 */
enum CommandQueue {

    /** the instance */
    INSTANCE;

    /** map of command lists */
    private static final Map<CommandType, List<Command>> listMap = new HashMap<CommandType, List<Command>>(CommandType.values().length);
    static {
        for (CommandType type : CommandType.values()) {
            listMap.put(type, new LinkedList<Command>());
        }
    }

    /** indicates if the queue has been loaded with commands from the database */
    private boolean isInitialised;

    /**
     * Add a command to the queue
     * @param adder the entity adding the command
     * @param command the command to add
     */
    synchronized void add(Object adder, Command command) {

        if (adder == null)
            L.e(this, "Adder cannot be null");
        else if (command == null)
            L.e(this, "Command cannot be null");
        else if (adder instanceof Command && !command.isChained())
            L.e(this, "Command " + command + " has been added by command " + adder.getClass().getSimpleName() + " but is not chained to it");
        else {

            CommandType type = command.getType();
            List<Command> list = listMap.get(type);

            L.d(this, adder.getClass().getSimpleName() + " " + adder + " adding command " + command);

            // look for duplicates
            if (list.contains(command)) {
                L.e(this, "Attempted to add same command twice: " + command);
            }

            // add command
            else {
                // Persistent commands are saved before they are queued so they survive a restart.
                // Commands reloaded from the database are deleted there first and saved again
                // here.
                if (command.isPersistent())
                    CommandManager.INSTANCE.saveCommand(command);
                list.add(command);

                // register UserTriggeredCommands as event observers
                if (command instanceof UserTriggeredCommand) {
                    AppEventReceiver.registerUserTriggeredCommandObserver((UserTriggeredCommand) command);
                }
            }
        }
    }

    /**
     * Initialise once, loading stored commands
     */
    synchronized void init() {

        if (!isInitialised) {
            L.d(this, "Initialising " + CommandQueue.class.getSimpleName());
            loadCommands();
            isInitialised = true;
        }
    }

    /**
     * Load commands from database into queue
     */
    private void loadCommands() {

        // upper limit on the number of commands reloaded
        int limit = 200;
        // At most 200 getNext calls are made. ++count runs only while hasNext is true, and null
        // entries also count toward the limit.
        int count = 0;

        // add commands from the database
        while (CommandManager.INSTANCE.hasNext() && ++count <= limit) {
            Command command = CommandManager.INSTANCE.getNext();
            if (command != null) {
                CommandManager.INSTANCE.delete(command);
                L.d(this, "Reloading command " + command);
                add(this, command);
            }
        }
    }

    /**
     * Get next command in the queue of the specified type. This method returns but does not remove the command.
     * Commands should be removed only once they have finished execution.
     * @param type the type of command to return
     * @return the next command in the queue. null if there are no further commands.
     */
    synchronized Command getNext(CommandType type) {
        L.v(this, "Getting next " + type + " command");
        List<Command> commands = listMap.get(type);
        // Only looks at the head; the command is not removed.
        return commands.isEmpty() ? null : commands.get(0);
    }

    /**
     * Remove a command from the queue
     * Must always be called when command is executed
     * @param command the command to remove
     */
    synchronized void remove(Command command) {

        L.v(this, "Removing " + command);

        List<Command> commands = listMap.get(command.getType());
        commands.remove(command);

        if (command.isPersistent()) {
            L.v(this, "Removing " + command + " from DB");
            CommandManager.INSTANCE.delete(command);
        }

        // announce execution of the last command
        if (command.isLast()) {
            AppEventBroadcaster.fireBundleBroadcast(AppEvent.ECommandExecuted, command.getReferenceBundle());
        }
    }
}

package com.lanleria.torch.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.util.CrashUtils;
import com.lanleria.torch.util.L;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * One HandlerThread per CommandType, all started in the static block. Different types run in
 * parallel, while commands of one type run one after another.
 */
public enum CommandExecutor {

    /** the instance */
    INSTANCE;

    /** map of command handler threads */
    private static final HashMap<CommandType, CommandHandlerThread> threadMap = new HashMap<CommandType, CommandHandlerThread>(CommandType.values().length);
    static {
        for (CommandType type : CommandType.values()) {
            CommandHandlerThread thread = new CommandHandlerThread(type);
            thread.start();
            CrashUtils.handleCrash(thread);
            threadMap.put(type, thread);
        }
    }

    /** set of command handler threads which are currently running */
    private static final Set<CommandType> runningThreads = new HashSet<CommandType>(CommandType.values().length);

    /** the command execution queue */
    private static final CommandQueue queue = CommandQueue.INSTANCE;

    /** the power manager */
    private final PowerManager powerManager;

    /** the wake lock */
    private final PowerManager.WakeLock wakeLock;

    /** whether or not the wake lock has been acquired */
    private boolean isWakeLockUsed;

    /** construction */
    private CommandExecutor() {
        powerManager = (PowerManager) TorchApplication.instance.getSystemService(Context.POWER_SERVICE);
        // A single partial wake lock is shared by all handler threads and is held while any of
        // them is running.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Torch Command Scheduler");
    }

    /**
     * Handle notification of thread start/stop
     * If no threads are running, release the wake lock, to avoid battery drain
     * @param commandType the command type
     * @param isRunning true if the thread is now running, false if it has now stopped
     */
    private void notifyThreadRunning(CommandType commandType, boolean isRunning) {

        // The running set and the wake lock decision are updated under one lock, so a start and a
        // stop on two threads cannot leave the lock in the wrong state.
        synchronized (runningThreads) {
            if (isRunning) {
                L.v(this, commandType + " thread is running");
                runningThreads.add(commandType);
            }
            else {
                L.v(this, commandType + " thread stopped");
                runningThreads.remove(commandType);
            }

            L.v(this, runningThreads.size() + " thread(s) running");
            if (runningThreads.size() > 0)
                acquireWakeLock();
            else
                releaseWakeLock();
        }
    }

    //***********************************************************************************************
    // EXECUTION
    //***********************************************************************************************

    /**
     * Start the handler thread for the command type if there is a command to execute
     * @param commandType the type of command to execute
     * @param command the command to execute
     */
    void execute(CommandType commandType, Command command) {
        // The command is not passed on; the handler thread pulls its work from the queue itself.
        if (command != null) {
            synchronized (threadMap) {
                threadMap.get(commandType).startCommands();
            }
        }
    }

    /**
     * Notify that command has finished execution
     * @param command the command that has just finished
     * @param result the result of the operation
     */
    public void notifyCommandFinished(Command command, CommandResult result) {
        L.i(this, "Finished " + command.getType() + " " + command);
        CommandScheduler.INSTANCE.handleFinishedCommand(command, result);
    }

    //***********************************************************************************************
    // WAKELOCK
    //***********************************************************************************************

    /**
     * Acquire the wakelock
     */
    @SuppressLint("Wakelock")
    private void acquireWakeLock() {

        // isWakeLockUsed stops a second acquire. Wake locks are reference counted by default, so
        // acquiring twice would need two releases.
        synchronized (wakeLock) {
            if (!isWakeLockUsed) {
                L.v(this, "Acquiring wakelock");
                if (!wakeLock.isHeld()) {
                    try {
                        wakeLock.acquire();
                    }
                    catch (Exception e) {
                        L.e(this, e.getMessage());
                    }
                }
                isWakeLockUsed = true;
            }
            else {
                L.v(this, "Wakelock already in use");
            }
        }
    }

    /**
     * Release the wakelock
     */
    public void releaseWakeLock() {

        synchronized (wakeLock) {
            if (isWakeLockUsed) {
                L.v(this, "Releasing wakelock");
                if (wakeLock.isHeld()) {
                    try {
                        wakeLock.release();
                    } catch (Exception e) {
                        L.e(this, e.getMessage());
                    }
                }
                isWakeLockUsed = false;
            }
            else {
                L.v(this, "Wakelock not in use");
            }
        }
    }

    //***********************************************************************************************
    // HANDLER THREAD
    //***********************************************************************************************

    /**
     * An individual handler thread
     */
    private static final class CommandHandlerThread extends HandlerThread {

        /** command type */
        private final CommandType commandType;

        /** the handler thread handler */
        private Handler handler;

        /** indicates that the command handler thread is currently executing */
        private boolean isStarted;

        /** constructor */
        public CommandHandlerThread(CommandType commandType) {
            super(commandType + " thread");
            this.commandType = commandType;
        }

        /**
         * Start execution of commands
         */
        public void startCommands() {
            // isStarted prevents a second drain loop from being posted while one is queued or
            // running.
            if (!isStarted) {
                isStarted = true;
                handler = new Handler(getLooper());
                handler.post(new Runnable() {
                    @Override public void run() {
                        CommandExecutor.INSTANCE.notifyThreadRunning(commandType, true);
                        // getNext does not remove the command. The loop moves on only once
                        // handleFinishedCommand removes it; a command left in the queue for retry
                        // is returned again at once.
                        for (Command command = queue.getNext(commandType); command != null; command = queue.getNext(commandType)) {
                            L.i(this, "Executing command " + command);
                            CommandResult result = command.execute();
                            CommandExecutor.INSTANCE.notifyCommandFinished(command, result);
                        }
                        // Cleared before reporting the stop, so a startCommands call after the
                        // loop ends posts a new drain.
                        // Cleared and re-checked under the same lock as execute, so a command
                        // queued after the loop ended is not left waiting.
                        synchronized (threadMap) {
                            isStarted = false;
                            if (queue.getNext(commandType) != null)
                                startCommands();
                        }
                        CommandExecutor.INSTANCE.notifyThreadRunning(commandType, false);
                    }
                });
            }
        }
    }
}

/*
 * Collapses repeated, equal notification commands into one shown notification. buffer sets an
 * alarm keyed by the unique id of the first command in a run of equal commands and keeps only the
 * newest of them. When that id comes back through showLatestNotification, every buffered id equal
 * to it is dropped and the newest equal command is handed to the CommandScheduler. Both
 * collections are guarded by the enum's lock.
 */
package com.lanleria.torch.command.app.notification;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.core.AppManager;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public enum NotificationCommandBuffer {
	INSTANCE;

	public final static int notificationBufferDuration = TorchApplication.instance.getResources().getInteger(R.integer.notification_buffer_duration_millis);

	/**
	 * Holds at most one command per equality class, and it is always the most recently buffered
	 * one.
	 */
	private final HashSet<NotificationCommand> commandSet = new HashSet<NotificationCommand>();
	/**
	 * Maps each buffered unique id to its command, so an alarm id can be resolved back to its
	 * batch.
	 */
	private final HashMap<String, NotificationCommand> commandMap = new HashMap<String, NotificationCommand>();

	public synchronized void buffer(NotificationCommand command){
		if(!commandSet.contains(command)){
			L.d(this, "Setting buffer alarm for new notification " + command);

			AppManager.INSTANCE.setNotificationAlarm(command.getUniqueId());
		}

		commandMap.put(command.getUniqueId(), command);
		// HashSet.add keeps an existing equal element, so the old one is removed first to let the
		// newer command replace it.
		commandSet.remove(command);
		commandSet.add(command);
	}

	private synchronized NotificationCommand getLatestNotificationCommand(String commandId){
		NotificationCommand ret = null;

		Command originalCommand = commandMap.get(commandId);
		if(originalCommand != null){
			List<String> batchedCommandIds = new ArrayList<String>();
			// Example: A1 under id a, then an equal A2 under id b, leave one alarm for a;
			// showLatestNotification(a) clears both ids and returns A2, while a later call with b
			// finds nothing.
			for(Map.Entry<String, NotificationCommand> batchedEntry : commandMap.entrySet()){
				if(originalCommand.equals(batchedEntry.getValue())){
					batchedCommandIds.add(batchedEntry.getKey());
				}
			}

			// Removal waits until the scan ends, because removing from commandMap while iterating
			// its entry set would throw ConcurrentModificationException.
			for (String batchedCommandId : batchedCommandIds) {
				commandMap.remove(batchedCommandId);
			}

			L.d(this, "Cleared " + batchedCommandIds.size() + " batched notification(s)");

			for(NotificationCommand setCommand : commandSet){
				if(originalCommand.equals(setCommand)){
					ret = setCommand;
					break;
				}
			}
			
			if(ret != null) {
				L.d(this, "Returning latest notification " + ret);
				
				commandSet.remove(ret);
			}
		}

		return ret;
	}

	public synchronized void showLatestNotification(String commandId){
		NotificationCommand command = getLatestNotificationCommand(commandId);
		if(command != null){
			L.d(this, "Showing latest notification " + command);
			
			CommandScheduler.INSTANCE.add(this, command);
		}
	}
}

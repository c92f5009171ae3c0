/*
 * Keeps an in-memory set of notification alerts fed by NotificationsPoller and tells registered
 * listeners whether any alerts exist and how many. Polling runs through one lazily created poller
 * that is started only once the user is authenticated. Alerts arrive through
 * updateNotificationsFromPolling and are removed all at once or by conversation or direct-message
 * user, and each of these changes ends by pushing the current count to every listener. Listeners
 * are held weakly, so one that is no longer referenced elsewhere drops out of the set without
 * being unregistered.
 */
package com.pritanix.versyplus.polling.notification;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.NotificationPollingListener;
import com.pritanix.versyplus.common.type.polling.PollingListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.notification.GenericNotificationAlert;
import com.pritanix.versyplus.notification.NotificationAlert;
import com.pritanix.versyplus.polling.PollingManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class NotificationPollingManager extends PollingManager {
    
	private static NotificationPollingManager instance;
	
	/**
	 * Because this is a set, an alert equal to one already held is not added again and the count
	 * does not change; every change to it locks on the set itself.
	 */
	private Set<NotificationAlert> notificationsSet;
	
    private NotificationsPoller notificationsPoller;
    
    private Set<NotificationPollingListener> pollingListenerSet;

    private NotificationPollingManager() {
    	notificationsSet = new HashSet<NotificationAlert>();
    	// Backed by a WeakHashMap, so the manager does not keep listeners alive, and the order in
    	// which they are notified is unspecified.
    	pollingListenerSet = Collections.newSetFromMap(new WeakHashMap<NotificationPollingListener, Boolean>());
    }

    @Override
    public void startPolling(boolean isInitialDelay) {
        if (!UserHelper.getInstance().isUserAuthenticated()) {
            L.w("App-Versy", "NotificationPollingManager.startPolling - user not registered, do nothing");
        } else {
            if (notificationsPoller == null) {
                notificationsPoller = new NotificationsPoller();
            }
            if (!notificationsPoller.isPolling()) {
                notificationsPoller.startPolling(isInitialDelay);
            }
        }
    }

    @Override
    public void stopPolling() {
        if (notificationsPoller != null && notificationsPoller.isPolling()) {
        	notificationsPoller.stopPolling();
        }
    }

    @Override
    public void registerListener(PollingListener pollingListener) {
    	// Listeners of any other PollingListener type are turned away, so every member of the set
    	// can take the notification callbacks.
    	if (!(pollingListener instanceof NotificationPollingListener)) {
    		L.w("App-Versy", "NotificationPollingManager.registerListener - listener not NotificationPollingListener, do nothing");
    		return;
    	}
        pollingListenerSet.add((NotificationPollingListener) pollingListener);
        // A new listener gets the current state straight away: with three alerts held it receives
        // onNotificationsPolling(true) and then a count of 3.
        if (pollingListener != null) {
            ((NotificationPollingListener) pollingListener).onNotificationsPolling(!notificationsSet.isEmpty());
            ((NotificationPollingListener) pollingListener).onNotificationsPollingCountUpdate(notificationsSet.size());
        }
    }

    @Override
    public boolean unregisterListener(PollingListener pollingListener) {
        return pollingListenerSet.remove(pollingListener);
    }

    @Override
    public void clear() {
    	synchronized(notificationsSet) {
    		notificationsSet.clear();
    	}
        notifyListenersCountUpdate();
    }

    public void clearConversationSpecificNotification(String contentId) {
        synchronized(notificationsSet) {
        	Iterator<NotificationAlert> iter = notificationsSet.iterator();
        	// Removal goes through the iterator so the set can change while it is walked; only
        	// GenericNotificationAlert entries are tested, and other alerts stay.
        	while (iter.hasNext()) {
        		NotificationAlert notificationAlert = iter.next();
        		if (notificationAlert instanceof GenericNotificationAlert) {
	                GenericNotificationAlert genericNotificationAlert = (GenericNotificationAlert) notificationAlert;
	                if (genericNotificationAlert.isMatchingConversationSpecificAlert(contentId)) {
	                	iter.remove();
	                }
        		}
        	}
        }
        notifyListenersCountUpdate();
    }

    public void clearDMSpecificNotification(String userId) {
        synchronized(notificationsSet) {
        	Iterator<NotificationAlert> iter = notificationsSet.iterator();
        	while (iter.hasNext()) {
        		NotificationAlert notificationAlert = iter.next();
        		if (notificationAlert instanceof GenericNotificationAlert) {
	                GenericNotificationAlert genericNotificationAlert = (GenericNotificationAlert) notificationAlert;
	                if (genericNotificationAlert.isMatchingDMSpecificAlert(userId)) {
	                	iter.remove();
	                }
        		}
        	}
        }
        notifyListenersCountUpdate();
    }

    /**
     * Adds the batch, then reports true and the total count to each listener, even when every
     * alert in the batch was already present.
     */
    public void updateNotificationsFromPolling(List<GenericNotificationAlert> genericNotificationAlerts) {
        synchronized(notificationsSet) {
        	notificationsSet.addAll(genericNotificationAlerts);
        }
        for (NotificationPollingListener notificationPollingListener : pollingListenerSet) {
        	notificationPollingListener.onNotificationsPolling(true);
        	notificationPollingListener.onNotificationsPollingCountUpdate(notificationsSet.size());
        }
    }

    private void notifyListenersCountUpdate() {
        for (NotificationPollingListener notificationPollingListener : pollingListenerSet) {
        	notificationPollingListener.onNotificationsPollingCountUpdate(notificationsSet.size());
        }
    }

    public synchronized static NotificationPollingManager getInstance() {
        if (instance == null) {
            instance = new NotificationPollingManager();
        }
        return instance;
    }
}

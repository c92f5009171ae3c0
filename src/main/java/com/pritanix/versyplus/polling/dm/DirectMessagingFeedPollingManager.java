/*
 * Singleton that owns one DirectMessagingFeedDeltaPoller and keeps, per user id, a "new posts"
 * flag and the ContentPollingListener to notify. startPolling first stops any running poll, so at
 * most one user's feed is polled at a time, and it then needs an authenticated user. Results
 * arrive through updateDMFeedFromPolling from the feed poller and updateDMFeedsFromDMUsersPolling
 * from the users poller; both set the flag and notify the listener registered for that user. A
 * listener gets the current flag as soon as it registers.
 */
package com.pritanix.versyplus.polling.dm;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.ContentPollingListener;
import com.pritanix.versyplus.common.type.polling.PollingListener;
import com.pritanix.versyplus.common.type.publish.PendingContentManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.polling.PollingManager;
import com.pritanix.versyplus.service.ServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DirectMessagingFeedPollingManager extends PollingManager {

	private static DirectMessagingFeedPollingManager instance;
	
	private DirectMessagingFeedDeltaPoller directMessagingFeedDeltaPoller;
	
	/**
	 * Used to match polled direct ids against items that are still pending locally.
	 */
	private PendingContentManager pendingContentManager = ServiceManager.getInstance().getPendingContentManager();
	
	/**
	 * Entries start as false on first registration, and clear resets them to false.
	 */
	private Map<String, Boolean> pollingNewPostsMap = new HashMap<String, Boolean>();
	/**
	 * A WeakHashMap holds its user-id keys weakly, so an entry may vanish once nothing else
	 * references the key string; the listeners themselves are held strongly.
	 */
	private Map<String, ContentPollingListener> pollingListenerMap = new WeakHashMap<String, ContentPollingListener>();
	
	private DirectMessagingFeedPollingManager() {
		
	}

	@Override
	public void startPolling(String objectId, boolean isInitialDelay) {
		
		// Runs before the authentication check, so even a rejected call leaves no poll running.
		stopPolling();
		
		if (!UserHelper.getInstance().isUserAuthenticated()) {
			L.w("App-Versy", "DirectMessagingFeedPollingManager.startPolling - user not registered, do nothing");
			return;
		}
		
		// Created lazily once and reused across restarts.
		if (this.directMessagingFeedDeltaPoller == null) {
			this.directMessagingFeedDeltaPoller = new DirectMessagingFeedDeltaPoller();
		}
		
		this.directMessagingFeedDeltaPoller.startPolling(objectId, isInitialDelay);
	}
	
	@Override
	public void stopPolling() {
		if (this.directMessagingFeedDeltaPoller != null && this.directMessagingFeedDeltaPoller.isPolling()) {
			this.directMessagingFeedDeltaPoller.stopPolling();
		}
	}
	
	@Override
	public void stopPolling(String userId) {
		String runningPollingUserId = this.directMessagingFeedDeltaPoller != null ? 
				this.directMessagingFeedDeltaPoller.getRunningPollingUserId() : null;
		// Only a poll for this exact user is stopped; another user's poll keeps running.
		if (runningPollingUserId != null && runningPollingUserId.equals(userId)) {
			this.directMessagingFeedDeltaPoller.stopPolling();
		}
	}
	
	@Override
	public void restartPolling(String userId) {
		// stop polling if same user
		stopPolling(userId);
		// start polling for current user
		startPolling(userId, false);
	}
	
	@Override
	public void registerListener(String userId, PollingListener pollingListener) {
		
		// A null listener also fails the instanceof test but is not returned on, so it is stored
		// under userId and the notification below is skipped.
		if (!(pollingListener instanceof ContentPollingListener)) {
			L.w("App-Versy", "DirectMessagingFeedPollingManager.registerListener - listener not ContentPollingListener, do nothing");
			if (pollingListener != null) {
				return;
			}
		}
		
		this.pollingListenerMap.put(userId, (ContentPollingListener) pollingListener);
		
		// An existing flag is kept, so re-registering does not lose a pending "new posts" state.
		if (!this.pollingNewPostsMap.containsKey(userId)) {
			this.pollingNewPostsMap.put(userId, false);
		}
		
		if (pollingListener != null) {
			((ContentPollingListener) pollingListener).onContentFeedPolling(this.pollingNewPostsMap.get(userId));
		}
	}

	@Override
	public boolean unregisterListener(String userId) {
		// True only when a non-null listener was removed; a user registered with null gives false.
		return this.pollingListenerMap.remove(userId) != null;
	}

	@Override
	public void clear(String userId) {
		this.pollingNewPostsMap.put(userId, false);
	}
	
	void updateDMFeedFromPolling(String userId, List<String> directIds) {
		
		// Null or empty ids mean nothing new, so the flag is cleared and the listener told false.
		if (directIds == null || directIds.isEmpty()) {
			this.pollingNewPostsMap.put(userId, false);
			notifyListenerNewPosts(userId, false);
            return;
        }
		
		try {
			// When the pending content manager reports that not every id was handled, the flag
			// becomes true; if it throws, the flag and listener are left unchanged.
			boolean isAllHandled = this.pendingContentManager.updatePendingItemAfterDeltaPoll(directIds);
			if (!isAllHandled) {
				this.pollingNewPostsMap.put(userId, true);
				notifyListenerNewPosts(userId, true);
			} else {
				this.pollingNewPostsMap.put(userId, false);
				notifyListenerNewPosts(userId, false);
			}
		} catch (Exception e) {
			L.e("Polling-Versy", "DirectMessagingFeedPollingManager.updateDMFeedFromPolling - an error occurred", e);
		}
	}
	
	void updateDMFeedsFromDMUsersPolling(List<String> userIds) {
		// Every listed user is marked as having new posts, whatever the earlier flag; a null list
		// would throw here, which the users poller avoids by passing an empty list.
		synchronized (this.pollingNewPostsMap) {
            for (String userId : userIds) {
            	this.pollingNewPostsMap.put(userId, true);
				notifyListenerNewPosts(userId, true);
            }
        }
	}
	
	private void notifyListenerNewPosts(String userId, boolean hasNewPosts) {
		ContentPollingListener pollingListener = this.pollingListenerMap.get(userId);
		if (pollingListener != null) {
			pollingListener.onContentFeedPolling(hasNewPosts);
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DirectMessagingFeedPollingManager getInstance() {
		if (instance == null) {
			instance = new DirectMessagingFeedPollingManager();
		}
		return instance;
	}
	
}

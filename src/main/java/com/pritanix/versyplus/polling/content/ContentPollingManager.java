/*
 * Singleton that drives one ContentFeedDeltaPoller, so at most one feed is polled at a time, and
 * keeps a per-object-id flag telling whether polling found posts not yet handled. Delta results
 * come back through updateContentFeedFromPolling. Ids that the pending content manager reports as
 * all handled leave the flag false; otherwise it becomes true. A listener registered for an id is
 * told the current flag right away and again after every poll result for that id, and clear resets
 * the flag.
 */
package com.pritanix.versyplus.polling.content;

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

/**
 * Manager class for content polling
 */
public final class ContentPollingManager extends PollingManager {

    /**
     * Created lazily by getInstance.
     */
    private static ContentPollingManager instance;

    /**
     * Created on the first authenticated startPolling and reused afterwards.
     */
    private ContentFeedDeltaPoller contentFeedDeltaPoller;

    private PendingContentManager pendingContentManager = ServiceManager.getInstance().getPendingContentManager();

    /**
     * Flag per object id; it outlives listener unregistration and changes only through clear,
     * registration of an unknown id or a poll result.
     */
    private Map<String, Boolean> pollingNewPostsMap = new HashMap<String, Boolean>();
    /**
     * At most one listener per object id; registering again replaces the previous one.
     */
    private Map<String, ContentPollingListener> pollingListenerMap = new WeakHashMap<String, ContentPollingListener>();

    private ContentPollingManager() {
        // hidden
    }

    @Override
    public void startPolling(String objectId, boolean isInitialDelayNeeded) {
        // Stops any running feed first, since the poller ignores start requests while running;
        // this lets a caller switch from one id to another.
        stopPolling();
        if (!UserHelper.getInstance().isUserAuthenticated()) {
            L.w("App-Versy", "ContentPollingManager.startPolling - user not registered, do nothing");
            return;
        }
        if (contentFeedDeltaPoller == null) {
            contentFeedDeltaPoller = new ContentFeedDeltaPoller();
        }
        contentFeedDeltaPoller.startPolling(objectId, isInitialDelayNeeded);
    }

    @Override
    public void stopPolling() {
        if (contentFeedDeltaPoller != null && contentFeedDeltaPoller.isPolling()) {
            contentFeedDeltaPoller.stopPolling();
        }
    }

    @Override
    public void stopPolling(String objectId) {
        String pollingObjectId = contentFeedDeltaPoller != null ? contentFeedDeltaPoller.getRunningPollingObjectId() : null;
        if (pollingObjectId != null && pollingObjectId.equals(objectId)) {
            contentFeedDeltaPoller.stopPolling();
        }
    }

    @Override
    public void restartPolling(String objectId) {
        // Starts again with no initial delay; startPolling also stops any other running feed.
        stopPolling(objectId);
        startPolling(objectId, false);
    }

    @Override
    public void registerListener(String objectId, PollingListener listener) {
        // A null listener is accepted: it is stored and the flag is initialised, but no callback
        // is made.
        if (listener != null && !(listener instanceof ContentPollingListener)) {
            L.w("App-Versy", "ContentPollingManager.registerListener - listener not ContentPollingListener, do nothing");
            return;
        }
        pollingListenerMap.put(objectId, (ContentPollingListener) listener);
        // Keeps an existing flag so a listener that re-registers still sees new posts found
        // earlier.
        if (!pollingNewPostsMap.containsKey(objectId)) {
            pollingNewPostsMap.put(objectId, false);
        }
        if (listener != null) {
            ((ContentPollingListener) listener).onContentFeedPolling(pollingNewPostsMap.get(objectId));
        }
    }

    @Override
    public boolean unregisterListener(String objectId) {
        return (pollingListenerMap.remove(objectId) != null);
    }

    @Override
    public void clear(String objectId) {
        pollingNewPostsMap.put(objectId, false);
    }

    /**
     * Called by the poller's listener on the poller handler's thread.
     */
    void updateContentFeedFromPolling(String objectId, List<String> contentIds) {
        if (contentIds == null || contentIds.isEmpty()) {
            pollingNewPostsMap.put(objectId, false);
            notifyListenerNewPosts(objectId, false);
        } else {
            try {
                // True means the pending content manager accounted for every returned id, so
                // nothing new needs to be shown.
                boolean isAllHandled = pendingContentManager.updatePendingItemAfterDeltaPoll(contentIds);
                if (!isAllHandled) {
                    pollingNewPostsMap.put(objectId, true);
                    notifyListenerNewPosts(objectId, true);
                } else {
                    pollingNewPostsMap.put(objectId, false);
                    notifyListenerNewPosts(objectId, false);
                }
            } catch (Exception e) {
                // On an exception, neither the flag nor the listener is updated.
                L.e("Polling-Versy", "ContentPollingManager.updateContentFeedFromPolling - an error occurred", e);
            }
        }
    }

    private void notifyListenerNewPosts(String objectId, boolean hasNewPosts) {
        ContentPollingListener listener = pollingListenerMap.get(objectId);
        if (listener != null) {
            listener.onContentFeedPolling(hasNewPosts);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ContentPollingManager getInstance() {
        if (instance == null) {
            instance = new ContentPollingManager();
        }
        return instance;
    }

}

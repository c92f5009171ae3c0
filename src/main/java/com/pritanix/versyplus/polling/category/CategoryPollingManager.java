/*
 * Singleton that owns one CategoryDeltaPoller and tracks, per category id, whether new posts were
 * seen, pushing that flag to the listener registered for the id. startPolling stops any running
 * poll before starting one for the given category, so at most one category is polled at a time,
 * and only for an authenticated user. Results arrive through updateCategoryFromPolling from the
 * category poller and through updateCategoriesFromUserCategoryPolling from the user-category
 * poller. Both update the flag map under its lock and notify the listener for each id, while clear
 * resets a flag silently.
 */
package com.pritanix.versyplus.polling.category;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.CategoryPollingListener;
import com.pritanix.versyplus.common.type.polling.PollingListener;
import com.pritanix.versyplus.common.type.publish.PendingContentManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.polling.PollingManager;
import com.pritanix.versyplus.service.ServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class CategoryPollingManager extends PollingManager {

    private static CategoryPollingManager instance;

    private CategoryDeltaPoller categoryDeltaPoller;
    private PendingContentManager pendingContentManager;

    /**
     * New-post flag per category id, guarded by synchronizing on this map; an id gets false when a
     * listener first registers for it.
     */
    private Map<String, Boolean> pollingNewPostsMap;
    /**
     * One listener per category id; registering again for the same id replaces the earlier one.
     */
    private Map<String, CategoryPollingListener> pollingListenerMap;

    private CategoryPollingManager() {
        this.pendingContentManager = ServiceManager.getInstance().getPendingContentManager();
        this.pollingNewPostsMap = new HashMap<String, Boolean>();
        this.pollingListenerMap = new WeakHashMap<String, CategoryPollingListener>();
    }

    @Override
    public void startPolling(final String categoryId, final boolean isInitialDelay) {
        // CategoryDeltaPoller.startPolling ignores calls while it is polling, so without this stop
        // a new category id would be dropped.
        stopPolling();

        if (!UserHelper.getInstance().isUserAuthenticated()) {
            L.w("App-Versy", "CategoryPollingManager.startPolling - user not registered, do nothing");
        } else {
            // Created lazily and kept for reuse across categories and restarts.
            if (this.categoryDeltaPoller == null) {
                this.categoryDeltaPoller = new CategoryDeltaPoller();
            }
            this.categoryDeltaPoller.startPolling(categoryId, isInitialDelay);
        }
    }

    @Override
    public void stopPolling() {
        if (this.categoryDeltaPoller != null && this.categoryDeltaPoller.isPolling()) {
            this.categoryDeltaPoller.stopPolling();
        }
    }

    @Override
    public void stopPolling(final String categoryId) {
        final String runningPollingObjectId = this.categoryDeltaPoller != null ? this.categoryDeltaPoller.getRunningPollingObjectId() : null;
        // Stops only on a match; e.g. stopPolling("b") while "a" is being polled does nothing.
        if (runningPollingObjectId != null && runningPollingObjectId.equals(categoryId)) {
            this.categoryDeltaPoller.stopPolling();
        }
    }

    @Override
    public void restartPolling(final String categoryId) {
        stopPolling(categoryId);
        // A restart always polls at once, with no initial delay.
        startPolling(categoryId, false);
    }

    @Override
    public void registerListener(final String categoryId, final PollingListener pollingListener) {
        // A null listener also fails this test, so it is ignored with the warning.
        if (!(pollingListener instanceof CategoryPollingListener)) {
            L.w("App-Versy", "CategoryPollingManager.registerListener - listener not CategoryPollingListener, do nothing");
            return;
        }
        this.pollingListenerMap.put(categoryId, (CategoryPollingListener) pollingListener);
        synchronized (this.pollingNewPostsMap) {
            // An existing flag is kept, so registering after new posts were seen reports true to
            // the new listener straight away.
            if (!this.pollingNewPostsMap.containsKey(categoryId)) {
                this.pollingNewPostsMap.put(categoryId, false);
            }
        }
        if (pollingListener != null) {
            ((CategoryPollingListener) pollingListener).onCategoryPolling(this.pollingNewPostsMap.get(categoryId).booleanValue());
        }
    }

    @Override
    public boolean unregisterListener(final String categoryId) {
        return this.pollingListenerMap.remove(categoryId) != null;
    }

    @Override
    public void clear(final String categoryId) {
        synchronized (this.pollingNewPostsMap) {
            // Resets the flag without notifying the listener.
            this.pollingNewPostsMap.put(categoryId, false);
        }
    }

    void updateCategoryFromPolling(final String categoryId, final List<String> contentIds) {
        synchronized (this.pollingNewPostsMap) {
            // A null or empty delta means nothing new, so the flag is set false and the listener
            // is told.
            if (contentIds == null || contentIds.isEmpty()) {
                this.pollingNewPostsMap.put(categoryId, false);
                notifyListenerNewPosts(categoryId, false);
            } else {
                try {
                    // The pending-content manager's boolean decides: false marks the category as
                    // having new posts, and true clears the flag.
                    boolean isAllHandled = this.pendingContentManager.updatePendingItemAfterDeltaPoll(contentIds); 
                    if (!isAllHandled) {
                        this.pollingNewPostsMap.put(categoryId, true);
                        notifyListenerNewPosts(categoryId, true);
                    } else {
                        this.pollingNewPostsMap.put(categoryId, false);
                        notifyListenerNewPosts(categoryId, false);
                    }
                } catch (Exception e) {
                    // On an exception the flag is left unchanged and no listener is called.
                    L.e("Polling-Versy", "CategoryPollingManager.updateCategoryFromPolling - an error occurred", e);
                }
            }
        }
    }

    void updateCategoriesFromUserCategoryPolling(final List<String> categoryIds) {
        synchronized (this.pollingNewPostsMap) {
            // Every listed category is marked as having new posts, and an empty list changes
            // nothing; the list must not be null, which the user-category listener ensures by
            // passing an empty list instead.
            for (final String categoryId : categoryIds) {
                this.pollingNewPostsMap.put(categoryId, true);
                notifyListenerNewPosts(categoryId, true);
            }
        }
    }

    private void notifyListenerNewPosts(final String categoryId, final boolean hasNewPosts) {
        // Categories with no listener still have their flag stored, so a later registerListener
        // reports it.
        final CategoryPollingListener pollingListener = this.pollingListenerMap.get(categoryId);
        if (pollingListener != null) {
            pollingListener.onCategoryPolling(hasNewPosts);
        }
    }

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized CategoryPollingManager getInstance() {
        if (instance == null) {
            instance = new CategoryPollingManager();
        }
        return instance;
    }

}

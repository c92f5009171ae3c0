/*
 * Manages the current user's categories. Cached reads and edits go to the UserCategoryDbManager
 * singleton, and server operations each build a network task with the caller's listener and
 * execute it. Most local methods catch every exception, log it and return a default: an empty
 * list, null, -1 or false. isCacheEmpty and getCacheCount instead let DatabaseException reach the
 * caller. refreshCurrentUserCategories uses the only mutable field. It starts a category fetch
 * whose private listener just logs, then asks the bookmark manager obtained through ServiceManager
 * to refresh too.
 */
package com.pritanix.versyplus.service.type.category;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.polling.MainActivityUserCategoryListener;
import com.pritanix.versyplus.database.manager.category.UserCategoryDbManager;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.network.task.category.AcceptCategoryJoinRequest;
import com.pritanix.versyplus.network.task.category.AddUserCategoriesTask;
import com.pritanix.versyplus.network.task.category.GetUserCategoriesTask;
import com.pritanix.versyplus.network.task.category.RejectCategoryJoinRequest;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.IUserCategory;

import java.util.ArrayList;
import java.util.List;

public final class UserCategoryManagerImpl extends TypeGenericManager implements UserCategoryManager {
    
    /**
     * Id of the last refresh started by refreshCurrentUserCategories. It is set only there and
     * never cleared in this class, so after the first successful start it stays non-null.
     */
    private AsyncTaskId currentAsyncTaskId;

    private static UserCategoryManagerImpl instance;

    private UserCategoryManagerImpl() {}

    /******************** Local Methods with no network calls ********************/

    @Override
    public List<IUserCategory> getCachedCurrentUserCategories() {
        // Default returned when the database read fails, so callers get an empty list instead of
        // null.
        List<IUserCategory> result = new ArrayList<IUserCategory>(); // empty list
        try {
            // Copies the database manager's result into a new ArrayList that the caller can modify
            // without changing the source collection.
            result = new ArrayList<IUserCategory>(UserCategoryDbManager.getInstance().getCurrentUserCategories());
        } catch (DatabaseException e) {
            // Only DatabaseException is caught here, unlike the broader catch in the other local
            // methods.
            L.e("Service-Versy", "UserCategoryManagerImpl.getCachedUserCategories - an error occurred getting cached current user categories", e);
        }
        return result;
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        // Database errors propagate to the caller here.
        return UserCategoryDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return UserCategoryDbManager.getInstance().getCount();
    }

    /******************** Service Calls ********************/

    @Override
    public AsyncTaskId createOrAddUserCategories(UserCategoryListener listener, List<CategoryInput> newCategoryInputs)
            throws AsyncTaskException, NetworkException {
        // A new task is built and executed per call, and the id returned is the one from execute.
        return new AddUserCategoriesTask(listener, newCategoryInputs).execute();
    }

    @Override
    public AsyncTaskId getCurrentUserCategories(UserCategoryListener categoryBookmarkListener, boolean isPostContent) throws AsyncTaskException, NetworkException {
        // isPostContent is passed to the task unchanged; refreshCurrentUserCategories always
        // passes false.
        return new GetUserCategoriesTask(categoryBookmarkListener, isPostContent).execute();
    }

    @Override
    public AsyncTaskId acceptUserCategoryJoinRequest(UserCategoryListener categoryBookmarkListener, String categoryId, String userId)
            throws AsyncTaskException, NetworkException {
        // Accept and reject differ only in the task class; both forward categoryId and userId
        // unchanged.
        return new AcceptCategoryJoinRequest(categoryBookmarkListener, categoryId, userId).execute();
    }

    @Override
    public AsyncTaskId rejectUserCategoryJoinRequest(UserCategoryListener categoryBookmarkListener, String categoryId, String userId)
            throws AsyncTaskException, NetworkException {
        return new RejectCategoryJoinRequest(categoryBookmarkListener, categoryId, userId).execute();
    }
    
    /******************** Other Service Methods ********************/

    @Override
    public boolean reset() {
        boolean isReset = false;
        try {
            // A DatabaseException is logged and turned into false, matching an unsuccessful reset.
            isReset = UserCategoryDbManager.getInstance().reset();
        } catch (DatabaseException e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.reset - an error occurred resetting", e);
        }
        return isReset;
    }

    @Override
    public void swapCurrentUserCategory(int fromPosition, int toPosition) {
        try {
            // Positions go to the database manager unchanged; any exception, runtime ones
            // included, is logged and not rethrown, so the caller gets no failure signal.
            UserCategoryDbManager.getInstance().swapCurrentUserCategory(fromPosition, toPosition);
        } catch (Exception e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.swapCurrentUserCategory - an error occurred swapping current user category", e);
        }
    }

    @Override
    public void cancelReplaceUserCategories() {
        // Passes a fixed task name string to the inherited cancelPendingRequests.
        cancelPendingRequests("SetCategoryBookmarksTask");
    }

    @Override
    public void cancelRefreshUserCategories() {
        // The name string matches the simple class name of the task that getCurrentUserCategories
        // creates.
        cancelPendingRequests("GetUserCategoriesTask");
    }

    @Override
    public void refreshCurrentUserCategories() {
        try {
            L.i("Service-Versy", "UserCategoryManagerImpl.refreshCurrentUserCategories - trigger refresh of user categories...");
        
            // The stored id only decides whether to cancel; cancelRefreshUserCategories receives
            // the task name, not this id, and on the first call the id is null, so nothing is
            // cancelled.
            if (currentAsyncTaskId != null) {
                cancelRefreshUserCategories();
            }

            // Replaces the stored id with the new task's id. The listener passed in only logs, so
            // this method itself reacts to no result.
            currentAsyncTaskId = getCurrentUserCategories(new UserCategoryListenerImpl(), false);
            L.i("Service-Versy", "UserCategoryManagerImpl.refreshCurrentUserCategories - currentAsyncTaskId: " + currentAsyncTaskId);

            // Called right after the category task is started rather than from the listener, so it
            // does not wait for the category result.
            ServiceManager.getInstance().getBookmarkManager().refreshCurrentCategoryBookmarks();
        } catch (Exception e) {
            // If starting the task throws, the bookmark refresh is skipped and currentAsyncTaskId
            // keeps its previous value.
            L.e("Service-Versy", "UserCategoryManagerImpl.refreshCurrentUserCategories - an error occurred refreshing current user categories", e);
        }
    }

    @Override
    public int lookupCurrentPositionIndex(String categoryId) {
        // -1 is returned only when the lookup throws; otherwise whatever the database manager
        // returns, including its own not-found value, is passed through.
        int index = -1;
        try {
            index = UserCategoryDbManager.getInstance().lookupCurrentPositionIndex(categoryId);
        } catch (Exception e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.lookupCurrentPositionIndex - an error occurred looking user category position index", e);
        }
        return index;
    }

    @Override
    public IUserCategory getCachedUserCategory(String categoryId) {
        // null is returned when the lookup throws.
        IUserCategory result = null; 
        try {
            result = UserCategoryDbManager.getInstance().getCachedUserCategory(categoryId);
        } catch (Exception e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.getCachedUserCategory - an error occurred getting user category", e);
        }
        return result;
    }

    @Override
    public void updateUserCategoriesNewContent(List<String> categoryIds) {
        try {
            // categoryIds is forwarded unchanged; failures are only logged.
            UserCategoryDbManager.getInstance().updateUserCategoriesNewContent(categoryIds);
        } catch (Exception e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.updateUserCategoriesNewContent - an error occurred updating categories", e);
        }
    }
    
    @Override
    public IUserCategory getCachedFirstUserCategory() {
        // null is returned when the lookup throws.
        IUserCategory result = null; 
        try {
            result = UserCategoryDbManager.getInstance().getCachedFirstUserCategory();
        } catch (Exception e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.getCachedFirstUserCategory - an error occurred getting first user category", e);
        }
        return result;
    }

    @Override
    public boolean containsCurrent(String categoryId) {
        // A failed check reads as false, the same as a category that is not in the current list.
        boolean result = false; 
        try {
            result = UserCategoryDbManager.getInstance().containsCurrent(categoryId);
        } catch (Exception e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.containsCurrent - an error occurred checking if current list contains user category", e);
        }
        return result;
    }
    
    @Override
    public boolean hasCachedCurrentUserCategories() {
        // Reads the whole list just to test emptiness. A database error also yields false, because
        // getCachedCurrentUserCategories then returns an empty list.
        return !getCachedCurrentUserCategories().isEmpty();
    }

    @Override
    public boolean hasNewContent() {
        // A failed check reads as no new content.
        boolean hasNewContent = false;
        try {
            hasNewContent = UserCategoryDbManager.getInstance().hasNewContent();
        } catch (Exception e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.hasNewContent - an error occurred checking if any user categories has new content", e);
        }
        return hasNewContent;
    }

    @Override
    public boolean hasNewContent(String categoryId) {
        // Per-category variant; it also reads as false when the check throws.
        boolean hasNewContent = false;
        try {
            hasNewContent = UserCategoryDbManager.getInstance().hasNewContent(categoryId);
        } catch (Exception e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.hasNewContent - an error occurred checking if user categoriey has new content", e);
        }
        return hasNewContent;
    }

    @Override
    public void registerMainActivityListener(MainActivityUserCategoryListener listener) {
        try {
            // The listener is registered with the database manager, not kept in this class, and a
            // failure is only logged.
            UserCategoryDbManager.getInstance().registerMainActivityUserCategoryListener(listener);
        } catch (Exception e) {
            L.e("Service-Versy", "UserCategoryManagerImpl.registerMainActivityListener - an error occurred registering main activity listener", e);
        }
    }
    
    /******************** Singleton Init ********************/

    public synchronized static UserCategoryManager getInstance() {
        // getInstance is synchronized on the class, so concurrent first calls still create only
        // one instance.
        if (instance == null) {
            instance = new UserCategoryManagerImpl();
        }
        return instance;
    }

    /**
     * Static nested class, so it holds no reference to the manager; refreshCurrentUserCategories
     * creates a new one for each refresh.
     */
    private static class UserCategoryListenerImpl implements UserCategoryListener {
        @Override
        public void onUserCategoriesUpdated(AsyncTaskId asyncTaskId, List<IUserCategory> userCategories) {
            // Only logs; the received list is not stored here.
            L.d("Service-Versy", "UserCategoryManagerImpl.UserCategoryListenerImpl.onUserCategoriesUpdated - refreshed user categories, userCategories: " + userCategories);
            // Nothing to do here
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Service-Versy", "UserCategoryManagerImpl.UserCategoryListenerImpl.onError - an error occurred refreshing user categories, error: " + error);
            
            // The cast requires every error delivered here to be a VersyAsyncTaskError; any other
            // AsyncTaskError type would throw ClassCastException.
            boolean isServerError = ServerResponseUtils.handleServerError((VersyAsyncTaskError) error);
            if (isServerError) {
                // Currently do nothing
            }
        }

        /**
         * The add, accept and reject callbacks are empty because this listener is only given to
         * the refresh task.
         */
        @Override
        public void onUserCategoriesAdded(AsyncTaskId asyncTaskId) {}

        @Override
        public void onAcceptCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean result) {
        }

        @Override
        public void onRejectCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean result) {
        }
    }

}

/*
 * Serves category bookmarks from two sources. Cached reads go to the BookmarkDbManager store,
 * while fetch, set, add and delete each start a network task that reports to the caller's
 * BookmarkListener and returns its AsyncTaskId. Most cache readers turn a database failure into a
 * log entry plus a neutral value (an empty list, null or false), but isCacheEmpty and
 * getCacheCount let DatabaseException reach the caller. refreshCurrentCategoryBookmarks combines
 * both: it cancels earlier bookmark fetches, starts a new one with an internal listener that only
 * logs, and keeps that task's id in the singleton.
 */
package com.pritanix.versyplus.service.type.bookmark;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.database.manager.bookmark.BookmarkDbManager;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.network.task.bookmark.category.AddCategoryBookmarkTask;
import com.pritanix.versyplus.network.task.bookmark.category.DeleteCategoryBookmarkTask;
import com.pritanix.versyplus.network.task.bookmark.category.GetCategoryBookmarksTask;
import com.pritanix.versyplus.network.task.bookmark.category.SetCategoryBookmarksTask;

import io.swagger.client.model.IFeedBookmark;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkManagerImpl extends TypeGenericManager implements BookmarkManager {

	private static BookmarkManagerImpl instance;
	/**
	 * Holds the id of the latest fetch started by refreshCurrentCategoryBookmarks. It is null
	 * until a refresh first starts a task, and nothing in this class clears it afterwards.
	 */
	private AsyncTaskId currentAsyncTaskId;
	
	private BookmarkManagerImpl() {

	}
	
	@Override
    public List<IFeedBookmark> getCachedCategoryBookmarks() {
    	// Starts as an empty list, so a DatabaseException gives an empty result rather than null.
    	// On success the map's values are copied into a new ArrayList, so the caller can change
    	// the list without altering the map.
    	List<IFeedBookmark> bookmarkList = new ArrayList<IFeedBookmark>();
    	try {
    		bookmarkList = new ArrayList<IFeedBookmark>(BookmarkDbManager.getInstance().getBookmarks().values());
    	} catch (DatabaseException e) {
    		L.e("Service-Versy", "BookmarkManagerImpl.getCachedCategoryBookmarks - an error occurred getting cached bookmarks", e);
    	}
    	return bookmarkList;
    }
    
    @Override 
    public IFeedBookmark getCachedCategoryBookmark(String categoryId) {
    	// Stays null when the database read throws, so callers must handle a null bookmark.
    	IFeedBookmark bookmark = null;
    	try {
    		bookmark = BookmarkDbManager.getInstance().getBookmark(categoryId);
    	} catch (DatabaseException e) {
    		L.e("Service-Versy", "BookmarkManagerImpl.getCachedCategoryBookmark - an error occurred getting cached bookmark for id: " + categoryId, e);
    	}
    	return bookmark;
    }
	
	/**
	 * Returns a list of user category bookmarks
	 */
	@Override
	public AsyncTaskId getCategoryBookmarks(BookmarkListener listener) throws AsyncTaskException, NetworkException {
		return new GetCategoryBookmarksTask(listener).execute();
	}
	
	/**
	 * Sets the given list of user category bookmarks
	 */
	@Override
	public AsyncTaskId setCategoryBookmarks(BookmarkListener listener, List<String> categoryNames) throws AsyncTaskException, NetworkException {
		return new SetCategoryBookmarksTask(listener, categoryNames).execute();
	}
	
	/**
	 * Adds a new bookmark with the given id
	 */
	@Override
	public AsyncTaskId addCategoryBookmark(BookmarkListener listener, String id) throws AsyncTaskException, NetworkException {
		return new AddCategoryBookmarkTask(listener, id).execute();
	}
	
	/**
	 * Delete category bookmark for given id
	 */
	@Override
	public AsyncTaskId deleteCategoryBookmark(BookmarkListener listener, String id) throws AsyncTaskException, NetworkException {
		return new DeleteCategoryBookmarkTask(listener, id).execute();

	}
	
	/**
	 * return true is cache does not have any bookmarks
	 */
	@Override
	public boolean isCacheEmpty() throws DatabaseException {
		return BookmarkDbManager.getInstance().isEmpty();
	}	
	
	/**
	 * return the number of bookmarks in cache
	 */
	@Override
	public long getCacheCount() throws DatabaseException {
		return BookmarkDbManager.getInstance().getCount();
	}	

	/**
	 * reset the cache
	 */
	@Override
	public boolean reset() {
		boolean reset = false;
		try {
			reset = BookmarkDbManager.getInstance().reset();
		} catch (DatabaseException e) {
    		L.e("Service-Versy", "BookmarkManagerImpl.reset - an error occurred resetting", e);
		}
		return reset;
	}	
	
	@Override
	public int getCachedBookmarksCount() {
		// Unlike getCacheCount, this loads every bookmark and counts the list. It reports 0 when
		// the read fails instead of throwing.
		return getCachedCategoryBookmarks().size();
	}

	@Override 
	public boolean containsId(String userId) {
		boolean containsId = false;
		try {
			// Catches any Exception, not only DatabaseException, so every failure is reported as
			// false.
			containsId = BookmarkDbManager.getInstance().containsId(userId);
		} catch (Exception e) {
			L.e("Service-Versy", "BookmarkManagerImpl.containsId - an error occurred getting bookmarks", e);
		}
		return containsId;
	}
	
	@Override
    public void cancelRefreshCategoryBookmarks() {
    	// Passes the simple class name of GetCategoryBookmarksTask to the inherited
    	// cancelPendingRequests. Requests are named by task class here, not by currentAsyncTaskId.
    	cancelPendingRequests(GetCategoryBookmarksTask.class.getSimpleName());
    }
	
	@Override
	public void refreshCurrentCategoryBookmarks() {
		try {
			L.i("Service-Versy", "BookmarkManagerImpl.refreshCurrentCategoryBookmarks - trigger refresh of category bookmarks...");			
			// Cancels only when an earlier refresh has started a task, so the first call goes
			// straight to a new fetch.
			if(currentAsyncTaskId != null) {
				cancelRefreshCategoryBookmarks();
			}
	    	// If starting the task throws, the catch below logs the exception and
	    	// currentAsyncTaskId keeps the previous task's id.
	    	currentAsyncTaskId = getCategoryBookmarks(new BookmarkListenerImpl());
	    	L.i("Service-Versy", "BookmarkManagerImpl.refreshCurrentCategoryBookmarks - currentAsyncTaskId: " + currentAsyncTaskId);
		} catch (Exception e) {
			L.e("Service-Versy", "BookmarkManagerImpl.refreshCurrentCategoryBookmarks - an error occurred refreshing current category bookmarks", e);
		}
    }
	
	/**
	 * Synchronized lazy creation; the private constructor makes this the only entry point.
	 */
	public static synchronized BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManagerImpl();
        }
        return instance;
    }
	
	/**
	 * Used only by refreshCurrentCategoryBookmarks. It logs the fetched list, ignores the add,
	 * delete and set callbacks, and holds no reference to the manager.
	 */
	private static class BookmarkListenerImpl implements BookmarkListener {

		@Override
		public void onCategoryBookmarksUpdated(AsyncTaskId asyncTaskId, List<IFeedBookmark> categoryBookmarks) {
			L.d("Service-Versy", "BookmarkManagerImpl.BookmarkListenerImpl.onCategoryBookmarksUpdated - refreshed category bookmarks, categoryBookmarks: " + categoryBookmarks);
		}
		
		@Override
        public void onCategoryBookmarkAdded(AsyncTaskId asyncTaskId, IFeedBookmark bookmark) {
            //do nothing
        }

        @Override
        public void onCategoryBookmarkDeleted(AsyncTaskId asyncTaskId, String categoryId, boolean deleted) {
            //do nothing
        }
        
        @Override
        public void onCategoryBookmarksSet(AsyncTaskId asyncTaskId) {
            //do nothing
        }
		
		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("Service-Versy", "BookmarkManagerImpl.BookmarkListenerImpl.onError - an error occurred refreshing category bookmarks, error: " + error);
			// The cast requires the reported error to be a VersyAsyncTaskError.
			if(ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
				//TODO what to do here?
			}
		}
	}
}

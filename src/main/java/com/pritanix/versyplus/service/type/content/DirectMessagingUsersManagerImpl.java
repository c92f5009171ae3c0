/*
 * Manages the list of direct-messaging users. Cached lists, counts and new-content flags come from
 * DirectMessagingUsersDbManager, and fresh lists are fetched by GetDMUsersTask. Unlike the feed
 * managers, most query and update methods here catch exceptions, log them and return a default
 * such as an empty list or false. refreshDMUsers stores the id of each task it starts in
 * currentAsyncTaskId. Once that id exists, each later refresh asks the base class to cancel
 * pending GetDMUsersTask requests before starting a new one. The refresh results go to a static
 * nested listener that only logs them.
 */
package com.pritanix.versyplus.service.type.content;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersListener;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.type.polling.MainActivityDMUsersListener;
import com.pritanix.versyplus.database.manager.dm.DirectMessagingUsersDbManager;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.network.task.content.dm.GetDMUsersTask;

import io.swagger.client.model.IDirectMessagingUser;

import java.util.ArrayList;
import java.util.List;

public final class DirectMessagingUsersManagerImpl extends TypeGenericManager implements
		DirectMessagingUsersManager {

	private static DirectMessagingUsersManagerImpl instance;
	
	/**
	 * Written only by refreshDMUsers and only reassigned, never cleared, so after the first
	 * refresh every later refresh goes through the cancel step.
	 */
	private AsyncTaskId currentAsyncTaskId;
	
	private DirectMessagingUsersManagerImpl() {
	}

	/**
	 * Starts from an empty list, so a DatabaseException gives an empty result instead of an
	 * exception. On success the database list is copied into a new ArrayList, so changes the
	 * caller makes to the result do not reach the list the database manager returned.
	 */
	@Override
	public List<IDirectMessagingUser> getCachedDMUsers() {
		List<IDirectMessagingUser> directMessagingUse = new ArrayList<IDirectMessagingUser>();
		
		try {
			directMessagingUse = new ArrayList<IDirectMessagingUser>(DirectMessagingUsersDbManager.getInstance()
					.getDMUsers());
		} catch(DatabaseException de) {
			L.e("Service-Versy", "DirectMessagingUsersManagerImpl.getCachedDMFeeds - an error occurred "
					+ "getting cached dm users", de);
		}
		
		return directMessagingUse;
	}
	
	/**
	 * Fetches with a listener the caller supplies. Unlike refreshDMUsers, it neither records the
	 * task id nor cancels earlier requests.
	 */
	@Override
	public AsyncTaskId getDMUsers(
			DirectMessagingUsersListener directMessagingUsersListener)
			throws AsyncTaskException, NetworkException {
		return new GetDMUsersTask(directMessagingUsersListener).execute();
	}

	@Override
	public boolean isCacheEmpty() throws DatabaseException {
		return DirectMessagingUsersDbManager.getInstance().isEmpty();
	}

	@Override
	public long getCacheCount() throws DatabaseException {
		return DirectMessagingUsersDbManager.getInstance().getCount();
	}

	@Override
	public boolean reset() {
        boolean reset = false;

        try {
            reset = DirectMessagingUsersDbManager.getInstance().reset();
        } catch (DatabaseException de) {
            L.e("Service-Versy",
                    "DirectMessagingUsersManagerImpl.reset - an error occurred resetting", de);
            reset = false;
        }

        return reset;
    }
	
	/**
	 * Passes the task name string, not currentAsyncTaskId, to the base class's
	 * cancelPendingRequests.
	 */
	@Override
	public void cancelRefreshDMUsers() {
		cancelPendingRequests("GetDMUsersTask");
	}

	@Override
	public void refreshDMUsers() {
		try {
			L.i("Service-Versy", "DirectMessagingUsersManagerImpl.refreshDMUsers - "
					+ "trigger refresh of dm users...");
			
			// Skips the cancel only before the first refresh. After that the stored id is
			// non-null, so pending fetches are cancelled first.
			if(currentAsyncTaskId != null) {
				cancelRefreshDMUsers();
			}

			// Creates a new listener each time. Because the nested class is static, the listener
			// holds no reference to this manager.
			currentAsyncTaskId = getDMUsers(new DirectMessagingUsersListenerImpl());
			
			L.i("Service-Versy", "DirectMessagingUsersManagerImpl.refreshDMUsers - "
					+ "currentAsyncTaskId: " + currentAsyncTaskId);
		} catch (Exception e) {
			// Any failure to start, including AsyncTaskException and NetworkException, is logged
			// and swallowed, and currentAsyncTaskId then keeps its previous value.
			L.e("Service-Versy", "DirectMessagingUsersManagerImpl.refreshDMUsers - "
					+ "an error occurred refreshing dm users", e);
		}
	}
	
	/**
	 * Passes the user ids straight to the database manager's new-content update; an error is
	 * logged, not rethrown.
	 */
	@Override
	public void updateDMUsersNewContent(List<String> userIds) {
		try {
			DirectMessagingUsersDbManager.getInstance().updateDMFeedsNewContent(userIds);
		} catch (Exception e) {
			L.e("Service-Versy", "DirectMessagingUsersManagerImpl.updateDMUsersNewContent - "
					+ "an error occurred updating dm users", e);
		}
	}
	
	/**
	 * Returns false both when no user has new content and when the check fails, so a false result
	 * cannot tell the two apart.
	 */
	@Override
	public boolean hasNewContent() {
		boolean hasNewContent = false;
		try {
			hasNewContent = DirectMessagingUsersDbManager.getInstance().hasNewContent();
		} catch (Exception e) {
			L.e("Service-Versy", "DirectMessagingUsersManagerImpl.hasNewContent - "
					+ "an error occurred checking if any dm users has new content", e);
		}
		
		return hasNewContent;
	}
	
	/**
	 * Same rule for a single userId: a failed lookup also returns false.
	 */
	@Override
	public boolean hasNewContent(String userId) {
		boolean hasNewContent = false;
		try {
			hasNewContent = DirectMessagingUsersDbManager.getInstance().hasNewContent(userId);
		} catch (Exception e) {
			L.e("Service-Versy", "DirectMessagingUsersManagerImpl.hasNewContent - "
					+ "an error occurred checking if dm user has new content", e);
		}
		
		return hasNewContent;
	}
	
	/**
	 * A failed lookup returns false, just as a missing DM does.
	 */
	@Override
	public boolean containsDM(String userId) {
		boolean containsDM = false;
		try {
			containsDM = DirectMessagingUsersDbManager.getInstance().containsDM(userId);
		} catch (Exception e) {
			L.e("Service-Versy", "DirectMessagingUsersManagerImpl.containsDM - "
					+ "an error occurred checking if cache contains dm", e);
		}
		
		return containsDM;
	}
	
	/**
	 * The database manager does the registration, not this class. If it fails, the error is only
	 * logged.
	 */
	@Override
	public void registerMainActivityListener(
			MainActivityDMUsersListener mainActivityListener) {
		try {
			DirectMessagingUsersDbManager.getInstance().registerMainActivityDMFeedsListener(mainActivityListener);
		} catch (Exception e) {
			L.e("Service-Versy", "DirectMessagingUsersManagerImpl.registerMainActivityListener - "
					+ "an error occurred registering main activity listener", e);
		}
		
	}

	public static synchronized DirectMessagingUsersManager getInstance() {
		if (instance == null) {
			instance = new DirectMessagingUsersManagerImpl();
		}
		return instance;

	}
	
	/**
	 * Private listener that only refreshDMUsers uses. It logs the user count and each display
	 * name, and writes nothing to the cache itself.
	 */
	private static class DirectMessagingUsersListenerImpl implements DirectMessagingUsersListener {

		@Override
		public void onDMUsersUpdated(AsyncTaskId asyncTaskId,
				List<IDirectMessagingUser> directMessagingUser) {
			L.d("Service-Versy", "DirectMessagingUsersManagerImpl.DirectMessagingUsersListenerImpl.onDMUsersUpdated - "
					+ "refreshed dm users, directMessagingUsers.size(): " + directMessagingUser.size());
			
			for (IDirectMessagingUser dmuser : directMessagingUser) {
				L.d("Service-Versy", "DirectMessagingUsersManagerImpl.DirectMessagingUsersListenerImpl.onDMUsersUpdated - "
						+ "refreshed dm users, directMessagingUser: " + dmuser.getDisplayName());
			}
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("Service-Versy", "DirectMessagingUsersManagerImpl.DirectMessagingUsersListenerImpl.onError - "
					+ "an error occurred refreshing dm users, error: " + error);
			
			// Casts the error to VersyAsyncTaskError, so it expects the task to report that
			// subtype; any other AsyncTaskError would throw ClassCastException here.
			if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
				return;
			}
		}
		
	}

}

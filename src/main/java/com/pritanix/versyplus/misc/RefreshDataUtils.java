/*
 * Decides when to re-fetch server-backed app data (client config, first-use and default
 * categories, the user's categories, direct-messaging users, the current user and user
 * preferences) and starts each fetch through the manager that `ServiceManager` returns. For most
 * kinds, the check is whether the caller forced it, whether the manager's cache is empty, or
 * whether a last-refresh time stored in `PreferenceUtils` is older than a per-kind interval.
 * `refreshOnActivityStart` runs every check unforced, and the single methods can be called with a
 * force flag. Results and errors come back on small listener classes. These listeners hold the
 * calling `Activity` only weakly and pass server errors to `AppServerResponseUtils` while that
 * activity is still alive.
 */
package com.pritanix.versyplus.misc;

import android.app.Activity;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupManager;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.type.device.config.ClientConfigListener;
import com.pritanix.versyplus.common.type.device.config.ClientConfigManager;
import com.pritanix.versyplus.common.type.user.preference.UserPreferencesListener;
import com.pritanix.versyplus.common.type.user.preference.UserPreferencesManager;
import com.pritanix.versyplus.common.type.user.users.UsersListener;
import com.pritanix.versyplus.common.type.user.users.UsersManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.location.LocationHelper;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IDefaultCategory;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserPrivate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class RefreshDataUtils {

	/**
	 * The refresh intervals, in milliseconds, are read once from integer resources when the class
	 * is first loaded. `VersyApplication.instance` must therefore already be set before any method
	 * here is called.
	 */
	private static final int FIRST_USE_CATEGORIES_REFRESH_INTERVAL_MILLIS = 
			VersyApplication.instance.getResources().getInteger(R.integer.first_use_categories_refresh_interval_millis);
	
	private static final int USER_CATEGORIES_REFRESH_INTERVAL_MILLIS = 
			VersyApplication.instance.getResources().getInteger(R.integer.user_categories_refresh_interval_millis);
	
	private static final int CLIENT_CONFIG_REFRESH_INTERVAL_MILLIS = 
			VersyApplication.instance.getResources().getInteger(R.integer.client_config_refresh_interval_millis);
	
	private static final int USER_REFRESH_INTERVAL_MILLIS = 
			VersyApplication.instance.getResources().getInteger(R.integer.user_refresh_interval_millis);
	
	private static final int USER_PREFERENCES_REFRESH_INTERVAL_MILLIS = 
			VersyApplication.instance.getResources().getInteger(R.integer.user_preferences_refresh_interval_millis);
	
	private static final int DM_USERS_REFRESH_INTERVAL_MILLIS = 
			VersyApplication.instance.getResources().getInteger(R.integer.dm_users_refresh_interval_millis);

	/**
	 * Private so that no instance is made; every member used from outside is static.
	 */
	private RefreshDataUtils() {
		super();
	}
	
	/**
	 * Runs all seven checks unforced, in this order. Each method catches and logs its own
	 * exceptions, so one failing check does not stop the ones after it. The user-specific checks
	 * do nothing while no user is authenticated.
	 */
	public static void refreshOnActivityStart(Activity activity) {
		refreshClientConfig(activity, false);
		refreshFirstUseCategories(activity, false);
		refreshUserCategories(false);
		refreshDirectMessagingUsers(false);
		refreshUser(activity, false);
		refreshDefaultCategories(activity, false);
		refreshUserPreferences(activity, false);
	}
	
	public static void refreshClientConfig(Activity activity, boolean isForceRefresh) {
		try {
			// Writing 0 as the stored time makes that time older than any interval, so a forced
			// refresh also looks stale to later unforced checks until a newer time is stored.
			if (isForceRefresh) PreferenceUtils.setClientConfigLastRefreshMillis(0L);
			ClientConfigManager clientConfigManager = ServiceManager.getInstance().getClientConfigManager();
			// Triggers on force, an empty config, or a stored time older than the interval. For
			// example, with a 3,600,000 ms interval and a stored time 4,000,000 ms ago, the stored
			// time is below now minus 3,600,000, so a fetch starts.
			if (isForceRefresh || VersyClientConfigHelper.getInstance().isEmpty() || PreferenceUtils.getClientConfigLastRefreshMillis() < System.currentTimeMillis() - CLIENT_CONFIG_REFRESH_INTERVAL_MILLIS) {
				L.i("App-Versy", "RefreshDataUtils.refreshClientConfig - trigger refresh of client config...");
				// The fetch is asynchronous; its outcome reaches the listener, not this method.
				clientConfigManager.getClientConfig(new ClientConfigListenerImpl(activity));
			}
		} catch (Exception e) {
			L.e("App-Versy", "RefreshDataUtils.refreshClientConfig - an error occurred refreshing client config", e);
		}
	}
	
	public static void refreshFirstUseCategories(Activity activity, boolean isForceRefresh) {
		try {
			if (isForceRefresh) PreferenceUtils.setFirstUseCategoriesLastRefreshMillis(0L);
			CategoryLookupManager categoryLookupManager = ServiceManager.getInstance().getCategoryLookupManager();
			// Same three-way rule as client config, using the cached first-use category list and
			// its own interval.
			if (isForceRefresh || categoryLookupManager.getCachedFirstUseCategories().isEmpty() || PreferenceUtils.getFirstUseCategoriesLastRefreshMillis() < System.currentTimeMillis() - FIRST_USE_CATEGORIES_REFRESH_INTERVAL_MILLIS) {
				L.i("App-Versy", "RefreshDataUtils.refreshFirstUseCategories - trigger refresh of first use categories...");
				// The current location from `LocationHelper` goes with the request.
				categoryLookupManager.getFirstUseCategories(new CategoryLookupListenerImpl(activity), LocationHelper.getInstance().getLocation());
			}
		} catch (Exception e) {
			L.e("App-Versy", "RefreshDataUtils.refreshFirstUseCategories - an error occurred refreshing first use categories", e);
		}
	}
	
	public static void refreshDefaultCategories(Activity activity, boolean isForceRefresh) {
		try {
			// Only authenticated premium users get default categories. There is no stored time
			// here, so only force or an empty cache starts a fetch.
			if (UserHelper.getInstance().isUserAuthenticated() && UserHelper.getInstance().isPremium()) {
				CategoryLookupManager categoryLookupManager = ServiceManager.getInstance().getCategoryLookupManager();
				if (isForceRefresh || categoryLookupManager.getCachedDefaultCategories().isEmpty()) {
					L.i("App-Versy", "RefreshDataUtils.refreshDefaultCategories - trigger refresh of default categories...");
					categoryLookupManager.getDefaultCategories(new CategoryLookupListenerImpl(activity));
				}
			}
		} catch (Exception e) {
			L.e("App-Versy", "RefreshDataUtils.refreshDefaultCategories - an error occurred refreshing default categories", e);
		}
	}
	
	public static void refreshUserCategories(boolean isForceRefresh) {
		try {
			// The authentication check comes before the timestamp reset, so a forced call while
			// signed out leaves the stored time unchanged.
			if (UserHelper.getInstance().isUserAuthenticated()) {
				if (isForceRefresh) PreferenceUtils.setUserCategoriesLastRefreshMillis(0L);
				UserCategoryManager userCategoryManager = ServiceManager.getInstance().getUserCategoryManager();
				// Starts a fetch on force, an empty user-category cache, or a stored time older
				// than `USER_CATEGORIES_REFRESH_INTERVAL_MILLIS`. The manager is given no listener
				// here.
				if (isForceRefresh || userCategoryManager.isCacheEmpty() || PreferenceUtils.getUserCategoriesLastRefreshMillis() < System.currentTimeMillis() - USER_CATEGORIES_REFRESH_INTERVAL_MILLIS) {
					L.i("App-Versy", "RefreshDataUtils.refreshUserCategories - trigger refresh of user categories...");
					userCategoryManager.refreshCurrentUserCategories();
				}
			}
		} catch (Exception e) {
			L.e("App-Versy", "RefreshDataUtils.refreshUserCategories - an error occurred refreshing user categories", e);
		}
	}
	
	public static void refreshDirectMessagingUsers(boolean isForceRefresh) {
		L.i("App-Versy", "RefreshDataUtils.refreshDirectMessagingUsers - isForceRefresh: " + isForceRefresh);
		try {
			if (UserHelper.getInstance().isUserAuthenticated()) {
				if (isForceRefresh) PreferenceUtils.setDMUsersLastRefreshMillis(0L);
				DirectMessagingUsersManager directMessagingUsersManager = ServiceManager.getInstance().getDirectMessagingUsersManager();
				// Same rule as user categories, with the direct-messaging cache and
				// `DM_USERS_REFRESH_INTERVAL_MILLIS`.
				if (isForceRefresh || directMessagingUsersManager.isCacheEmpty() || PreferenceUtils.getDMUsersLastRefreshMillis() < System.currentTimeMillis() - DM_USERS_REFRESH_INTERVAL_MILLIS) {
					L.i("App-Versy", "RefreshDataUtils.refreshDirectMessagingUsers - trigger refresh of dm users...");
					directMessagingUsersManager.refreshDMUsers();
				}
			}
		} catch (Exception e) {
			L.e("App-Versy", "RefreshDataUtils.refreshDirectMessagingUsers - an error occurred refreshing dm users", e);
		}
	}
	
	public static void refreshUser(Activity activity, boolean isForceRefresh) {
		try {
			if (UserHelper.getInstance().isUserAuthenticated()) {
				if (isForceRefresh) PreferenceUtils.setUserLastRefreshMillis(0L);
				UsersManager usersManager = ServiceManager.getInstance().getUsersManager();
				// There is no cache-emptiness check for the user, so only force or an expired
				// stored time starts `getMe`.
				if (isForceRefresh || PreferenceUtils.getUserLastRefreshMillis() < System.currentTimeMillis() - USER_REFRESH_INTERVAL_MILLIS) {
					L.i("App-Versy", "RefreshDataUtils.refreshUser - trigger refresh of user...");
					usersManager.getMe(new UsersListenerImpl(activity));
				}
			}
		} catch (Exception e) {
			L.e("App-Versy", "RefreshDataUtils.refreshUser - an error occurred refreshing user", e);
		}
	}
	
	public static void refreshUserPreferences(Activity activity, boolean isForceRefresh) {
		try {
			if (UserHelper.getInstance().isUserAuthenticated()) {
				if (isForceRefresh) PreferenceUtils.setUserPreferencesLastRefreshMillis(0L);
				UserPreferencesManager userPreferencesManager = ServiceManager.getInstance().getUserPreferencesManager();
				// As with the user, only force or age counts; preference caches are never
				// inspected.
				if (isForceRefresh || PreferenceUtils.getUserPreferencesLastRefreshMillis() < System.currentTimeMillis() - USER_PREFERENCES_REFRESH_INTERVAL_MILLIS) {
					L.i("App-Versy", "RefreshDataUtils.refreshUserPreferences - trigger refresh of user preferences...");
					// Fetches only the autoplay setting; success is reported through
					// `onAutoplayUpdated`.
					userPreferencesManager.getAutoplay(new UserPreferencesListenerImpl(activity));
				}
			}
		} catch (Exception e) {
			L.e("App-Versy", "RefreshDataUtils.refreshUserPreferences - an error occurred refreshing user preferences", e);
		}
	}
	
	/**
	 * Receives preference results. The weak reference lets a finished activity be collected while
	 * a request is still pending.
	 */
	private static class UserPreferencesListenerImpl implements UserPreferencesListener {
		
		private final WeakReference<Activity> activityWeakReference;
		
		private UserPreferencesListenerImpl(Activity activity) {
	    	this.activityWeakReference = new WeakReference<Activity>(activity);
	    }
		
		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError asyncTaskError) {
			L.e("App-Versy", "RefreshDataUtils.UserPreferencesListenerImpl.onError - an error occurred refreshing user preferences, error: " + asyncTaskError);
			// By the time the callback runs, the activity may have been collected or may be
			// finishing; in either case the error is only logged.
			Activity activity = activityWeakReference.get();
			if (activity != null && !activity.isFinishing()) {
				if (AppServerResponseUtils.handleServerError((VersyAsyncTaskError) asyncTaskError, activity)) {
		    		
		    	}
			}
		}
		
		/**
		 * The refresh never sets autoplay, so this callback needs no work.
		 */
		@Override public void onAutoplaySet(AsyncTaskId asyncTaskId, boolean isAutoplayEnabled) { /* No impl required */ }
		
		@Override
		public void onAutoplayUpdated(AsyncTaskId asyncTaskId, boolean isAutoplayEnabled) {
			L.d("App-Versy", "RefreshDataUtils.UserPreferencesListenerImpl.onAutoplayUpdated - refreshed user preferences, isAutoplayEnabled: " + isAutoplayEnabled);
		}
	}
	
	/**
	 * Receives the result of `getMe`; only `onUpdateMe` and `onError` matter for this flow.
	 */
	private static class UsersListenerImpl implements UsersListener {
		
		private final WeakReference<Activity> activityWeakReference;
		
		private UsersListenerImpl(Activity activity) {
	    	this.activityWeakReference = new WeakReference<Activity>(activity);
	    }
		
		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError asyncTaskError) {
			L.e("App-Versy", "RefreshDataUtils.UsersListenerImpl.onError - an error occurred refreshing user, error: " + asyncTaskError);
			Activity activity = activityWeakReference.get();
			if (activity != null && !activity.isFinishing()) {
				if (AppServerResponseUtils.handleServerError((VersyAsyncTaskError) asyncTaskError, activity)) {
		    		
		    	}
			}
		}
		
		@Override public void onBatchLookupUsers(AsyncTaskId asyncTaskId, Map<String, IFeedUser> users) { /* No impl required */ }
		
		@Override public void onDeleteMe(AsyncTaskId asyncTaskId) { /* No impl required */ }
		
		@Override
		public void onUpdateMe(AsyncTaskId asyncTaskId, IUserPrivate me) {
			L.d("App-Versy", "RefreshDataUtils.UsersListenerImpl.onUpdateMe - refreshed user, me: " + me);
		}
	}
	
	/**
	 * Shared by the first-use and default category requests, so its error log names both.
	 */
	private static class CategoryLookupListenerImpl implements CategoryLookupListener {
		
		private final WeakReference<Activity> activityWeakReference;
		
		private CategoryLookupListenerImpl(Activity activity) {
	    	this.activityWeakReference = new WeakReference<Activity>(activity);
	    }

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError asyncTaskError) {
			L.e("App-Versy", "RefreshDataUtils.CategoryLookupListenerImpl.onError - an error occurred refreshing default/first use categories, error: " + asyncTaskError);
			Activity activity = activityWeakReference.get();
			if (activity != null && !activity.isFinishing()) {
				if (AppServerResponseUtils.handleServerError((VersyAsyncTaskError) asyncTaskError, activity)) {
		    		
		    	}
			}
		}

		/**
		 * Search, existence and content callbacks are not produced by the two lookups started
		 * here.
		 */
		@Override public void onCategorySearchResults(AsyncTaskId asyncTaskId, String query, List<ICategory> resultCategories) { /* No impl required */ }

		@Override public void onCategoryExists(AsyncTaskId asyncTaskId, String categoryName, String categoryId, boolean exists) { /* No impl required */ }

		@Override public void onContentCategoriesUpdated(AsyncTaskId asyncTaskId, List<ICategory> contentCategories) { /* No impl required */ }

		@Override
		public void onFirstUseCategoriesUpdated(AsyncTaskId asyncTaskId, List<ICategory> firstUseCategories, List<String> selectedIds) {
			L.d("App-Versy", "RefreshDataUtils.CategoryLookupListenerImpl.onFirstUseCategoriesUpdated - refreshed first use categories, firstUseCategories: " + firstUseCategories + ", selectedIds: " + selectedIds);
		}

		@Override
		public void onDefaultCategoriesUpdated(AsyncTaskId asyncTaskId, List<IDefaultCategory> defaultCategories) {
			L.d("App-Versy", "RefreshDataUtils.CategoryLookupListenerImpl.onDefaultCategoriesUpdated - refreshed default categories, defaultCategories: " + defaultCategories);
		}
	}
	
	/**
	 * Receives the client-config result; the activity is held weakly for the same reason as the
	 * other listeners.
	 */
	private static class ClientConfigListenerImpl implements ClientConfigListener {
		
		private final WeakReference<Activity> activityWeakReference;
		
		private ClientConfigListenerImpl(Activity activity) {
	    	this.activityWeakReference = new WeakReference<Activity>(activity);
	    }
		
		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError asyncTaskError) {
			L.e("App-Versy", "RefreshDataUtils.ClientConfigListenerImpl.onError - an error occurred refreshing client config, error: " + asyncTaskError);
			Activity activity = activityWeakReference.get();
			if (activity != null && !activity.isFinishing()) {
				if (AppServerResponseUtils.handleServerError((VersyAsyncTaskError) asyncTaskError, activity)) {
		    		
		    	}
			}
		}

		@Override
		public void onClientConfigUpdated(AsyncTaskId asyncTaskId, Map<String, String> clientConfig) {
			L.d("App-Versy", "RefreshDataUtils.ClientConfigListenerImpl.onClientConfigUpdated - refreshed client config, clientConfig: " + clientConfig);
		}
		
	}
}

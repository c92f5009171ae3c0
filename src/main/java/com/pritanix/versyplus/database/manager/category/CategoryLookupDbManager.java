/*
 * Manages two category lists: first-use categories, persisted as JSON rows behind a list cache,
 * and default categories, kept only in memory. getFirstUseCategories returns a copy of the cache
 * when it is non-empty; otherwise it loads every row, skips any that fail to parse, and refills
 * the cache. storeFirstUseCategories serializes on AsyncTask's thread pool, replaces all rows in
 * one batch, records the refresh time in preferences, and clears the cache so the next read
 * reloads. storeDefaultCategories only swaps the in-memory reference; both store methods notify a
 * CategoryLookupListener through handler.
 */
package com.pritanix.versyplus.database.manager.category;

import android.os.AsyncTask;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.database.BaseDbManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.database.dao.category.FirstUseCategoryDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.pojo.category.FirstUseCategoryDb;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IDefaultCategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CategoryLookupDbManager extends BaseDbManager {

	private static CategoryLookupDbManager instance;

	/**
	 * An empty list means "not loaded", so an empty table is queried again on every call.
	 */
	private List<ICategory> firstUseMemCache = new ArrayList<ICategory>();
	/**
	 * This reference is the only storage for default categories; nothing about them is written to
	 * the table.
	 */
	private List<IDefaultCategory> defaultCategoriesMemCache = new ArrayList<IDefaultCategory>();
	
	private CategoryLookupDbManager() throws SQLException {
		// Unlike the leaderboard manager, construction leaves existing rows in place.
		super(new FirstUseCategoryDao(DatabaseHelper.getInstance().getConnectionSource()));
	}
	
	public List<ICategory> getFirstUseCategories() throws DatabaseException {
		synchronized (firstUseMemCache) {
			if (!firstUseMemCache.isEmpty()) {
				// A copy of the cache is returned, so callers never iterate the shared list.
				return new ArrayList<ICategory>(firstUseMemCache);
			}
		}

		// Failures are logged rather than thrown, so callers may get a partial or empty list.
		List<ICategory> iCategoryList = new ArrayList<ICategory>();
		try {
			List<FirstUseCategoryDb> firstUseCategoryDbList = dao.queryForAll();
			for (FirstUseCategoryDb firstUseCategoryDb : firstUseCategoryDbList) {
				try {
					ICategory iCategory = JSONUtils
							.jsonToObject(firstUseCategoryDb.getICategory(), ICategory.class);
					L.d("Database-Versy", "CategoryLookupDbManager.getFirstUseCategories - retrieved iCategory: " + iCategory);
					iCategoryList.add(iCategory);
				} catch (Exception e) {
					// Only the row that fails to parse is skipped; the other rows are still
					// returned.
					L.e("Database-Versy", "CategoryLookupDbManager.getFirstUseCategories - an error occurred retrieving ICategory", e);
				}
			}
			L.d("Database-Versy", "CategoryLookupDbManager.getFirstUseCategories - retrieved iCategory count: " + iCategoryList.size());
		} catch (Exception e) {
			L.e("Database-Versy", "CategoryLookupDbManager.getFirstUseCategories - an error occurred retrieving ICategory list", e);
		}

		// addAll copies the elements into the cache, so changes a caller makes to the returned
		// list do not reach the cache.
		synchronized (firstUseMemCache) {
			firstUseMemCache.clear();
			firstUseMemCache.addAll(iCategoryList);
		}

		return iCategoryList;
	}
	
	public List<IDefaultCategory> getDefaultCategories() throws DatabaseException {
		// Returns the held list itself, not a copy.
		return defaultCategoriesMemCache;
	}
	
	public void storeDefaultCategories(final CategoryLookupListener listener, final AsyncTaskId asyncTaskId, final List<IDefaultCategory> defaultCategories) throws DatabaseException {
		// A null or empty list returns without notifying the listener.
		if (defaultCategories == null || defaultCategories.isEmpty()) {
			return;
		}
		
		// The caller's list becomes the cache by reference, replacing whatever was held before.
		defaultCategoriesMemCache = defaultCategories;
		// No background work is needed here, because nothing is persisted.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDefaultCategoriesUpdated(asyncTaskId, defaultCategories);
			}
		});
	}
	
	public void storeFirstUseCategories(final CategoryLookupListener listener, final AsyncTaskId asyncTaskId, final List<ICategory> iCategories, final List<String> selectedIds) throws DatabaseException {
		// A null or empty list returns without notifying the listener.
		if (iCategories == null || iCategories.isEmpty()) {
			return;
		}
		
		new AsyncDbTask() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					final List<FirstUseCategoryDb> firstUseCategoryDbs = new ArrayList<FirstUseCategoryDb>();
					for (ICategory iCategory : iCategories) {
						try {
							FirstUseCategoryDb firstUseCategoryDb = new FirstUseCategoryDb();
							// Rows are keyed by category id, so with createOrUpdate below, two
							// categories sharing an id end up as one row and the last one wins.
							firstUseCategoryDb.setId(iCategory.getId());
							firstUseCategoryDb.setICategory((JSONUtils.objectToJSON(iCategory)));

							firstUseCategoryDbs.add(firstUseCategoryDb);
						} catch (Exception e) {
							// A category that fails to serialize is dropped while the rest are
							// still stored.
							L.e("Database-Versy", "CategoryLookupDbManager.storeFirstUseCategories - an error occurred creating FirstUseCategoryDb", e);
						}
					}

					// If every category failed to serialize, nothing is deleted and no callback
					// fires.
					if (!firstUseCategoryDbs.isEmpty()) {
						// The delete and the inserts run in one callBatchTasks call, so the table
						// is replaced as a whole, not merged.
						dao.callBatchTasks(new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								int count = deleteAll();
								L.d("Database-Versy", "CategoryLookupDbManager.storeFirstUseCategories - deleted current categories, count: " + count);
								
								for (FirstUseCategoryDb firstUseCategoryDb : firstUseCategoryDbs) {
									dao.createOrUpdate(firstUseCategoryDb);
									L.d("Database-Versy", "CategoryLookupDbManager.storeFirstUseCategories - stored firstUseCategoryDb: " + firstUseCategoryDb);
								}
								
								L.d("Database-Versy", "CategoryLookupDbManager.storeFirstUseCategories - stored categoryDb count: " + getCount());
								// The refresh time is recorded only after every row has been
								// written.
								PreferenceUtils.setFirstUseCategoriesLastRefreshMillis(System.currentTimeMillis());
								synchronized (firstUseMemCache) {
									// Clearing, rather than filling, the cache makes the next
									// getFirstUseCategories reload from the table.
									firstUseMemCache.clear();
								}
								return null;
							}
						});
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The listener receives the original iCategories, including any
								// dropped during serialization, and selectedIds unchanged.
								listener.onFirstUseCategoriesUpdated(asyncTaskId, iCategories, selectedIds);
							}
						});
					}
				} catch (final Exception e) {
					L.e("Database-Versy", "CategoryLookupDbManager.storeFirstUseCategories - an error occurred storing ICategory list", e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Errors from the batch land here and are reported once, as a
							// persistence error.
							listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
						}
					});
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean reset() {
		boolean success = true;
		try {
			deleteAll();
		} catch (final DatabaseException e) {
			L.e("Database-Versy", "CategoryLookupDbManager.reset - an error occurred resetting", e);
			success = false;
		}
		// Both memory lists are cleared even when the table delete fails.
		synchronized (firstUseMemCache) {
			firstUseMemCache.clear();
		}
		synchronized (defaultCategoriesMemCache) {
			defaultCategoriesMemCache.clear();
		}
		
		return success;
	}
	
	/**
	 * Same lazy singleton as the leaderboard manager: a construction failure is wrapped, and the
	 * next call retries.
	 */
	public static synchronized CategoryLookupDbManager getInstance() throws DatabaseException {
		if (instance == null) {
			try {
				instance = new CategoryLookupDbManager();
			} catch (Exception e) {
				throw new DatabaseException("Couldn't create CategoryLookupDbManager", e);
			}
		}
		return instance;
	}
}

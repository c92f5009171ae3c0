/*
 * Keeps the user's categories in one database table as JSON rows and mirrors them in two in-memory
 * caches: a list sorted by each category's index, and a map from id to the same objects. Reads go
 * through getCurrentUserCategories, which fills both caches from the table only when the sorted
 * list is empty. storeCurrentUserCategories replaces the table on a background task and empties
 * the sorted list, so the next read reloads it. The new-content flags live only on the cached
 * objects, and changes to them are reported to one registered listener through the handler. The
 * static mutex guards both caches.
 */
package com.pritanix.versyplus.database.manager.category;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.database.BaseDbManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.polling.MainActivityUserCategoryListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.database.dao.category.UserCategoryDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.pojo.category.UserCategoryDb;

import io.swagger.client.model.IUserCategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class UserCategoryDbManager extends BaseDbManager {

	private static UserCategoryDbManager instance;
	/**
	 * Lock for both caches; being static it is shared across instances, though getInstance only
	 * ever builds one.
	 */
	private static Object mutex = new Object();
	
	private MainActivityUserCategoryListener mainActivityUserCategoryListener;
	
	// Simple cache of ordered Categories
	private List<IUserCategory> currentOrderedCache = new ArrayList<IUserCategory>();
	/**
	 * Holds the same objects as the sorted list, so a flag set through the map is seen through the
	 * list too. Entries are added or overwritten when the list is filled and removed only by
	 * reset, so the map can hold ids that are no longer in the list.
	 */
	private Map<String, IUserCategory> allUserCategoriesCache = new LinkedHashMap<String, IUserCategory>();

    /**
     * Sorts by index ascending, and a null index counts as Integer.MAX_VALUE so those categories
     * sort last; for indexes 2 and 5 it returns -3, which puts 2 first.
     */
    private static Comparator<IUserCategory> IndexComparator = new Comparator<IUserCategory>() {
        @Override
        public int compare(IUserCategory iUserCategory1, IUserCategory iUserCategory2) {
            Integer index1 = (iUserCategory1.getIndex() != null) ? iUserCategory1.getIndex() : Integer.MAX_VALUE;
            Integer index2 = (iUserCategory2.getIndex() != null) ? iUserCategory2.getIndex() : Integer.MAX_VALUE;
            return (index1 - index2);
        }
    };

    private UserCategoryDbManager() throws SQLException {
		super(new UserCategoryDao(DatabaseHelper.getInstance().getConnectionSource()));
	}
	
	/**
	 * Returns the live cached list, not a copy, so callers see later sorts, swaps and clears. When
	 * the list is empty, the table is read outside the lock, each row's JSON is turned back into
	 * an IUserCategory, and the results are sorted into the list and added to the map. If the
	 * table is empty or every row fails, nothing is cached and the empty list is returned, so the
	 * next call queries again.
	 */
	public List<IUserCategory> getCurrentUserCategories() {
		
		synchronized(mutex) {
			// return any cached items
			if (!currentOrderedCache.isEmpty()) {
				return currentOrderedCache;
			}
		}
		
		// build what is needed from the database
		List<IUserCategory> iUserCategories = new ArrayList<IUserCategory>();
		try {
			List<UserCategoryDb> userCategoryDbList = dao.queryForAll();
			for(UserCategoryDb userCategoryDb : userCategoryDbList) {
				try {
					// A row whose JSON can't be read is logged and skipped, so one bad row doesn't
					// drop the rest.
					IUserCategory iCategory = JSONUtils.jsonToObject(userCategoryDb.getIUserCategory(), IUserCategory.class);
					L.d("Database-Versy", "UserCategoryDbManager.getCurrentUserCategories - retrieved iCategory: " + iCategory);
					iUserCategories.add(iCategory);
				} catch(Exception e) {
					L.e("Database-Versy", "UserCategoryDbManager.getCurrentUserCategories - an error occurred retrieving ICategory", e);
				}
			}
			L.d("Database-Versy", "UserCategoryDbManager.getCurrentUserCategories - retrieved iCategory count: " + iUserCategories.size());
		} catch(Exception e) {
			L.e("Database-Versy", "UserCategoryDbManager.getCurrentUserCategories - an error occurred retrieving ICategory list", e);
		}
		
		synchronized(mutex) {
			// cache any items retrieved from DB
			if (!iUserCategories.isEmpty()) {
				// Cleared again under the lock because another thread may have filled the list
				// while this one was reading the table.
				currentOrderedCache.clear();
				for(IUserCategory iUserCategory : iUserCategories) {
					currentOrderedCache.add(iUserCategory);
					allUserCategoriesCache.put(iUserCategory.getId(), iUserCategory);
				}
                Collections.sort(currentOrderedCache, IndexComparator);
			}
		}
		return currentOrderedCache;
	}
	
	/**
	 * Only reorders the in-memory list and writes nothing to the table, so a reload after a store
	 * restores index order. A position outside the list throws IndexOutOfBoundsException.
	 */
	public void swapCurrentUserCategory(int fromPosition, int toPosition) {
		Collections.swap(currentOrderedCache, fromPosition, toPosition);
	}

    /**
     * Finds the category by id in the map, then its position in the sorted list, and returns -1
     * when the id is not cached or its object is not in the list. It reads only the caches and
     * never loads from the table.
     */
    public int lookupCurrentPositionIndex(String id) {
        if(TextUtils.isEmpty(id)) {
            // no results if null or empty String
            return -1;
        }
        synchronized(mutex) {
            IUserCategory iUserCategory = allUserCategoriesCache.get(id);
            return currentOrderedCache.indexOf(iUserCategory);
        }
    }

    /**
     * @return the cached IUserCategory or null if not cached
     */
    public IUserCategory getCachedUserCategory(String id) {
        if(TextUtils.isEmpty(id)) {
            // no results if null or empty String
            return null;
        }

        synchronized(mutex) {
            return allUserCategoriesCache.get(id);
        }
    }

    /**
     *
     * @param id
     *          the id of the UserCategory to mark as refreshed from head
     * @return
     *          true if the indicator was marked changed, false otherwise (not found etc)
     */
    public boolean notifyRefreshedFromHead(String id) {
        if(TextUtils.isEmpty(id)) {
            // no results if null or empty String
            return false;
        }
        boolean changed = false;

        // ensure cache loaded
        getCurrentUserCategories();

        synchronized(mutex) {
            IUserCategory cachedCategory = allUserCategoriesCache.get(id);
            if(cachedCategory != null) {
                cachedCategory.setHasNewContent(false);
                notifyMainActivityListener();
                changed = true;
            }
        }

        return changed;
    }

	/**
	 * Sets the flag on every category in the map: true when its id is in the list, false
	 * otherwise, so an empty list clears all flags. A null list changes nothing and sends no
	 * notice; any other list notifies the listener even when no flag changed.
	 */
	public void updateUserCategoriesNewContent(List<String> userCategoryIds) {
		if(userCategoryIds != null) {
			synchronized(mutex) {
				for(IUserCategory userCategory : allUserCategoriesCache.values()) {
					if(userCategoryIds.contains(userCategory.getId())) {
						userCategory.setHasNewContent(true);
					} else {
						userCategory.setHasNewContent(false);
					}
				}
			}
            notifyMainActivityListener();
		}
	}

    public IUserCategory getCachedFirstUserCategory() {
        synchronized(mutex) {
            return (!currentOrderedCache.isEmpty()) ? currentOrderedCache.get(0) : null;
        }
    }

    public boolean containsCurrent(String userCategoryId) {
        return (lookupCurrentPositionIndex(userCategoryId) != -1);
    }

    public boolean hasNewContent() {
        synchronized(mutex) {
            // Checks only the sorted list; a null flag counts as false.
            for(IUserCategory userCategory : currentOrderedCache) {
                if(userCategory.getHasNewContent() != null && userCategory.getHasNewContent()) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean hasNewContent(String id) {
        if(TextUtils.isEmpty(id)) {
            return false;
        }

        synchronized(mutex) {
            IUserCategory userCategory = allUserCategoriesCache.get(id);
            return (userCategory != null && userCategory.getHasNewContent() != null && userCategory.getHasNewContent());
        }
    }

    public void registerMainActivityUserCategoryListener(MainActivityUserCategoryListener listener) {
        this.mainActivityUserCategoryListener = listener;
    }

    /**
     * Posts to the handler rather than calling directly. The field is read again when the runnable
     * runs, so a listener registered in between gets the notice, and none is sent if the field was
     * set to null.
     */
    private void notifyMainActivityListener() {
        if(mainActivityUserCategoryListener != null) {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MainActivityUserCategoryListener listener = mainActivityUserCategoryListener;
                        if(listener != null) {
                            listener.onUserCategoriesUpdated();
                        }
                    }
                }
            );
        }
    }

	/**
	 * Does nothing, with no callback, for a null or empty list. On a background task each category
	 * becomes a row keyed by its id that holds its JSON, and categories that fail to convert are
	 * skipped; if none convert, no callback is sent. Otherwise the table is replaced in one batch,
	 * and the listener gets back the list it passed in, or onError on failure.
	 */
	public void storeCurrentUserCategories(final UserCategoryListener listener, final AsyncTaskId asyncTaskId, final List<IUserCategory> iUserCategories) {
		if(iUserCategories != null && !iUserCategories.isEmpty()) {
			new AsyncDbTask() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						final List<UserCategoryDb> userCategoryDbs = new ArrayList<UserCategoryDb>();
						for(final IUserCategory iUserCategory : iUserCategories) {
							try {
								UserCategoryDb userCategoryDb = new UserCategoryDb();
								userCategoryDb.setId(iUserCategory.getId());
								userCategoryDb.setIUserCategory(JSONUtils.objectToJSON(iUserCategory));
								userCategoryDbs.add(userCategoryDb);
							} catch(Exception e) {
								L.e("Database-Versy", "UserCategoryDbManager.storeCurrentUserCategories - an error occurred creating UserCategoryDb", e);
							}
						}
						
						if(!userCategoryDbs.isEmpty()) {
                            dao.callBatchTasks(new Callable<Object>() {
                                    @Override
                                    public Object call() throws Exception {
                                        // Deletes before inserting so categories missing from the
                                        // new list don't stay in the table.
                                        int i = deleteAll();
                                        L.d("Database-Versy", "UserCategoryDbManager.storeCurrentUserCategories - deleted current user categories, count: " + i);

                                        for(UserCategoryDb userCategoryDb : userCategoryDbs) {
                                            dao.createOrUpdate(userCategoryDb);
                                            L.d("Database-Versy", "UserCategoryDbManager.storeCurrentUserCategories - stored userCategoryDb: " + userCategoryDb);
                                        }
                                        L.d("Database-Versy", "UserCategoryDbManager.storeCurrentUserCategories - stored categoryDb count: " + getCount());

                                        PreferenceUtils.setUserCategoriesLastRefreshMillis(System.currentTimeMillis());
                                        synchronized(mutex) {
                                            // Emptying the sorted list makes the next
                                            // getCurrentUserCategories reload from the table; the
                                            // map keeps its objects until the reload overwrites
                                            // them by id.
                                            currentOrderedCache.clear();
                                        }

                                        return null;
                                    }
                                }
                            );

                            // Written only after the batch returns, so it is skipped when the
                            // batch throws.
                            PreferenceUtils.setUserCategoriesLastInteractionMillis(System.currentTimeMillis());

							handler.post(
								new Runnable() {
									@Override
									public void run() {
										listener.onUserCategoriesUpdated(asyncTaskId, iUserCategories);
                                        // This already runs on the handler, but
                                        // notifyMainActivityListener posts again, so the main
                                        // listener runs in a later handler message, after this
                                        // callback.
                                        notifyMainActivityListener();
									}
								}
							);
						}
					} catch (final Exception e) {
						L.e("Database-Versy", "UserCategoryDbManager.storeCurrentUserCategories - an error occurred storing IUserCategory list", e);
						handler.post(
							new Runnable() {
								@Override
								public void run() {
									listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
								}
							}
						);
					}
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

    @Override
    public boolean reset() {
        boolean resetSuccess = true;
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "UserCategoryDbManager.reset - an error occurred resetting", e);
            resetSuccess = false;
        }

        synchronized(mutex) {
            currentOrderedCache.clear();
            allUserCategoriesCache.clear();
        }
        return resetSuccess;
    }

    /**
     * Synchronized on the class so concurrent first calls build a single instance. A failed
     * construction leaves instance null, so the next call tries again.
     */
    public static synchronized UserCategoryDbManager getInstance() throws DatabaseException {
        if(instance == null) {
            try {
                instance = new UserCategoryDbManager();
            } catch (Exception e) {
            	throw new DatabaseException("Couldn't create UserCategoryDbManager", e);
            }
        }
        return instance;
    }
    	
}

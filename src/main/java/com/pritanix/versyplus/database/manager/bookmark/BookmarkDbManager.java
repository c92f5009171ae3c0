/*
 * Keeps the user's category bookmarks in a database table as JSON, mirrored in an in-memory map
 * keyed by bookmark id that is filled lazily from the table. Reads go through getBookmarks, which
 * reloads whenever the map is empty. Adds and deletes change the map at once and the table
 * afterwards, adds on a background thread and deletes synchronously. storeBookmarks replaces the
 * whole table in one batch and then empties the map, so the next read reloads the stored rows. All
 * map access synchronizes on the map itself, and the class is a lazily created singleton.
 */
package com.pritanix.versyplus.database.manager.bookmark;

import android.os.AsyncTask;

import com.appsflyer.AppsFlyerLib;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.database.BaseDbManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.dao.bookmark.BookmarkDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.manager.follow.VersyFollowingDbManager;
import com.pritanix.versyplus.database.pojo.bookmark.BookmarkDb;

import io.swagger.client.model.IFeedBookmark;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public final class BookmarkDbManager extends BaseDbManager {

	private static BookmarkDbManager instance;
	
	/**
	 * An empty map means not yet loaded, so when the table is empty it is queried again on every
	 * read.
	 */
	private Map<String, IFeedBookmark> memCache;
	
	private BookmarkDbManager() throws SQLException {
		super(new BookmarkDao(DatabaseHelper.getInstance().getConnectionSource()));
		
		memCache = new HashMap<>();
	}
	
	public IFeedBookmark getBookmark(String versedCategoryId)
			throws DatabaseException {
		// Loads the cache if needed; returns null when the id is absent or the table could not be
		// read.
		getBookmarks();
		return memCache.get(versedCategoryId);
	}
	
	/**
	 * Returns the live cache map, not a copy, so callers see later changes. Rows whose JSON fails
	 * to parse are logged and skipped, and a failing query leaves the list empty; either way the
	 * method returns normally.
	 */
	public Map<String, IFeedBookmark> getBookmarks()
			throws DatabaseException {
		synchronized (memCache) {
			if(!memCache.isEmpty()){
				return memCache;
			}
		}
		
		List<IFeedBookmark> iFeedBookmarks = new ArrayList<IFeedBookmark>();
		try {
			List<BookmarkDb> bookmarkDbs = dao.queryForAll();
			for (BookmarkDb bookmarkDb : bookmarkDbs) {
				try {
					IFeedBookmark iFeedBookmark = JSONUtils.jsonToObject(bookmarkDb.getIFeedBookmark(), IFeedBookmark.class);
					L.d("Database-Versy", "BookmarkDbManager.getBookmarks - retrieved iFeedBookmark: " + iFeedBookmark);
					iFeedBookmarks.add(iFeedBookmark);
				} catch (Exception e) {
					L.e("Database-Versy", "BookmarkDbManager.getBookmarks - an error occurred retrieving IFeedBookmark", e);
				}
			}
			L.d("Database-Versy", "BookmarkDbManager.getBookmarks - retrieved iFeedBookmark count: " + iFeedBookmarks.size());
		}  catch (Exception e) {
			L.e("Database-Versy", "BookmarkDbManager.getBookmarks - an error occurred retrieving IFeedBookmark list", e);
		}

		// add them to the cache on this thread, so we don't return the empty map
		synchronized (memCache) {
			// Clearing before filling means two threads loading at once both end with the same
			// contents. Rows sharing an id keep one entry, the last one parsed.
			memCache.clear();
			for(IFeedBookmark iFeedBookmark : iFeedBookmarks){
				memCache.put(iFeedBookmark.getId(), iFeedBookmark);
			}
		}
		
		return memCache;
	}
	
	/**
	 * A null or empty list does nothing and calls no listener. Otherwise the following purge runs
	 * on the calling thread and the table rewrite runs on the thread pool, with the outcome posted
	 * to the listener through handler.
	 */
	public void storeBookmarks(final BookmarkListener listener, final AsyncTaskId asyncTaskId, final List<IFeedBookmark> iFeedBookmarks) throws DatabaseException {
		if(iFeedBookmarks != null && !iFeedBookmarks.isEmpty()){
			try {
				// purge my following from the cache before storing category bookmarks
				int deletedCount = VersyFollowingDbManager.getInstance().deleteMyVersyFollowing();
				// A failed purge is only logged, and the bookmarks are still stored.
				L.i("App-Versy", "BookmarkDbManager.storeBookmarks - purged my following from cache, count: " + deletedCount);
			} catch (DatabaseException e) {
				L.e("App-Versy", "BookmarkDbManager.storeBookmarks - an error occurred purging bookmarks from cache", e);
			}
			
			new AsyncDbTask() {
				@Override
				protected Void doInBackground(Void... voids) {
					try {
						// Bookmarks that fail to serialize are left out of the table but still
						// appear in the list reported to the listener.
						List<BookmarkDb> bookmarkDbs = new ArrayList<BookmarkDb>();
						for(IFeedBookmark iFeedBookmark : iFeedBookmarks){
							try {
								BookmarkDb bookmarkDb = new BookmarkDb();
								bookmarkDb.setId(iFeedBookmark.getId());
								bookmarkDb.setIFeedBookmark(JSONUtils.objectToJSON(iFeedBookmark));
								bookmarkDbs.add(bookmarkDb);
							} catch (Exception e) {
								L.e("Database-Versy", "BookmarkDbManager.storeBookmarks - an error occurred creating BookmarkDb", e);
							}
						}
						
						// insert/update all in a batch
						if(!bookmarkDbs.isEmpty()){
							// Delete, re-insert and cache reset run together inside one
							// callBatchTasks call. If every bookmark failed to serialize, the
							// table is left as it was and no callback fires.
							dao.callBatchTasks(new Callable<Object>() {
								public Object call() throws Exception {
									// delete existing bookmarks
									int deletedCount = deleteAll();
									L.d("Database-Versy", "BookmarkDbManager.storeBookmarks - deleted current bookmarks, count: " + deletedCount);
									
									// add new bookmarks to db
									for(BookmarkDb bookmarkDb : bookmarkDbs) {
										dao.createOrUpdate(bookmarkDb);
										L.d("Database-Versy", "BookmarkDbManager.storeBookmarks - stored bookmarkDb: " + bookmarkDb);
									}
									
									long count = getCount();
									L.d("Database-Versy", "BookmarkDbManager.storeBookmarks - stored bookmarkDb count: " + count);
									// The refresh time is recorded only after the rows have been
									// written.
									PreferenceUtils.setUserBookmarksLastRefreshMillis(System.currentTimeMillis());

									// Emptying the map instead of filling it makes the next
									// getBookmarks reload from the rows just written.
									synchronized (memCache) {
										// reset the cache
										memCache.clear();
									}
									return null;
								}
							});
							
							// return entire list
							handler.post(new Runnable() {
								public void run() {
									listener.onCategoryBookmarksUpdated(asyncTaskId, iFeedBookmarks);
								}
							});
						}
					} catch (final Exception e) {
						L.e("Database-Versy", "BookmarkDbManager.storeBookmarks - an error occurred storing IFeedBookmark list", e);

						// Any exception in the batch, including one from the delete, reaches the
						// listener as DATABASE_PERSISTENCE_ERROR.
						handler.post(new Runnable() {
							public void run() {
								listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
							}
						});
					}
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}
	
	/**
	 * A null bookmark is ignored. The cache is updated before the row is written, and write
	 * failures are only logged, so the cache can hold a bookmark the table lacks.
	 */
	public void addBookmark(final IFeedBookmark iFeedBookmark) throws DatabaseException {
		if (iFeedBookmark != null){
			// The follow event is sent only outside debug builds.
			if(!VersyApplicationUtils.isDebugBuild()){
				// This will increment the number of "follows" in Appsflyer
				AppsFlyerLib.getInstance().trackEvent(DatabaseVersyApplication.instance, "af_follow", null);
			}
			
			// Makes sure the cache is loaded before the new bookmark is added to it.
			getBookmarks();
			// Without the load above, this single put would make the map non-empty, and
			// getBookmarks would then never read the stored rows.
			synchronized(memCache){
				memCache.put(iFeedBookmark.getId(), iFeedBookmark);
			}
			
			// async update to database
			new AsyncDbTask() {
				@Override
				protected Void doInBackground(Void... voids) {
					try {
						BookmarkDb bookmarkDb = null;
						try {
							bookmarkDb = new BookmarkDb();
							bookmarkDb.setId(iFeedBookmark.getId());
							bookmarkDb.setIFeedBookmark(JSONUtils.objectToJSON(iFeedBookmark));
						} catch (Exception e) {
							L.e("Database-Versy", "BookmarkDbManager.addBookmark - an error occurred creating BookmarkDb", e);
						}
						
						if(bookmarkDb != null ){
							dao.createOrUpdate(bookmarkDb);
							L.d("Database-Versy", "BookmarkDbManager.addBookmark - added bookmarkDb: " + bookmarkDb);
						}
					} catch (Exception e) {
						L.e("Database-Versy", "BookmarkDbManager.addBookmark - an error occurred storing IFeedBookmark", e);
					}
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}
	
	/**
	 * Returns true only when exactly one row was removed; a null id returns false. The cache entry
	 * is dropped before the database delete, so it is gone even when the delete fails or finds no
	 * row.
	 */
	public boolean deleteBookmark(String iFeedBookmarkId) throws DatabaseException {
		boolean wasDeleted = false;
		
		if(iFeedBookmarkId != null){
			if(!VersyApplicationUtils.isDebugBuild()){
				// This will increment the number of "unfollows" in Appsflyer
				AppsFlyerLib.getInstance().trackEvent(DatabaseVersyApplication.instance, "af_unfollow", null);
			}
			
			int count = 0;
			synchronized(memCache){
				memCache.remove(iFeedBookmarkId);
			}
			try {
				// deleted synchronously so the result can be returned
				count = dao.deleteById(iFeedBookmarkId);
			} catch (Exception e) {
				L.e("Database-Versy", "BookmarkDbManager.deleteBookmark - an error occurred deleting bookmark", e);
			}
			wasDeleted = (count == 1);
		}
		
		return wasDeleted;
	}
	
	/**
	 * A null id returns false without touching the database. Otherwise the cache is loaded first
	 * so the check sees stored bookmarks.
	 */
	public boolean containsId(String bookmarkId) throws DatabaseException {
		boolean contains = false;
		if(bookmarkId == null) {
			contains = false;
		} else {
			getBookmarks();
			synchronized(memCache){
				Set<String> keys = memCache.keySet();
				if(keys.contains(bookmarkId)){
					contains = true;
				} else {
					contains = false;
				}
			}
		}
		return contains;
	}
	
	/**
	 * The cache is cleared even when deleting the rows fails; the return value reports only the
	 * delete outcome.
	 */
	public boolean reset() {
		boolean success = true;
		
		try {
			deleteAll();
		} catch (DatabaseException e) {
			L.e("Database-Versy", "BookmarkDbManager.reset - an error occurred resetting", e);
			success = false;
		}
		
		synchronized(memCache){
			memCache.clear();
		}
		
		return success;
	}
	
	/**
	 * Synchronized so concurrent first calls create a single instance. A failed construction
	 * leaves instance null, so the next call tries again.
	 */
	public static synchronized BookmarkDbManager getInstance() throws DatabaseException {
		if (instance == null) {
			try {
				instance = new BookmarkDbManager();
			} catch (Exception e) {
				throw new DatabaseException("Couldn't create BookmarkDbManager", e);
			}
		}
		return instance;
	}
	
}

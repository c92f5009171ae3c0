/*
 * Caches pages of the user's own broadcast feed in a database table keyed by each page's start
 * sequence, with an in-memory LRU map in front that holds (cached timestamp, page) pairs. Reads
 * check the memory cache first, then load the row, parse its JSON and memoize it; either way the
 * caller gets a new pair whose page has had DeltaDbManager's deltas applied. Writes run on a
 * thread-pool AsyncDbTask and report back through handler.post to the listener. Storing the head
 * page wipes every row and the cache and captures the poll token, while delete and reset clear
 * rows, cache and token together.
 */
package com.pritanix.versyplus.database.manager.content;

import android.os.AsyncTask;
import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.common.util.LRUCache;
import com.pritanix.core.database.BaseDbManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.content.MyBroadcastFeedDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.delta.DeltaDbManager;
import com.pritanix.versyplus.database.manager.BaseContentDbManager;
import com.pritanix.versyplus.database.pojo.content.MyBroadcastFeedDb;

import io.swagger.client.model.IUserFeedPage;

import java.sql.SQLException;

public final class MyBroadcastFeedDbManager extends BaseContentDbManager {

	/**
	 * Read from an integer resource when the class is initialized, so
	 * DatabaseVersyApplication.instance must already be set before this class is first touched.
	 */
	private static final int MY_BROADCAST_FEED_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.my_broadcast_feed_mem_cache_max_entries);
	private static MyBroadcastFeedDbManager instance;
	
	private DeltaDbManager deltaDbManager = DeltaDbManager.getInstance();
	/**
	 * Held only in this field: set when a head page is stored and nulled by deleteMyBroadcastFeed
	 * and reset, so it stays null until a head page has been stored.
	 */
	private String pollToken;
	/**
	 * Maps a page's start sequence to (cached timestamp in millis, page before deltas); every
	 * access synchronizes on the map itself.
	 */
	private LRUCache<Long, Pair<Long, LocalIUserFeedPage>> memCache = new LRUCache<Long, Pair<Long, LocalIUserFeedPage>>(MY_BROADCAST_FEED_MEM_CACHE_MAX_ENTRIES);
	
	private MyBroadcastFeedDbManager() throws SQLException, DatabaseException {
		super(new MyBroadcastFeedDao(DatabaseHelper.getInstance().getConnectionSource()));
	}
	
	public String getPollToken() throws DatabaseException {
		return pollToken;
	}
	
	public Pair<Long, LocalIUserFeedPage> getHeadMyBroadcastFeed() throws DatabaseException {
		return getMyBroadcastFeed(ModelUtils.FEED_SEQ_START);
	}
	
	public Pair<Long, LocalIUserFeedPage> getMyBroadcastFeed(long start) throws DatabaseException {
		// Out-of-range starts are rejected with an exception rather than a null return, so callers
		// must handle both outcomes.
		if (!ModelUtils.isValidFeedSequenceRange(start)) {
			throw new DatabaseException("IllegalArgument: start must be between range FEED_SEQ_START and FEED_SEQ_END");
		}
		
		Pair<Long, LocalIUserFeedPage> pair = null;
		// The cache keeps the page without deltas, so deltas are applied anew on every read, here
		// while the lock is held.
		synchronized (memCache) {
			if (memCache.containsKey(start)) {
				pair = memCache.get(start);
				return new Pair<Long, LocalIUserFeedPage>(pair.first, deltaDbManager.applyMyBroadcastFeedDeltas(pair.first, pair.second));
			}
		}
		try {
			// The DAO id is the start sequence, matching the key used when the page was stored.
			MyBroadcastFeedDb myBroadcastFeedDb = (MyBroadcastFeedDb) dao.queryForId(start);
			if (myBroadcastFeedDb == null) {
				return null;
			}
			L.d("Database-Versy", "MyBroadcastFeedDbManager.getMyBroadcastFeed - retrieved myBroadcastFeedDb: " + myBroadcastFeedDb);
			
			long timestamp = myBroadcastFeedDb.getCachedTimestamp();
			// The row stores the page as JSON; it is parsed back and wrapped with its start,
			// previous and next links.
			IUserFeedPage iUserFeedPage = JSONUtils.jsonToObject(myBroadcastFeedDb.getIContentPage(), IUserFeedPage.class);
			LocalIUserFeedPage localIUserFeedPage = new LocalIUserFeedPage(myBroadcastFeedDb.getStart(),myBroadcastFeedDb.getPrevious(), myBroadcastFeedDb.getNext(), iUserFeedPage);
			pair = new Pair<Long, LocalIUserFeedPage>(timestamp, localIUserFeedPage);
			synchronized (memCache) {
				memCache.put(start, pair);
			}
		} catch (Exception e) {
			// Query and parse failures are only logged; if one happens before the pair is built,
			// the method returns null, the same as a missing row.
			L.e("Database-Versy", "MyBroadcastFeedDbManager.getMyBroadcastFeed - an error occurred retrieving MyBroadcastFeedDb, start: " + start, e);
		}
		if (pair == null) {
			return null;
		}
		return new Pair<Long, LocalIUserFeedPage>(pair.first, deltaDbManager.applyMyBroadcastFeedDeltas(pair.first, pair.second));
	}
	
	public int deleteMyBroadcastFeed() throws DatabaseException {
		// The cache is cleared before the rows, so it stays cleared even when deleteAll fails; in
		// that case 0 is returned.
		synchronized (memCache) {
			memCache.clear();
		}
		pollToken = null;
		int count = 0;
		try {
			count = deleteAll();
		} catch (Exception e) {
			L.e("Database-Versy", "MyBroadcastFeedDbManager.deleteMyBroadcastFeed - an error occurred deleting my broadcast feed", e);
		}
		return count;
	}

	/**
	 * A null page is ignored and the listener is never called; otherwise this returns at once and
	 * the outcome arrives later through one of the two listener callbacks.
	 */
	public void storeMyBroadcastFeedPage(final MyBroadcastFeedListener listener,
			final AsyncTaskId asyncTaskId, final IUserFeedPage iUserFeedPage, final long start, final long previous) throws DatabaseException {

		if (iUserFeedPage != null) {
			new AsyncDbTask() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						long next;
						boolean isHeadIUserFeedPage = ModelUtils.isFeedSequenceStart(start); 
						if (isHeadIUserFeedPage) {
							// head broadcast feed page so delete the existing
							int count = deleteAll();
							L.i("Database-Versy", "MyBroadcastFeedDbManager.storeMyBroadcastFeedPage - delete all count: " + count);
							synchronized (memCache) {
								memCache.clear();
							}
							// The head page's polling URI becomes the poll token; only head pages
							// change it.
							pollToken = iUserFeedPage.getPollingURI();
						}

						// The next page starts one below this page's minimum, clamped at 0; e.g.
						// pageMin 51 gives next 50, while pageMin 1 or 0 gives 0 and so
						// FEED_NO_SEQ.
						long nextMin = Math.max(0, iUserFeedPage.getPageMin() - 1);
						// otherwise we're at the end of pagination
						if (nextMin > 0) {
							next = nextMin;
						} else {
							next = ModelUtils.FEED_NO_SEQ;
						}
						
						MyBroadcastFeedDb myBroadcastFeedDb = new MyBroadcastFeedDb();
						myBroadcastFeedDb.setStart(start);
						myBroadcastFeedDb.setPrevious(previous);
						myBroadcastFeedDb.setNext(next);
						myBroadcastFeedDb.setIContentPage(JSONUtils.objectToJSON(iUserFeedPage));
						// Wall-clock time of the store; reads return it as the pair's first value.
						myBroadcastFeedDb.setCachedTimestamp(System.currentTimeMillis());
						L.d("Database-Versy", "MyBroadcastFeedDbManager.storeMyBroadcastFeedPage - stored myBroadcastFeedDb: " + myBroadcastFeedDb);
						// The row is keyed by start, so storing the same start again replaces the
						// earlier page.
						dao.createOrUpdate(myBroadcastFeedDb);
						L.d("Database-Versy", "MyBroadcastFeedDbManager.storeMyBroadcastFeedPage - stored myBroadcastFeedDb count: " + getCount());

						// Head pages already cleared the whole cache above, so in both cases no
						// stale entry for this start survives and the next read reloads from the
						// database.
						if (!isHeadIUserFeedPage) {
							// not the head broadcast feed page so remove the item from the memory cache
							synchronized (memCache) {
								memCache.remove(start);
							}
						}
						
						final long nextSeq = next;
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onMyBroadcastFeedUpdated(asyncTaskId, new LocalIUserFeedPage(start, previous, nextSeq, iUserFeedPage));
							}
						});
					} catch (final Exception e) {
						// For a head page the old rows may already be gone when this fails, and
						// the new page was not written.
						L.e("Database-Versy", "MyBroadcastFeedDbManager.storeMyBroadcastFeedPage - an error occurred storing iUserFeedPage", e);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(asyncTaskId, new VersyAsyncTaskError(VersyAsyncTaskError.DATABASE_PERSISTENCE_ERROR, e));
							}
						});
					}
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public boolean reset() {
		// The base reset runs first; a failed deleteAll turns the result false, but the cache and
		// poll token are still cleared.
		boolean success = super.reset();
		try {
			deleteAll();
		} catch (DatabaseException e) {
			L.e("Database-Versy", "MyBroadcastFeedDbManager.reset - an error occurred resetting", e);
			success = false;
		}
		synchronized (memCache) {
			memCache.clear();
		}
		pollToken = null;
		return success;
	}
	
	/**
	 * Lazily creates one shared instance; if construction fails the field stays null, so a later
	 * call tries again.
	 */
	public static synchronized MyBroadcastFeedDbManager getInstance() throws DatabaseException {
		if (instance == null) {
			try {
				instance = new MyBroadcastFeedDbManager();
			} catch (Exception e) {
				throw new DatabaseException("Couldn't create MyBroadcastFeedDbManager", e);
			}
		}
		return instance;
	}
}

/*
 * Stores pages of content feeds in a database table, one row per parent id and start position,
 * with an in-memory cache of pages already read and a map of poll tokens per parent.
 * storeContentFeedPage writes pages on a background task. Storing a head page first deletes every
 * stored page of that parent, clears the memory cache and records the page's polling URI as that
 * parent's token. getContentFeed serves a page from the memory cache or the table and, on each
 * return, passes it through DeltaDbManager so local changes are laid onto it. Code that touches
 * the cache locks on the cache object.
 */
package com.pritanix.versyplus.database.manager.content;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.common.util.LRUCache;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.dao.content.ContentFeedDao;
import com.pritanix.versyplus.database.db.DatabaseHelper;
import com.pritanix.versyplus.database.delta.DeltaDbManager;
import com.pritanix.versyplus.database.manager.BaseContentDbManager;
import com.pritanix.versyplus.database.pojo.content.ContentFeedDb;

import io.swagger.client.model.IUserFeedPage;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ContentFeedDbManager extends BaseContentDbManager {

	private static ContentFeedDbManager instance;

    /**
     * Read from the app's resources when the class loads, so DatabaseVersyApplication.instance
     * must already be set by then.
     */
    private static final int CONTENT_FEED_MEM_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.content_feed_mem_cache_max_entries);

    private DeltaDbManager deltaDbManager = DeltaDbManager.getInstance();

    /**
     * Each value pairs the row's cachedTimestamp with the page built from the table; deltas are
     * applied only to the copies that are returned.
     */
    private LRUCache<CacheKey, Pair<Long, LocalIUserFeedPage>> memCache =
            new LRUCache<CacheKey, Pair<Long, LocalIUserFeedPage>>(CONTENT_FEED_MEM_CACHE_MAX_ENTRIES);
	/**
	 * This is a synchronized HashMap, as it is written from background tasks.
	 */
	private Map<String, String> pollTokenMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Identifies one cached page by parent id and start; equals and hashCode both treat a null
     * parentId as a value of its own.
     */
    private static class CacheKey {
        private String parentId;
        private long start;

        private CacheKey(String parentId, long start) {
            this.parentId = parentId;
            this.start = start;
        }

        private String getParentId() {
            return parentId;
        }

        private long getStart() {
            return start;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            return ((parentId != null ? parentId.equals(cacheKey.parentId) : cacheKey.parentId == null) &&
                        (start == cacheKey.start));
        }

        @Override
        public int hashCode() {
            int result = parentId != null ? parentId.hashCode() : 0;
            // Folds the long into an int by XORing its high and low halves; for start 5 the high
            // half is 0, so this adds 5 to 31 times the parent's hash.
            result = 31 * result + (int) (start ^ (start >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "CacheKey{" +
                    "parentId=" + parentId +
                    ",start=" + start +
                    '}';
        }
    }

    /**
     * Deletes every stored feed row when the single instance is created, so pages written in an
     * earlier run are never served.
     */
    private ContentFeedDbManager() throws SQLException, DatabaseException {
		super(new ContentFeedDao(DatabaseHelper.getInstance().getConnectionSource()));
		
		// Blow any content feed already persisted
		deleteAll();
	}

	/**
	 * Answers from memory only: null until a head page of that parent is stored, and null again
	 * after deleteContentFeed.
	 */
	public String getPollToken(String parentId) throws DatabaseException {
		return pollTokenMap.get(parentId);
	}

    /**
	 * Get the latest ContentFeed for the given parentId, if it exists.
	 *
	 * @param parentId
	 * 			The parent id of the feed to retrieve
	 * @return
     *              A pair contain the cachedTimestamp of the ContentFeedDb when it was retrieved, and the IUserFeedPage
     *              the head of that content feed
     **/
    public Pair<Long, LocalIUserFeedPage> getHeadContentFeed(String parentId)
                                    throws DatabaseException {

        return getContentFeed(parentId, ModelUtils.FEED_SEQ_START);
    }

    /**
     * Get the specified ContentFeed for the given parentId and start marker, if it exists.
     *
     * @param parentId
     * 			The parent id of the feed to retrieve
     * @param start
     * 			The start of the sequence to retrieve
     * @return
     *              A pair contain the cachedTimestamp of the ContentFeedDb when it was retrieved, and the IUserFeedPage
     *              the head of that content feed
     **/
	public Pair<Long, LocalIUserFeedPage> getContentFeed(String parentId, long start)
                                    throws DatabaseException {
        // An empty parentId is rejected as well as a null one.
        if(TextUtils.isEmpty(parentId)) {
            throw new DatabaseException("IllegalArgument: parentId can not be null");
        }

        if(!ModelUtils.isValidFeedSequenceRange(start)) {
            throw new DatabaseException("IllegalArgument: start must be between range FEED_SEQ_START and FEED_SEQ_END");
        }

        CacheKey key = new CacheKey(parentId, start);
        Pair<Long, LocalIUserFeedPage> foundPair = null;
        // On a hit the table is not read; a new Pair is returned with the cached timestamp and the
        // page as returned by applyContentFeedDeltas.
        synchronized(memCache) {
            if(memCache.containsKey(key)) {
                Pair<Long, LocalIUserFeedPage> pair = memCache.get(key);
                return new Pair<Long, LocalIUserFeedPage>(pair.first,
                                                    deltaDbManager.applyContentFeedDeltas(pair.first, pair.second));
            }
        }

		try {
			// Rows are keyed by the composite id built from parentId and start, the same id that
			// storeContentFeedPage writes.
			ContentFeedDb contentFeedDb = (ContentFeedDb) dao.queryForId(ContentFeedDb.generateCompositeId(parentId, start));
			if(contentFeedDb != null) {
                L.d("Database-Versy", "ContentFeedDbManager.getHeadContentFeed - retrieved contentFeedDb: " + contentFeedDb);

                long cachedTimestamp = contentFeedDb.getCachedTimestamp();
                IUserFeedPage iContentFeed = JSONUtils.jsonToObject(contentFeedDb.getIContentPage(), IUserFeedPage.class);

                // start, previous and next come from the row's own columns, not from the JSON
                // page.
                LocalIUserFeedPage localFeed = new LocalIUserFeedPage(contentFeedDb.getStart(), contentFeedDb.getPrevious(),
                                                                    contentFeedDb.getNext(), iContentFeed);

		        foundPair = new Pair<Long, LocalIUserFeedPage>(cachedTimestamp, localFeed);

                synchronized(memCache) {
                    // Only a page found in the table is cached, so a missing row is queried again
                    // on the next call.
                    memCache.put(key, foundPair);
                }
			}
		} catch(Exception e) {
			// Any failure, including unreadable JSON, is logged and then treated as if no page
			// existed.
			L.e("Database-Versy", "ContentFeedDbManager.getHeadContentFeed - an error occurred retrieving ContentFeedDb, parentId: "
                                    + parentId + ", start: " + start, e);
		}

        // Nothing found or the page could not be read
        if(foundPair == null) {
            return null;
        }

        // Return the cachedTimestamp and put any local deltas onto the page
        return new Pair<Long, LocalIUserFeedPage>(foundPair.first, deltaDbManager.applyContentFeedDeltas(foundPair.first, foundPair.second));
	}

	/**
	 * A null parentId returns 0 and touches nothing, but an empty one goes through. The whole
	 * memory cache is dropped, not only this parent's pages. A failed delete is logged and
	 * reported as 0 rows.
	 */
	public int deleteContentFeed(String parentId) throws DatabaseException {
		int affectedRows = 0;
		
		if(parentId == null) {
			return 0;
		}
        synchronized(memCache) {
            memCache.clear();
        }

		pollTokenMap.remove(parentId);
		
		try {
			affectedRows = ((ContentFeedDao)dao).deleteAllParentId(parentId);	
		} catch(Exception e) {
			L.e("Database-Versy", "ContentFeedDbManager.deleteContentFeed - an error occurred deleting content feed", e);
		}
		
		return affectedRows;
	}

	/**
	 * A null page does nothing and sends no callback. On a background task the parent id is taken
	 * from the page itself; if none is found, the page is logged and no callback is sent. The row
	 * is saved with createOrUpdate, so storing the same parent and start again overwrites it.
	 */
	public void storeContentFeedPage(final ContentFeedListener listener, final AsyncTaskId asyncTaskId, final IUserFeedPage iUserFeedPage, final long start, final long previous) throws DatabaseException {
		if(iUserFeedPage != null ) {
			new AsyncDbTask() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// create insert DB object
						String parentId = ModelUtils.getParentId(iUserFeedPage);
						if(parentId == null) {
							L.e("Database-Versy", "ContentFeedDbManager.storeContentFeedPage - could not determine an id for primary key, iUserFeedPage: " + String.valueOf(iUserFeedPage));
						} else {
                            boolean headIUserFeedPage = ModelUtils.isFeedSequenceStart(start);

                            // A head page starts the feed over: every stored page of this parent
                            // is removed and the memory cache cleared, so older pages can't mix
                            // with the new head.
                            if(headIUserFeedPage) {
                                int count = ((ContentFeedDao)dao).deleteAllParentId(parentId);
                                L.i("Database-Versy", "ContentFeedDbManager.storeContentFeedPage - delete all for parentId: " + parentId + ", count: " + count);
                                synchronized(memCache) {
                                    memCache.clear();
                                }
                                pollTokenMap.put(parentId, iUserFeedPage.getPollingURI());
                            }

                            // next page starts below this page's minimum, if any remains
                            long nextMin = Math.max(0L, iUserFeedPage.getPageMin() - 1L);
                            // For pageMin 101, next is 100; for pageMin 1 or 0, nextMin is 0, so
                            // next becomes FEED_NO_SEQ.
                            long next = (nextMin > 0L) ? nextMin : ModelUtils.FEED_NO_SEQ;

							ContentFeedDb contentFeedDb = new ContentFeedDb();
                            contentFeedDb.setId(ContentFeedDb.generateCompositeId(parentId, start));
							contentFeedDb.setParentId(parentId);
                            contentFeedDb.setStart(start);
                            contentFeedDb.setPrevious(previous);
                            contentFeedDb.setNext(next);
							contentFeedDb.setIContentPage(JSONUtils.objectToJSON(iUserFeedPage));
							// The time of writing; getContentFeed returns it and passes it to the
							// delta step.
							contentFeedDb.setCachedTimestamp(System.currentTimeMillis());
							L.d("Database-Versy", "ContentFeedDbManager.storeContentFeedPage - stored contentFeedDb: " + contentFeedDb);
							dao.createOrUpdate(contentFeedDb);
							L.d("Database-Versy", "ContentFeedDbManager.storeContentFeedPage - stored contentFeedDb count: " + getCount());

                            // A head store has already cleared the whole cache; any other page
                            // removes only its own key, so the next read picks up the new row.
                            if(!headIUserFeedPage) {
                                synchronized(memCache) {
                                    memCache.remove(new CacheKey(parentId, start));
                                }
                            }
                            final long l = next;
                            handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener gets the page it passed in, wrapped with
                                        // the computed next, not a copy reloaded from the table.
                                        listener.onContentFeedUpdated(asyncTaskId, new LocalIUserFeedPage(start, previous, l, iUserFeedPage));
                                    }
                                }
                            );
						}
					} catch (final Exception e) {
						L.e("Database-Versy", "ContentFeedDbManager.storeContentFeedPage - an error occurred storing iUserFeedPage", e);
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
        // The base reset runs first, and its result stands unless the delete here fails.
        boolean resetSuccess = super.reset();
        try {
            deleteAll();
        } catch (DatabaseException e) {
            L.e("Database-Versy", "ContentFeedDbManager.reset - an error occurred resetting", e);
            resetSuccess = false;
        }

        synchronized(memCache) {
            memCache.clear();
        }
        return resetSuccess;
    }

    /**
     * Synchronized on the class so concurrent first calls build a single instance. A failed
     * construction leaves instance null, so the next call tries again.
     */
    public static synchronized ContentFeedDbManager getInstance() throws DatabaseException {
        if(instance == null) {
            try {
                instance = new ContentFeedDbManager();
            } catch (Exception e) {
            	throw new DatabaseException("Couldn't create ContentFeedDbManager", e);
            }
        }
        return instance;
    }
    	
}

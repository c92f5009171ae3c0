/*
 * Keeps pending feed uploads in pendingMap, keyed by PendingCacheKey (task id, parent id, optional
 * content id and timestamps), and pairs each change to the map with createOrUpdate or delete on
 * the same key. Items enter through addPendingItem. updatePendingItemOnContentPublishSuccess gives
 * them a content id and POSTING_SUCCESS, and updatePendingItem later marks them CONTENT_AVAILABLE.
 * Feed, stream and search fetches remove the items whose content came back, matched by content id
 * or, for failed uploads, by title, message and first media id. Expired items are purged per
 * parent by their timestamps, and callers reach the manager through the lazily created instance
 * from getInstance.
 */
package com.pritanix.versyplus.database.manager.content.pending;

import android.util.Pair;

import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper.State;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.ModelUtils.NotificationType;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.SearchContentResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class PendingContentDbManager extends BasePendingContentDbManager {
	
	/**
	 * Shared instance, null until the first successful getInstance call.
	 */
	private static PendingContentDbManager instance;
	
	private PendingContentDbManager() throws SQLException {
		super();
	}
	
	public boolean purgeExpiredPendingItemsByParentId(String parentId) throws DatabaseException {
		// True when at least one expired item under parentId was removed and its key deleted; the
		// two expiry rules are in purgeExpiredWrappersByParentId.
		return !purgeExpiredWrappersByParentId(parentId).isEmpty();
	}
	
	public boolean hasPendingItemsByParentId(String parentId) throws DatabaseException {
		return !getPendingItemsByParentId(parentId).isEmpty();
	}
	
	public List<PendingIFeedEntryWrapper> getPendingItemsByParentId(String parentId) throws DatabaseException {
		List<PendingIFeedEntryWrapper> pendingIFeedEntryWrapperList = getWrappersByParentId(parentId, false);
		// Sorting uses the wrapper's natural ordering, so the type must be Comparable; the list is
		// a new ArrayList, so sorting leaves pendingMap untouched.
		Collections.sort(pendingIFeedEntryWrapperList);
		return pendingIFeedEntryWrapperList;
	}
	
	public PendingIFeedEntryWrapper getPendingItemByTaskId(String taskId) throws DatabaseException {
		return getWrapperByTaskId(taskId, false);
	}
	
	/**
	 * Removes every item under parentId from the map and deletes its key, returning the removed
	 * wrappers unsorted.
	 */
	public List<PendingIFeedEntryWrapper> removePendingItemsByParentId(String parentId) throws DatabaseException {
		return getWrappersByParentId(parentId, true);
	}
	
	/**
	 * Removes only the first item whose key has this taskId and returns it, or null when none
	 * matches.
	 */
	public PendingIFeedEntryWrapper removePendingItemByTaskId(String taskId) throws DatabaseException {
		return getWrapperByTaskId(taskId, true);
	}
	
	public void addPendingItem(String taskId, String parentId, PendingIFeedEntryWrapper pendingIFeedEntryWrapper) throws DatabaseException {
		synchronized(pendingMap) {
			PendingCacheKey cacheKey = new PendingCacheKey(taskId, parentId);
			// The added timestamp is set here and stays on the same key object through a later
			// publish success, so the unsent expiry rule still applies to published items.
			cacheKey.setAddedTimestamp(System.currentTimeMillis());
			pendingMap.put(cacheKey, pendingIFeedEntryWrapper);
			createOrUpdate(cacheKey, pendingIFeedEntryWrapper);
		}
	}
	
	public void updatePendingItemOnContentPublishSuccess(String taskId, String contentId) throws DatabaseException {
		// The entry is removed from the map and database first, because the key's contentId and
		// timestamp change and the key must be stored again under its new state. With an unknown
		// taskId this returns null and nothing is stored.
		synchronized(pendingMap) {
			Entry<PendingCacheKey, PendingIFeedEntryWrapper> entry = removeEntryByTaskId(taskId);
			if(entry == null) {
				return;
			}
			
			PendingCacheKey pendingCacheKey = entry.getKey();
			pendingCacheKey.setContentId(contentId);
			pendingCacheKey.setPostedSuccessTimestamp(System.currentTimeMillis());
			
			PendingIFeedEntryWrapper pendingIFeedEntryWrapper = entry.getValue();
			pendingIFeedEntryWrapper.setState(State.POSTING_SUCCESS);
			pendingIFeedEntryWrapper.getIFeedEntry().setId(contentId);
			
			pendingMap.put(pendingCacheKey, pendingIFeedEntryWrapper);
			createOrUpdate(pendingCacheKey, pendingIFeedEntryWrapper);
		}
	}
	
	/**
	 * The pair's first value is false when any given id has no pending key. Example: ids [a, b]
	 * with a pending key only for a gives (false, [wrapper of a]), if a was not already
	 * CONTENT_AVAILABLE. A null or empty list gives (true, []).
	 */
	public Pair<Boolean, List<PendingIFeedEntryWrapper>> updatePendingItem(List<String> contentIds) throws DatabaseException {
		List<PendingIFeedEntryWrapper> updatedList = new ArrayList<>();
		boolean isAllHandled = true;
		if(contentIds != null && !contentIds.isEmpty()) {
			// Snapshot built under the lock; if two keys share a content id, the one iterated last
			// wins.
			Map<String, PendingCacheKey> contentIdToPendingCacheKeyLookup = new HashMap<>();
			
			synchronized(pendingMap) {
				for(PendingCacheKey pendingCacheKey : pendingMap.keySet()) {
					if(pendingCacheKey.getContentId() != null) {
						contentIdToPendingCacheKeyLookup.put(pendingCacheKey.getContentId(), pendingCacheKey);
					}
				}
			}
			
			if(!contentIdToPendingCacheKeyLookup.isEmpty()) {
				for(String contentId : contentIds) {
					PendingCacheKey pendingCacheKey = contentIdToPendingCacheKeyLookup.get(contentId);
					if(pendingCacheKey != null) {
						PendingIFeedEntryWrapper pendingIFeedEntryWrapper = pendingMap.get(pendingCacheKey);
						// Wrappers already CONTENT_AVAILABLE are neither returned nor stored
						// again, so a repeated call with the same ids returns an empty list.
						if(pendingIFeedEntryWrapper.getState() != State.CONTENT_AVAILABLE) {
							pendingIFeedEntryWrapper.setState(State.CONTENT_AVAILABLE);
							updatedList.add(pendingIFeedEntryWrapper);
							createOrUpdate(pendingCacheKey, pendingIFeedEntryWrapper);
						}
					} else {
						isAllHandled = false;
					}
				}
			} else {
				// No pending key has a content id yet, so none of the given ids can be handled.
				isAllHandled = false;
			}
		}
		return new Pair<Boolean, List<PendingIFeedEntryWrapper>>(isAllHandled, updatedList);
	}
	
	public void updatePendingItemFromContentPublishListener(String taskId, PendingIFeedEntryWrapper pendingIFeedEntryWrapper) throws DatabaseException {
		update(taskId, pendingIFeedEntryWrapper);
	}
	
	public List<PendingIFeedEntryWrapper> removePendingItemAfterFeedFetch(
			IUserFeedPage iUserFeedPage) throws DatabaseException {
		List<PendingIFeedEntryWrapper> removedList = null;
		// A null page or empty content yields an empty list; otherwise removePendingItemAfterFetch
		// does the matching.
		if(iUserFeedPage == null) {
			removedList = new ArrayList<>();
		} else {
			List<IUserFeedContent> iUserFeedContentList = iUserFeedPage.getContent();
			if(iUserFeedContentList != null && !iUserFeedContentList.isEmpty()) {
				removedList = removePendingItemAfterFetch(iUserFeedContentList);
			} else {
				removedList = new ArrayList<>();
			}
		}
		return removedList;
	}
	
	public List<PendingIFeedEntryWrapper> removePendingItemAfterStreamFetch(
			IStreamPage iStreamPage) throws DatabaseException {
		List<PendingIFeedEntryWrapper> removedList = null;
		if(iStreamPage == null) {
			removedList = new ArrayList<>();
		} else {
			List<IFeedEntry> iFeedEntryList = iStreamPage.getEntries();
			if(iFeedEntryList != null && !iFeedEntryList.isEmpty()) {
				List<IUserFeedContent> iUserFeedContentList = new ArrayList<>();
				
				// Only entries with no notification type or a user-initiated private conversation
				// notification become content; entries for which ModelUtils gives no content are
				// skipped.
				for(IFeedEntry iFeedEntry : iFeedEntryList) {
					NotificationType notificationType = ModelUtils.getNotificationType(iFeedEntry);
					if((notificationType == NotificationType.USER_INITIATED_PRIVATE_CONVERSATION_NOTIFICATION ||
							notificationType == null)) {
						IUserFeedContent iUserFeedContent = ModelUtils.getIUserFeedContent(iFeedEntry);
						if(iUserFeedContent != null) {
							iUserFeedContentList.add(iUserFeedContent);
						}
					}
				}
				
				if(iUserFeedContentList != null && !iUserFeedContentList.isEmpty()) {
					removedList = removePendingItemAfterFetch(iUserFeedContentList);
				} else {
					removedList = new ArrayList<>();
				}
			} else {
				removedList = new ArrayList<>();
			}
		}
		return removedList;
	}
	
	public List<PendingIFeedEntryWrapper> removePendingItemAfterSearchContentFetch(
			SearchContentResults searchContentResults) throws DatabaseException {
		List<PendingIFeedEntryWrapper> removedList = null;
		// Same empty-list handling as the feed variant, applied to the search results list.
		if(searchContentResults == null) {
			removedList = new ArrayList<>();
		} else {
			List<IUserFeedContent> iUserFeedContentList = searchContentResults.getResults();
			if(iUserFeedContentList != null && !iUserFeedContentList.isEmpty()) {
				removedList = removePendingItemAfterFetch(iUserFeedContentList);
			} else {
				removedList = new ArrayList<>();
			}
		}
		return removedList;
	}
	
	/**
	 * Works in two passes. The first removes items whose key's content id equals a returned
	 * content id. The second removes failed uploads matched by UploadIdentifier. Items removed in
	 * the first pass are already gone from pendingMap when the second pass collects candidates, so
	 * it cannot pick them again.
	 */
	private List<PendingIFeedEntryWrapper> removePendingItemAfterFetch(List<IUserFeedContent> iUserFeedContentList) throws DatabaseException {
		List<PendingIFeedEntryWrapper> removedList = new ArrayList<>();
		if(iUserFeedContentList != null && !iUserFeedContentList.isEmpty()) {
			Map<String, PendingCacheKey> contentIdToPendingCacheKeyLookup = new HashMap<>();
			
			synchronized(pendingMap) {
				for(PendingCacheKey pendingCacheKey : pendingMap.keySet()) {
					if(pendingCacheKey.getContentId() != null) {
						contentIdToPendingCacheKeyLookup.put(pendingCacheKey.getContentId(), pendingCacheKey);
					}
				}
			}
			
			if(!contentIdToPendingCacheKeyLookup.isEmpty()) {
				for(IUserFeedContent iUserFeedContent : iUserFeedContentList) {
					PendingCacheKey pendingCacheKey = contentIdToPendingCacheKeyLookup.get(iUserFeedContent.getId());
					if(pendingCacheKey != null) {
						removedList.add(pendingMap.remove(pendingCacheKey));
						delete(pendingCacheKey);
					}
				}
			}
		}
		
		removedList.addAll(handleUploadFailedPendingContent(iUserFeedContentList));
		
		return removedList;
	}
	
	private List<PendingIFeedEntryWrapper> handleUploadFailedPendingContent(List<IUserFeedContent> iUserFeedContentList) throws DatabaseException {
		List<PendingIFeedEntryWrapper> removedList = new ArrayList<>();
		if(iUserFeedContentList != null && !iUserFeedContentList.isEmpty()) {
			Map<UploadIdentifier, PendingCacheKey> uploadIdentifierToCacheKeyMap = new HashMap<>();
			
			// put all the entries in pendingMap that have state = POSTING_FAILED in this map
			synchronized(pendingMap) {
				for(Entry<PendingCacheKey, PendingIFeedEntryWrapper> entry : pendingMap.entrySet()) {
					PendingIFeedEntryWrapper pendingIFeedEntryWrapper = entry.getValue();
					if(pendingIFeedEntryWrapper.getState() == State.POSTING_FAILED) {
						// The cast requires every POSTING_FAILED wrapper to hold an
						// IUserFeedContent entry; any other entry type throws ClassCastException
						// here. Of two failed uploads with equal identifiers, only the later one
						// stays in this map.
						uploadIdentifierToCacheKeyMap.put(UploadIdentifier.fromIUserFeedContent((IUserFeedContent) pendingIFeedEntryWrapper.getIFeedEntry()), entry.getKey());
					}
				}
			}
			
			// if any uploadIdentifier present in the returned content then delete it
			if(!uploadIdentifierToCacheKeyMap.isEmpty()) {
				for(IUserFeedContent iUserFeedContent : iUserFeedContentList) {
					// A returned item matches when its title, message and first media id all equal
					// those of a failed upload, with null equal only to null.
					PendingCacheKey pendingCacheKey = uploadIdentifierToCacheKeyMap.get(UploadIdentifier.fromIUserFeedContent(iUserFeedContent));
					if(pendingCacheKey != null) {
						removedList.add(pendingMap.remove(pendingCacheKey));
						delete(pendingCacheKey);
					}
				}
			}
		}
		return removedList;
	}
	
	/**
	 * Stops at the first key whose task id equals taskId, so keys must not carry a null task id.
	 * With delete, the entry is removed through the iterator, which avoids a
	 * ConcurrentModificationException, and the key is deleted as well; the wrapper is returned
	 * either way.
	 */
	private PendingIFeedEntryWrapper getWrapperByTaskId(String taskId, boolean delete) throws DatabaseException {
		PendingIFeedEntryWrapper pendingIFeedEntryWrapper = null;
		synchronized(pendingMap) {
			for(Iterator<PendingCacheKey> iter = pendingMap.keySet().iterator(); iter.hasNext(); ) {
				PendingCacheKey pendingCacheKey = iter.next();
				if(pendingCacheKey.getTaskId().equals(taskId)) {
					pendingIFeedEntryWrapper = pendingMap.get(pendingCacheKey);
					if(delete) {
						iter.remove();
						delete(pendingCacheKey);
					}
					break;
				}
			}
		}
		return pendingIFeedEntryWrapper;
	}
	
	private List<PendingIFeedEntryWrapper> getWrappersByParentId(String parentId, boolean delete) throws DatabaseException {
		List<PendingIFeedEntryWrapper> wrapperList = new ArrayList<>();
		synchronized(pendingMap) {
			for(Iterator<PendingCacheKey> iter = pendingMap.keySet().iterator(); iter.hasNext(); ) {
				PendingCacheKey pendingCacheKey = iter.next();
				// Unlike the task id lookup this collects every match; keys must carry a non-null
				// parent id.
				if(pendingCacheKey.getParentId().equals(parentId)) {
					wrapperList.add(pendingMap.get(pendingCacheKey));
					if(delete) {
						iter.remove();
						delete(pendingCacheKey);
					}
				}
			}
		}
		return wrapperList;
	}
	
	private List<PendingIFeedEntryWrapper> purgeExpiredWrappersByParentId(String parentId) throws DatabaseException {
		List<PendingIFeedEntryWrapper> wrapperList = new ArrayList<>();
		long currentTimeMillis = System.currentTimeMillis();
		
		synchronized(pendingMap) {
			for(Iterator<PendingCacheKey> iter = pendingMap.keySet().iterator(); iter.hasNext(); ) {
				PendingCacheKey pendingCacheKey = iter.next();
				if(pendingCacheKey.getParentId().equals(parentId)) {
					// An item expires when its added timestamp is older than the unsent limit or
					// its posted-success timestamp is older than the success timeout; a timestamp
					// of zero or less counts as unset. Example: with a success timeout of T, an
					// item posted at now minus T minus 1 is removed, while one posted exactly at
					// now minus T is kept.
					if((pendingCacheKey.getAddedTimestamp() > 0 &&
							pendingCacheKey.getAddedTimestamp() < (currentTimeMillis - PENDING_CONTENT_RETAIN_UNSENT_MAX_MILLIS)) ||
							(pendingCacheKey.getPostedSuccessTimestamp() > 0 &&
							pendingCacheKey.getPostedSuccessTimestamp() < (currentTimeMillis - PENDING_CONTENT_SENT_SUCCESS_TIMEOUT_MILLIS))) {
						wrapperList.add(pendingMap.get(pendingCacheKey));
						iter.remove();
						delete(pendingCacheKey);
					}
				}
			}
		}
		return wrapperList;
	}
	
	/**
	 * Removes the first entry with this taskId and deletes its key, returning the entry so the
	 * caller can change and store its key and wrapper again; null when no key matches.
	 */
	private Entry<PendingCacheKey, PendingIFeedEntryWrapper> removeEntryByTaskId(String taskId) throws DatabaseException {
		Entry<PendingCacheKey, PendingIFeedEntryWrapper> matchedEntry = null;
		synchronized(pendingMap) {
			for(Iterator<Entry<PendingCacheKey, PendingIFeedEntryWrapper>> iter = pendingMap.entrySet().iterator(); iter.hasNext(); ) {
				Entry<PendingCacheKey, PendingIFeedEntryWrapper> entry = iter.next();
				PendingCacheKey pendingCacheKey = entry.getKey();
				if(pendingCacheKey.getTaskId().equals(taskId)) {
					matchedEntry = entry;
					iter.remove();
					delete(pendingCacheKey);
					break;
				}
			}
		}
		return matchedEntry;
	}
	
	/**
	 * Synchronized on the class so only one instance is built. Any constructor exception is
	 * wrapped in DatabaseException and leaves instance null, so the next call tries again.
	 */
	public static synchronized PendingContentDbManager getInstance() throws DatabaseException {
		if(instance == null) {
			try {
				instance = new PendingContentDbManager();
			} catch(Exception e) {
				throw new DatabaseException("Couldn't create PendingContentDbManager", e);
			}
		}
		return instance;
	}
	
	/*
	 * Identifies an upload by its title, message and first media id.
	 */
	private static class UploadIdentifier {
		
		private String title;
		private String message;
		private String mediaId;
		
		/**
		 * Missing or empty media leaves mediaId null, so uploads without media match on title and
		 * message alone.
		 */
		private static UploadIdentifier fromIUserFeedContent(IUserFeedContent iUserFeedContent) {
			UploadIdentifier uploadIdentifier = new UploadIdentifier();
			uploadIdentifier.title = iUserFeedContent.getName();
			uploadIdentifier.message = iUserFeedContent.getMessage();
			List<IMedia> iMediaList = iUserFeedContent.getMedia();
			if(iMediaList != null && !iMediaList.isEmpty()) {
				uploadIdentifier.mediaId = iMediaList.get(0).getId();
			}
			return uploadIdentifier;
		}
		
		@Override
		public boolean equals(Object o) {
			if(this == o) {
				return true;
			}
			if(o == null || getClass() != o.getClass()) {
				return false;
			}
			
			UploadIdentifier that = (UploadIdentifier) o;
			
			if(title != null ? !title.equals(that.title) : that.title != null) {
				return false;
			}
			if(message != null ? !message.equals(that.message) : that.message != null) {
				return false;
			}
			return !(mediaId != null ? !mediaId.equals(that.mediaId) : that.mediaId != null);
		}
		
		@Override
		public int hashCode() {
			// Uses the same three fields as equals, with null hashing to zero: 31 * (31 * h(title)
			// + h(message)) + h(mediaId).
			int result = title != null ? title.hashCode() : 0;
			result = 31 * result + (message != null ? message.hashCode() : 0);
			result = 31 * result + (mediaId != null ? mediaId.hashCode() : 0);
			return result;
		}
		
		@Override
		public String toString() {
			return "UploadIdentifier{" +
					"title=" + title +
					",message=" + message +
					",mediaId=" + mediaId +
					"}";
		}
	}
}

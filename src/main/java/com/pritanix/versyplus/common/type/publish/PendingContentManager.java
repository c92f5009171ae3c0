/*
 * Declares storage and lookup for content waiting to be published. Items are keyed by task id, by
 * parent id, or by the user's own feed, which can also be narrowed by category. Store methods are
 * marked @Database and may throw DatabaseException. They look up, check, purge expired, or remove
 * items. Three removal methods take a freshly fetched page, and updatePendingItemAfterDeltaPoll
 * takes the id list from a delta poll. Listeners are registered per parent id or for my feed.
 */
package com.pritanix.versyplus.common.type.publish;

import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;

import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.SearchContentResults;

import java.util.List;

public interface PendingContentManager {

    /**
     * removePendingContentListener takes only a parentId, so remove with the same id used here.
     */
    void addPendingContentListener(String parentId, PendingContentListener pendingContentListener);

    void addPendingContentListenerMyFeed(PendingContentListener pendingContentListener);

    @Database
    PendingIFeedEntryWrapper getPendingItemByTaskId(String taskId) throws DatabaseException;

    @Database
    List<PendingIFeedEntryWrapper> getPendingItemsByParentId(String parentId) throws DatabaseException;

    @Database
    List<PendingIFeedEntryWrapper> getPendingItemsMyFeed() throws DatabaseException;

    @Database
    List<PendingIFeedEntryWrapper> getPendingItemsMyFeedByCategoryId(String categoryId) throws DatabaseException;

    @Database
    boolean hasPendingItemsByParentId(String parentId) throws DatabaseException;

    @Database
    boolean hasPendingItemsMyFeed() throws DatabaseException;

    @Database
    boolean hasPendingItemsMyFeedByCategoryId(String categoryId) throws DatabaseException;

    /**
     * Returns a boolean rather than the purged items.
     */
    @Database
    boolean purgeExpiredPendingItemsByParentId(String parentId) throws DatabaseException;

    @Database
    boolean purgeExpiredPendingItemsMyFeed() throws DatabaseException;

    void removePendingContentListener(String parentId);

    void removePendingContentListenerMyFeed();

    /**
     * Takes a fetched feed page and returns a list of wrappers; the search and stream variants do
     * the same for their result types.
     */
    @Database
    List<PendingIFeedEntryWrapper> removePendingItemAfterFeedFetch(IUserFeedPage userFeedPage) throws DatabaseException;

    @Database
    List<PendingIFeedEntryWrapper> removePendingItemAfterSearchContentFetch(SearchContentResults searchContentResults) throws DatabaseException;

    @Database
    List<PendingIFeedEntryWrapper> removePendingItemAfterStreamFetch(IStreamPage streamPage) throws DatabaseException;

    /**
     * Removes by task id and returns a single wrapper, unlike the parent id and my feed removals,
     * which return lists.
     */
    @Database
    PendingIFeedEntryWrapper removePendingItemByTaskId(String taskId) throws DatabaseException;

    @Database
    List<PendingIFeedEntryWrapper> removePendingItemsByParentId(String parentId) throws DatabaseException;

    @Database
    List<PendingIFeedEntryWrapper> removePendingItemsMyFeed() throws DatabaseException;

    boolean reset();

    /**
     * Takes the content feed ids produced by a delta poll.
     */
    @Database
    boolean updatePendingItemAfterDeltaPoll(List<String> contentFeedIdList) throws DatabaseException;
}

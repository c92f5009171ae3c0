package com.pritanix.versyplus.common.type.search.content;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;

/**
 * TagContentManager
 */
public interface TagContentManager extends CacheManager {

    /**
     * getCachedHeadTagContent
     * @param tagText {@code #Tag} name to be searched for
     * @return Tag Results from the cache
     */
    @Database
    CachedLocalSearchContentResults getCachedHeadTagContent(String tagText) throws DatabaseException;

    /**
     * getCachedTagContent
     * @param tagText {@code #Tag} name to be searched for
     * @param start Timestamp to paginate from
     * @return Tag Results from the cache
     */
    @Database
    CachedLocalSearchContentResults getCachedTagContent(String tagText, long start) throws DatabaseException;


    /**
     * deleteTagContent
     * @param tagText {@code #Tag} name whose cached content is deleted
     */
    @Database
    int deleteTagContent(String tagText) throws DatabaseException;


    /**
     * getHeadTagContent
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param tagText {@code #Tag} name to be searched for
     * @param count Desired number of Tag Results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getHeadTagContent(TagContentListener listener, String tagText, int count) throws AsyncTaskException, NetworkException;

    /**
     * getTagContent
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param tagText {@code #Tag} name to be searched for
     * @param pollToken State token to continue paging with
     * @param start Timestamp to start pagination from
     * @param count Desired number of Tag Results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getTagContent(TagContentListener listener, String tagText, String pollToken, long start, long previous, int count) throws AsyncTaskException, NetworkException;

}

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
     * @param tagName {@code #Tag} name to be searched for
     * @return Tag Results from the cache
     */
    @Database
    CachedLocalSearchContentResults getCachedHeadTagContent(String tagName) throws DatabaseException;

    /**
     * getCachedTagContent
     * @param tagName {@code #Tag} name to be searched for
     * @param timestamp Timestamp to paginate from
     * @return Tag Results from the cache
     */
    @Database
    CachedLocalSearchContentResults getCachedTagContent(String tagName, long timestamp) throws DatabaseException;


    /**
     * deleteTagContent
     * @param tagName {@code #Tag} name whose cached content is deleted
     */
    @Database
    int deleteTagContent(String tagName) throws DatabaseException;


    /**
     * getHeadTagContent
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param tagName {@code #Tag} name to be searched for
     * @param resultCount Desired number of Tag Results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getHeadTagContent(TagContentListener listener, String tagName, int resultCount) throws AsyncTaskException, NetworkException;

    /**
     * getTagContent
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param tagName {@code #Tag} name to be searched for
     * @param sortField Field to sort on
     * @param timeStamp Timestamp to start pagination from
     * @param resultCount Desired number of Tag Results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getTagContent(TagContentListener listener, String tagName, String sortField, long timeStamp, long timeEnd, int resultCount) throws AsyncTaskException, NetworkException;

}

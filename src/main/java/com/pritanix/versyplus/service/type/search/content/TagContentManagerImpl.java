/*
 * Serves content found by tag text, either from the SearchContentByTagDbManager cache or from the
 * network through SearchContentByTagTask. Cache reads wrap the database manager's Pair in a
 * CachedLocalSearchContentResults, or return null when no pair comes back. Network reads start a
 * task that reports to a TagContentListener and return its AsyncTaskId. A start value accepted by
 * ModelUtils.isStreamSequenceStart turns a continuation request into a head request. A single
 * lazily created instance is shared through getInstance.
 */
package com.pritanix.versyplus.service.type.search.content;

import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.search.content.CachedLocalSearchContentResults;
import com.pritanix.versyplus.common.type.search.content.TagContentListener;
import com.pritanix.versyplus.common.type.search.content.TagContentManager;
import com.pritanix.versyplus.database.manager.search.content.SearchContentByTagDbManager;
import com.pritanix.versyplus.network.task.search.content.SearchContentByTagTask;

/**
 * Implementation of {@link TagContentManager}
 *
 */
public final class TagContentManagerImpl extends TypeGenericManager implements TagContentManager {

    /**
     * Shared singleton, assigned only by getInstance.
     */
    private static TagContentManagerImpl instance;

    /**
     * Private so instances come only from getInstance.
     */
    private TagContentManagerImpl() {}

    @Override
    public CachedLocalSearchContentResults getCachedHeadTagContent(String tagText) throws DatabaseException {
        Pair<Long, LocalSearchContentResults> ret = SearchContentByTagDbManager.getInstance().getHeadTagContent(tagText);
        // A null pair from the database manager becomes null; otherwise both halves of the pair go
        // into the result unchanged.
        return ret != null ? new CachedLocalSearchContentResults(ret.first, ret.second) : null;
    }

    @Override
    public CachedLocalSearchContentResults getCachedTagContent(String tagText, long start) throws DatabaseException {
        Pair<Long, LocalSearchContentResults> ret
                = SearchContentByTagDbManager.getInstance().getTagContent(tagText, start);
        // start goes to the database manager as given, even when it marks the sequence start.
        return ret != null ? new CachedLocalSearchContentResults(ret.first, ret.second) : null;
    }

    @Override
    public int deleteTagContent(String tagText) throws DatabaseException {
        // Deletes cached content for this tag text only and returns the database manager's count.
        return SearchContentByTagDbManager.getInstance().deleteTagContent(tagText);
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        // Covers the whole tag-content cache, not a single tag.
        return SearchContentByTagDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return SearchContentByTagDbManager.getInstance().getCount();
    }

    @Override
    public AsyncTaskId getHeadTagContent(TagContentListener listener, String tagText, int count)
            throws AsyncTaskException, NetworkException {
        // The listener receives the outcome; the returned AsyncTaskId identifies the running task.
        return new SearchContentByTagTask(listener, tagText, count).execute();
    }

    @Override
    public AsyncTaskId getTagContent(TagContentListener listener, String tagText, String pollToken, 
            long start, long previous, int count)
            throws AsyncTaskException, NetworkException {
        // For example, when isStreamSequenceStart accepts start, the request matches
        // getHeadTagContent and pollToken and previous are ignored; otherwise all three go into a
        // continuation request.
        if(ModelUtils.isStreamSequenceStart(start)) {
            return new SearchContentByTagTask(listener, tagText, count).execute();
        } else {
            return new SearchContentByTagTask(listener, tagText, pollToken, start, previous, count).execute();
        }
    }

    @Override
    public boolean reset() {
        // A DatabaseException is logged and reported as false instead of being thrown.
        try {
            return SearchContentByTagDbManager.getInstance().reset();
        } catch (DatabaseException ex) {
            L.e("Service-Versy",
                    "TagContentManagerImpl.reset - an error occurred resetting", ex);
            return false;
        }
    }

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public static synchronized TagContentManager getInstance() {
        if(instance == null) {
            instance = new TagContentManagerImpl();
        }
        return instance;
    }

}

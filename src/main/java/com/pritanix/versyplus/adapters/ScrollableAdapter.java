package com.pritanix.versyplus.adapters;

import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;

import io.swagger.client.model.ICategory;

import java.util.List;
import java.util.Map;

/**
 * An interface that allows for scroll-able RecyclerView.Adapters to get fed List<ListItemWrapper>s.
 */
public interface ScrollableAdapter<T extends ListItemWrapper> {

    /**
     * Append Newer Data, Older Data or Replace all the list.
     *
     * @param map the entries to add
     * @param expandScrollAppend whether the entries expand the list instead of replacing it
     * @param categories the categories by key
     */
    void addToDataSet(List<T> map, boolean expandScrollAppend, Map<String, ICategory> categories);

    /**
     * The "adjusted" items are the first and last entries of the data set; getAbsoluteItem instead
     * reads by raw index.
     */
    T getAdjustedFirstItem();

    T getAdjustedLastItem();

    void clearDataSet();

    int size();

    /**
     * index runs from 0 to size() - 1.
     */
    T getAbsoluteItem(int index);

    int getPendingContentCount();

    /**
     * Pending entries are posts that have not yet been confirmed; replacePendingContent swaps the
     * whole pending set for the given list.
     */
    void removeAllPendingContent();

    void replacePendingContent(List<PendingIFeedEntryWrapper> pendingPosts);
}

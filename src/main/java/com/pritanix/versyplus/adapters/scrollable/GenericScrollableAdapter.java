/*
 * Base RecyclerView adapter that keeps a caller-supplied list, answers the ScrollableAdapter
 * queries from it and reports content impressions. The list passed in is held, not copied, so
 * changes made through the adapter also show in the caller's list. addToDataSet and clearDataSet
 * change the list and send the matching insert or remove notifications. For ContentHolder holders,
 * the attach time is stamped on attach and read on detach to decide whether the view was visible
 * long enough to count as an impression.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.support.v7.widget.RecyclerView;

import com.pritanix.versyplus.adapters.ScrollableAdapter;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.holder.ContentHolder;
import com.pritanix.versyplus.impression.ReportingManager;

import io.swagger.client.model.ICategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GenericScrollableAdapter<T extends ListItemWrapper, U extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<U> implements ScrollableAdapter<T> {

    private VersyClientConfigHelper versyClientConfigHelper =  VersyClientConfigHelper.getInstance();
    private ReportingManager reportingManager = ReportingManager.getInstance();
    /**
     * Replaced as a whole by each addToDataSet call.
     */
    protected Map<String, ICategory> categoryHashMap = new HashMap<>();

    protected BaseNavigationListFragment mCurrentFragment;

    protected List<T> mList;

    public GenericScrollableAdapter(BaseNavigationListFragment currentFragment, List<T> entries) {
        super();
        mCurrentFragment = currentFragment;
        mList = entries;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void addToDataSet(List<T> elements, boolean addAtTop, Map<String, ICategory> categoryHashMap) {
        this.categoryHashMap = categoryHashMap;
        if (addAtTop) {
            mList.addAll(0, elements);
            notifyItemRangeInserted(0, elements.size());
        }
        else {
            int currentListSize = mList.size();
            mList.addAll(elements);
            notifyItemRangeInserted(currentListSize, elements.size());
        }
    }

    /**
     * This adapter keeps no pending content, so the count is 0 and the two pending methods below
     * do nothing.
     */
    @Override
    public int getPendingContentCount() {
        return 0;
    }

    @Override
    public void replacePendingContent(List<PendingIFeedEntryWrapper> pendingContentList) {
    }

    @Override
    public void removeAllPendingContent() {
    }

    @Override
    public T getAdjustedFirstItem() {
        ListItemWrapper firstItem = null;
        try {
            firstItem = mList.isEmpty() ? null : mList.get(0);
        }
        catch (Exception e) {
            L.e("App-Versy", "GenericScrollableAdapter.getAdjustedFirstItem error - mFeedEntryList.size(): " + mList.size(), e);
            firstItem = null;
        }
        return (T)firstItem;
    }

    @Override
    public T getAdjustedLastItem() {
        ListItemWrapper lastItem = null;
        try {
            lastItem = mList.isEmpty() ? null : mList.get(mList.size() - 1);
        }
        catch (Exception e) {
            L.e("App-Versy", "GenericScrollableAdapter.getAdjustedLastItem error - mFeedEntryList.size(): " + mList.size(), e);
            lastItem = null;
        }
        return (T)lastItem;
    }

    @Override
    public T getAbsoluteItem(int position) {
        ListItemWrapper item = null;
        try {
            item = mList.isEmpty() ?
                    null
                    : position >= mList.size() ?
                    null
                    : mList.get(position);
        }
        catch (Exception e) {
            L.e("App-Versy", "GenericScrollableAdapter.getAbsoluteItem error - mList.size(): " + mList.size()
                    + ", absIndex: " + position, e);
            item = null;
        }
        return (T)item;
    }

    @Override
    public int size() {
        return getItemCount();
    }

    @Override
    public void clearDataSet() {
        // The size is read before clearing so the removed range covers every former item.
        int size = mList.size();
        mList.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public void onViewAttachedToWindow(U holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ContentHolder) {
            ((ContentHolder)holder).setAttachedToWindowAtTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onViewDetachedFromWindow(U holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ContentHolder) {
            if (versyClientConfigHelper.isReportImpressionsEnabled() && ((ContentHolder) holder).isRecordableImpression()) {
                long attachedToWindowAtTime = ((ContentHolder) holder).getAttachedToWindowAtTime();
                // An attach time of 0 means the holder was never stamped or has already been
                // handled, so no impression is counted. For example, attached at 1000 ms and
                // detached at 3500 ms gives 2500 visible millis, which is reported only if it is
                // above the configured minimum.
                if (attachedToWindowAtTime > 0) {
                    int visibleMillis = (int) (System.currentTimeMillis() - attachedToWindowAtTime);
                    if (visibleMillis > versyClientConfigHelper.getReportImpressionsMinVisibleMillis()) {
                        ContentHolder contentHolder = (ContentHolder)holder;
                        String contentId = contentHolder.getId();
                        L.d("Reporting-Versy", "GenericScrollableAdapter.onViewDetachedFromWindow - reporting impression contentId: " + contentId
                                + ", visibleMillis: " + visibleMillis);
                        reportingManager.addImpression(contentId);
                    }
                }
            }
            ((ContentHolder)holder).setAttachedToWindowAtTime(0);
        }
    }

}

/*
 * Backs a chat-style list in which each message is drawn as a left or right tile according to its
 * content direction. The inherited mList holds real messages followed by pendingContentCount
 * pending entries at the tail. addPendingContent appends to that tail and removePendingContent
 * removes its last item, so the index arithmetic here holds only while pending entries stay last.
 * New messages go either to the top or just before the pending block.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.view.ViewGroup;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.holder.RootHolder;
import com.pritanix.versyplus.misc.VersyConstants;

import io.swagger.client.model.ICategory;

import java.util.List;
import java.util.Map;

/**
 * essentially a chat adapter supporting left and right content views
 */
public class DirectMessagingPolyRootHolderAdapter extends PolyRootHolderAdapter {

  private static final int DM_LEFT = 1;
  private static final int DM_RIGHT = 2;

  public DirectMessagingPolyRootHolderAdapter(BaseNavigationListFragment currentFragment, List<IFeedEntryWrapper> feedEntryList,
      Map<String, ICategory> categoryHashMap) {
    super(currentFragment, feedEntryList, categoryHashMap);
  }

  @Override
  public void addToDataSet(List<IFeedEntryWrapper> newEntries, boolean insertBefore, Map<String, ICategory> categoryHashMap) {
    // Insert at the top, or at the end ahead of any pending content
    if (insertBefore) {
      mList.addAll(0, newEntries);
      notifyItemRangeInserted(0, newEntries.size());
    } else {
      // Example: with 5 items, 2 of them pending, start is 3, so new messages land at index 3
      // onward and the pending pair moves to the end.
      int start = mList.size() - pendingContentCount;
      mList.addAll(start, newEntries);
      notifyItemRangeInserted(start, newEntries.size());
    }
    // We don't keep track of the bounds of the category Map
    if (categoryHashMap != null) {
      mCategoryHashMap.putAll(categoryHashMap);
    }

    // Lets just notify the adapter anyway
    notifyDataSetChanged();
  }

  @Override
  protected void removePendingContent() {
    // Treats the last item as a pending entry and removes it from the end, keeping the count in
    // step.
    int lastItemPos = mList.size() - 1;
    mList.remove(lastItemPos);
    pendingContentCount--;
    notifyItemRemoved(lastItemPos);
  }

  @Override
  protected void addPendingContent(List<PendingIFeedEntryWrapper> pendingContent) {
    // Pending entries go after everything; later appends through addToDataSet are placed in front
    // of them.
    int newItemPos = mList.size();
    mList.addAll(newItemPos, pendingContent);
    pendingContentCount += pendingContent.size();
    notifyItemRangeInserted(newItemPos, pendingContent.size());
  }

  @Override
  public IFeedEntryWrapper getAdjustedLastItem() {
    IFeedEntryWrapper adjustedLastItem = null;
    try {
      // Example: 5 items with 2 pending gives index 5 - 3 = 2, the last real message. If the list
      // is empty or every item is pending, null is returned; null is also returned after a logged
      // failure.
      adjustedLastItem = mList.isEmpty() ? null : mList.size() == pendingContentCount ? null : mList.get(mList.size() - (pendingContentCount + 1));
    } catch (Exception e) {
      L.e("App-Versy", "ContentFeedAdapter.getAdjustedLastItem error - mList.size(): " + mList.size() + ", pendingContentCount: " + pendingContentCount, e);
    }
    return adjustedLastItem;
  }

  @Override
  public RootHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any view type other than DM_LEFT gets a right tile.
    if (viewType == DM_LEFT) {
      return holderFactory.getContentHolder(mCurrentFragment, VersyConstants.TileType.DM_LEFT, parent);
    } else {
      return holderFactory.getContentHolder(mCurrentFragment, VersyConstants.TileType.DM_RIGHT, parent);
    }
  }

  @Override
  public int getItemViewType(int position) {
    IFeedEntryWrapper item = mList.get(position);
    int returnType = DM_LEFT;
    // Any direction other than RIGHT_DIRECTION keeps the DM_LEFT default.
    switch (item.getContentDirection()) {
      case RIGHT_DIRECTION:
        returnType = DM_RIGHT;
        break;
      case LEFT_DIRECTION:
        returnType = DM_LEFT;
        break;
    }
    return returnType;
  }
}

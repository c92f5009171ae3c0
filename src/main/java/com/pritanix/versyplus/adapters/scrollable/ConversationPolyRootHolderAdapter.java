package com.pritanix.versyplus.adapters.scrollable;

import android.text.TextUtils;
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
 * used for loading in a previous conversation. The exception is that the conversation parent finishes loading, while new children are loading in at the same time.
 */
public class ConversationPolyRootHolderAdapter extends PolyRootHolderAdapter {

  /**
   * View types: position 0 is always the parent; the rest are chosen by content direction.
   */
  private static final int CONVERSATION_PARENT = 1;
  private static final int CONVERSATION_LEFT = 2;
  private static final int CONVERSATION_RIGHT = 3;

  public ConversationPolyRootHolderAdapter(BaseNavigationListFragment currentFragment, List<IFeedEntryWrapper> feedEntryList,
      Map<String, ICategory> categoryHashMap) {
    super(currentFragment, feedEntryList, categoryHashMap);
  }

  // Using this instead of generic addToDataSet
  @Override
  public void addToDataSet(List<IFeedEntryWrapper> newEntries, boolean insertBefore, Map<String, ICategory> categoryHashMap) {
    // Conversations need the parent entry, so only the four-argument overload may be used.
    throw new UnsupportedOperationException("Need to use other addToDataSet() method");
  }

  /**
   * Adds the conversation parent at the top (replacing an existing parent with the same id)
   * and then adds the new entries.
   */
  public void addToDataSet(IFeedEntryWrapper parentContent, List<IFeedEntryWrapper> newEntries, boolean insertBefore, Map<String, ICategory> categoryHashMap) {
    // we should see if the parent has been loaded (i.e if we need to remove any existing parent)
    if (!mList.isEmpty() && mList.size() > pendingContentCount) {
      // we have a list that is filled
      String parentId = mList.get(0).getIFeedEntry().getId();
      // if we have a parent entry - we know that parent entry is the first one (if it exists)
      if (!TextUtils.isEmpty(parentId) && parentId.equals(parentContent.getIFeedEntry().getId())) {
        // Same parent id again: drop the old copy so the new one replaces it rather than
        // duplicating it.
        mList.remove(0);
        notifyItemRemoved(0);
      }
    }
    // now lets add the parent
    mList.add(0, parentContent);
    // The parent is always put at index 0, even when no earlier parent was removed.
    notifyItemInserted(0);

    // Insert right after the parent, or at the end ahead of any pending content
    if (insertBefore) {
      mList.addAll(1, newEntries);
      notifyItemRangeInserted(1, newEntries.size());
    } else {
      // Inserting before the pending tail keeps pending items last. Example: size 6 with 2 pending
      // gives start 4.
      int start = mList.size() - pendingContentCount;
      mList.addAll(start, newEntries);
      notifyItemRangeInserted(start, newEntries.size());
    }
    // We don't keep track of the bounds of the category Map
    if (categoryHashMap != null) {
      // Categories are only merged; existing keys are overwritten, and none are removed.
      mCategoryHashMap.putAll(categoryHashMap);
    }

    // Lets just notify the adapter anyway
    notifyDataSetChanged();
  }

  @Override
  protected void removePendingContent() {
    // Pending entries sit at the tail, so removing the last element removes one pending item. On
    // an empty list this throws.
    int lastItemPos = mList.size() - 1;
    mList.remove(lastItemPos);
    pendingContentCount--;
    notifyItemRemoved(lastItemPos);
  }

  @Override
  protected void addPendingContent(List<PendingIFeedEntryWrapper> pendingContent) {
    int newItemPos = mList.size();
    mList.addAll(newItemPos, pendingContent);
    pendingContentCount += pendingContent.size();
    notifyItemRangeInserted(newItemPos, pendingContent.size());
  }

  @Override
  public IFeedEntryWrapper getAdjustedFirstItem() {
    IFeedEntryWrapper adjustedFirstItem = null;
    try {
      // Index 1 is the first reply; null when only the parent, or the parent plus pending items,
      // are present.
      adjustedFirstItem = mList.isEmpty() ? null : mList.size() == 1 ? null : mList.size() == pendingContentCount + 1 ? null : mList.get(1);
    } catch (Exception e1) {
      L.e("App-Versy", "ConversationContentFeedAdapter.getAdjustedFirstItem error - mList.size(): " + mList.size() + ", pendingContentCount: " + pendingContentCount, e1);
    }
    return adjustedFirstItem;
  }

  /**
   * gets (adjusted) last item (ignoring possibly pendingEntries at the bottom) and also ignoring the parent
   */
  @Override
  public IFeedEntryWrapper getAdjustedLastItem() {
    IFeedEntryWrapper adjustedLastItem = null;
    try {
      // Skips the parent and the pending tail. Example: size 6 with 2 pending returns index 3.
      adjustedLastItem = mList.isEmpty() ? null : mList.size() == 1 ? null : mList.size() == pendingContentCount + 1 ? null : mList.get(mList.size() - (pendingContentCount + 1));
    } catch (Exception e1) {
      L.e("App-Versy", "ConversationContentFeedAdapter.getAdjustedLastItem error - mList.size(): " + mList.size() + ", pendingContentCount: " + pendingContentCount, e1);
    }
    return adjustedLastItem;
  }

  @Override
  public RootHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == CONVERSATION_PARENT) {
      return holderFactory.getContentHolder(mCurrentFragment, VersyConstants.TileType.CONVERSATION_PARENT, parent);
    } else if (viewType == CONVERSATION_LEFT) {
      return holderFactory.getContentHolder(mCurrentFragment, VersyConstants.TileType.CONVERSATION_LEFT, parent);
    } else {
      return holderFactory.getContentHolder(mCurrentFragment, VersyConstants.TileType.CONVERSATION_RIGHT, parent);
    }
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return CONVERSATION_PARENT;
    }
    IFeedEntryWrapper item = mList.get(position);
    int returnType = CONVERSATION_LEFT;
    // Any other direction falls back to the left layout.
    switch (item.getContentDirection()) {
      case RIGHT_DIRECTION:
        returnType = CONVERSATION_RIGHT;
        break;
      case LEFT_DIRECTION:
        returnType = CONVERSATION_LEFT;
        break;
    }
    return returnType;
  }
}

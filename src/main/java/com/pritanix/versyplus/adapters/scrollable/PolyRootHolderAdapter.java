/*
 * Backs a RecyclerView of mixed feed entries, with a block of pending entries kept at the front of
 * mList. pendingContentCount tracks the size of that block. Pending entries enter and leave at
 * index 0, insertBefore entries go right after the block, and other entries are appended. The
 * adjusted first and last lookups skip the block. Each change to mList is followed by the matching
 * notify call, and the view type of each entry comes from HolderFactory.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.view.ViewGroup;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.holder.HolderFactory;
import com.pritanix.versyplus.holder.RootHolder;
import com.pritanix.versyplus.misc.VersyConstants;

import io.swagger.client.model.ICategory;

import java.util.List;
import java.util.Map;

public class PolyRootHolderAdapter extends GenericScrollableAdapter<IFeedEntryWrapper, RootHolder> {
	
	protected HolderFactory holderFactory = HolderFactory.getInstance();
    protected Map<String, ICategory> mCategoryHashMap;    
    protected int pendingContentCount;
		
	public PolyRootHolderAdapter(BaseNavigationListFragment currentFragment, List<IFeedEntryWrapper> feedEntryList, Map<String, ICategory> categoryHashMap) {				
		super(currentFragment, feedEntryList);		
		mCategoryHashMap = categoryHashMap;
	}

	@Override
    public void addToDataSet(List<IFeedEntryWrapper> newEntries, boolean insertBefore,
    		Map<String, ICategory> categoryHashMap) {
    	// With 2 pending entries among 5, adding 3 entries puts them at positions 2 to 4, so the
    	// pending entries stay first.
    	if (insertBefore) {
    		mList.addAll(pendingContentCount, newEntries);
    		notifyItemRangeInserted(pendingContentCount, newEntries.size());
    	} else {
    		int currentSize = mList.size();
    		mList.addAll(newEntries);
    		notifyItemRangeInserted(currentSize, newEntries.size());
    	}
    	if (categoryHashMap != null) {
    		mCategoryHashMap.putAll(categoryHashMap);
    	}        
    }
    
    @Override
    public void clearDataSet() {
    	// The size is read before clearing so that the removal notice covers every former row.
    	int currentSize = mList.size();
        mList.clear();
        mCategoryHashMap.clear();
        pendingContentCount = 0;
        notifyItemRangeRemoved(0, currentSize);
    }
    
    @Override
    public int getPendingContentCount() {
    	return pendingContentCount;
    }
    
    @Override
    public void replacePendingContent(List<PendingIFeedEntryWrapper> pendingContent) {
    	removeAllPendingContent();
    	addPendingContent(pendingContent);
    }
    
    @Override
    public void removeAllPendingContent() {
    	// The count is copied because removePendingContent lowers the field on each pass.
    	int currentCount = pendingContentCount;
    	for (int i=0; i<currentCount; i++) {
    		removePendingContent();
    	}
    }
    
    /**
     * Assumes the pending block sits at the front and is not empty.
     */
    protected void removePendingContent() {
    	mList.remove(0);
    	pendingContentCount--;
        notifyItemRemoved(0);
    }
    
    protected void addPendingContent(List<PendingIFeedEntryWrapper> pendingContent) {
    	mList.addAll(0, pendingContent);
    	pendingContentCount += pendingContent.size();
    	notifyItemRangeInserted(0, pendingContent.size());
    }
    
    @Override
    public IFeedEntryWrapper getAdjustedFirstItem() {
    	IFeedEntryWrapper iFeedEntryWrapper = null;
    	try {
    		// Gives the first non-pending entry, or null when the list is empty or holds only
    		// pending entries. For example, 2 pending among 5 gives index 2. Any failure is logged
    		// and also gives null.
    		iFeedEntryWrapper = mList.isEmpty() ? null : mList.size() == pendingContentCount ? null : mList.get(pendingContentCount);
    	} catch (Exception e) {
    		L.e("App-Versy", "ContentFeedAdapter.getAdjustedFirstItem error - mList.size(): "+mList.size()+", pendingContentCount: "+pendingContentCount, e);
    	}
        return iFeedEntryWrapper;
    }
    
    @Override
    public IFeedEntryWrapper getAdjustedLastItem() {
    	IFeedEntryWrapper iFeedEntryWrapper = null;
    	try {
    		iFeedEntryWrapper = mList.isEmpty() ? null : mList.size() == pendingContentCount ? null : mList.get(mList.size()-1);
    	} catch (Exception e) {
    		L.e("App-Versy", "ContentFeedAdapter.getAdjustedLastItem error - mList.size(): "+mList.size()+", pendingContentCount: "+pendingContentCount, e);
    	}
        return iFeedEntryWrapper;
    }
    
    @Override
    public IFeedEntryWrapper getAbsoluteItem(int absIndex) {
    	IFeedEntryWrapper iFeedEntryWrapper = null;
    	try {
    		// Counts pending entries in the index. An index past the end gives null, and a
    		// negative index throws, which is logged and also gives null.
    		iFeedEntryWrapper = mList.isEmpty() ? null : absIndex >= mList.size() ? null : mList.get(absIndex);
    	} catch (Exception e) {
    		L.e("App-Versy", "ContentFeedAdapter.getAbsoluteItem error - mList.size(): "+mList.size()+", absIndex: "+absIndex, e);
    	}
        return iFeedEntryWrapper;
    }
	
	@Override
	public RootHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RootHolder rootHolder;			
		// Type 1 gets a feed content holder; every other type goes to the factory as a
		// notification holder type.
		if(viewType == 1) {														
			rootHolder = holderFactory.getContentHolder(mCurrentFragment, VersyConstants.TileType.FEED, parent);			
		} else {				
			rootHolder = holderFactory.getNotificationHolder(mCurrentFragment, viewType, parent);
		}
		return rootHolder;
	}

	@Override
    public void onBindViewHolder(RootHolder rootHolder, int position) {
    	IFeedEntryWrapper iFeedEntryWrapper = mList.get(position); 
		rootHolder.bindData(iFeedEntryWrapper);
	}
    
    @Override
    public int getItemViewType(int position) {
    	IFeedEntryWrapper iFeedEntryWrapper = mList.get(position);
		return holderFactory.getHolderType(iFeedEntryWrapper.getIFeedEntry());	
    }
    
	@Override
	public void onViewRecycled(RootHolder viewHolder) {
		// The holder then releases its resources, so a recycled view holds nothing from its last
		// item.
		super.onViewRecycled(viewHolder);
		viewHolder.freeResources();
	}

}

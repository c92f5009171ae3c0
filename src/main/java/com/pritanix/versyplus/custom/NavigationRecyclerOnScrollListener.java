/*
 * Keeps the LinearLayoutManager it is given and reads the list's position from it on demand; it
 * reacts to no scroll events itself, leaving that to subclasses such as
 * InfiniteRecyclerOnScrollListener.
 */
package com.pritanix.versyplus.custom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scroll listener that tells where a list stands: the first visible position and how far that
 * item is scrolled, which a fragment saves to come back to the same place.
 */
public class NavigationRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	protected LinearLayoutManager mLinearLayoutManager;

	public NavigationRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
		this.mLinearLayoutManager = linearLayoutManager;
	}

	/**
	 * RecyclerView.NO_POSITION (-1) while the list is empty.
	 */
	public int getFirstVisibleItemPosition() {
		return mLinearLayoutManager.findFirstVisibleItemPosition();
	}

	/**
	 * The top of the first visible item, relative to the list: 0 or negative when it is partly
	 * scrolled out. Passed back to scrollToPositionWithOffset it puts the item where it was.
	 */
	public int getOffsetY() {
		View firstVisibleView = mLinearLayoutManager.findViewByPosition(getFirstVisibleItemPosition());
		// No view for the position, as on an empty list, gives 0; the top padding is subtracted so
		// the offset is measured from where items start.
		return firstVisibleView == null ? 0 : firstVisibleView.getTop() - mLinearLayoutManager.getPaddingTop();
	}
}

/*
 * Subclasses supply the paging: whether more exists in each direction, how to load it and where to
 * resume. onScrolled decides when to call loadNext or loadPrevious, sets isLoading and records the
 * item count before the call, and a later scroll clears the flag once the count has grown.
 */
package com.pritanix.versyplus.custom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Loads pages as the list scrolls: the next page when scrolling down comes within a quarter of a
 * page (maxResults / 4) of the last item, the previous page when scrolling up comes as close to the
 * first. One load runs at a time. isLoading is cleared once the list has grown, or by onError or
 * reset, or by a subclass whose load fetches nothing.
 */
public abstract class InfiniteRecyclerOnScrollListener extends NavigationRecyclerOnScrollListener {

	protected boolean isLoading = false;
	protected int maxResults;

	/**
	 * Item count when the running load started; more items than this means it has arrived.
	 */
	private int previousTotal = 0;

	public InfiniteRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int maxResults) {
		super(linearLayoutManager);
		this.maxResults = maxResults;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		int totalItemCount = mLinearLayoutManager.getItemCount();
		// Checked before the threshold tests, so the first scroll after a page arrives can already
		// start the next load.
		if (isLoading && totalItemCount > previousTotal) {
			isLoading = false;
		}
		if (isLoading) {
			return;
		}

		// Integer division: a maxResults of 20 gives 5, while anything below 4 gives 0, so loads
		// start only at the very last or very first item.
		int visibleThreshold = maxResults / 4;
		// A dy of 0, as from a layout pass without scrolling, loads nothing.
		if (dy > 0) {
			// For example, 20 items and a threshold of 5: scrolling down to item 14 loads the next page.
			if (mLinearLayoutManager.findLastVisibleItemPosition() >= totalItemCount - 1 - visibleThreshold && hasNextToLoad()) {
				previousTotal = totalItemCount;
				isLoading = true;
				loadNext();
			}
		} else if (dy < 0) {
			// On an empty list the first position is -1, which passes this test, so
			// hasPreviousToLoad alone decides.
			if (getFirstVisibleItemPosition() <= visibleThreshold && hasPreviousToLoad()) {
				previousTotal = totalItemCount;
				isLoading = true;
				loadPrevious();
			}
		}
	}

	/**
	 * For a list that was cleared or reached its end: the next scroll may load again.
	 */
	public void reset() {
		isLoading = false;
		// With previousTotal at 0, any item count counts as new content for the next load.
		previousTotal = 0;
	}

	/**
	 * A load failed; the next scroll may try again.
	 */
	public void onError() {
		isLoading = false;
	}

	/**
	 * The offset to save with getAdjustedStart and getAdjustedPosition.
	 */
	public int getAdjustedOffset() {
		return getOffsetY();
	}

	/**
	 * Lists that only page downwards keep this default.
	 */
	public boolean hasPreviousToLoad() {
		return false;
	}

	public abstract boolean hasNextToLoad();

	public abstract void loadNext();

	public abstract void loadPrevious();

	/**
	 * The stream sequence of the first visible item, to reload from there.
	 */
	public abstract long getAdjustedStart();

	/**
	 * The first visible item's position within the page that getAdjustedStart reloads.
	 */
	public abstract int getAdjustedPosition();
}

package com.pritanix.versyplus.adapters.reoder.helper;

/**
 * Interface for making changes to a RecyclerView Adapter where an {@link ItemTouchHelper}
 * is being used to enable move and swipe actions.
 */
public interface ItemTouchHelperAdapter
{
  /**
   * Called when an item has been dragged far enough to trigger a move.
   * <p>
   * Implementations should call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} after
   * adjusting the underlying data to reflect this move.
   *
   * @return <code>true</code> if the item was moved to the new adapter
   * position, <code>false</code> otherwise.
   */
  public boolean onItemMove( int fromPosition, int toPosition );

  /**
   * Called when an item is dismissed by swiping it away.
   * <p>
   * Implementations should call {@link RecyclerView.Adapter#notifyItemRemoved(int)} after
   * adjusting the underlying data to reflect this removal.
   */
  public void onItemDismiss( int position );
}

package com.pritanix.versyplus.adapters.reoder.helper;

/**
 * Interface for the ViewHolder item swipes and moves.
 * <p>
 * Implementations should update the item view to indicate it's active state
 * during a user interaction or action.
 */
public interface ItemTouchHelperViewHolder
{
  /**
   * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
   * Implementations should update the item view to indicate it's active state.
   */
  public void onItemSelected();

  /**
   * Called when the {@link ItemTouchHelper} has completed the move or swipe, and the active item
   * state should be cleared.
   */
  public void onItemClear();
}

/*
 * Turns vertical drags in a RecyclerView into reorder calls on the adapter. ItemTouchHelper asks
 * getMovementFlags which directions are allowed, and each time a dragged row passes another row it
 * calls onMove, which forwards both adapter positions.
 */
package com.pritanix.versyplus.adapters.reoder.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * An implementation of {@link ItemTouchHelper.Callback} that moves rows up and down and passes
 * each move on to an {@link ItemTouchHelperAdapter}.
 * <p>
 * A drag only starts from a row's handle (see {@link OnStartDragListener}), so long press does not
 * start one. Swiping is off: a row leaves the list through its unfollow button instead.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback
{
  private final ItemTouchHelperAdapter mAdapter;

  public SimpleItemTouchHelperCallback( ItemTouchHelperAdapter adapter )
  {
    mAdapter = adapter;
  }

  @Override
  public boolean isLongPressDragEnabled()
  {
    return false;
  }

  @Override
  public boolean isItemViewSwipeEnabled()
  {
    return false;
  }

  @Override
  public int getMovementFlags( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder )
  {
    // Drag flags UP|DOWN with swipe flags 0, so rows move only vertically and cannot be swiped in
    // any direction.
    return makeMovementFlags( ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0 );
  }

  @Override
  public boolean onMove( RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target )
  {
    // The adapter's return value tells ItemTouchHelper whether the move was applied; false leaves
    // the row where it was.
    return mAdapter.onItemMove( source.getAdapterPosition(), target.getAdapterPosition() );
  }

  @Override
  public void onSwiped( RecyclerView.ViewHolder viewHolder, int direction )
  {
    mAdapter.onItemDismiss( viewHolder.getAdapterPosition() );
  }
}

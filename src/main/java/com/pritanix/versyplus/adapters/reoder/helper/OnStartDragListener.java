package com.pritanix.versyplus.adapters.reoder.helper;

import android.support.v7.widget.RecyclerView;

// Implemented in order to listen for drag events
public interface OnStartDragListener
{
  /**
   * Called with the holder whose drag should begin, so the listener can start it on its
   * ItemTouchHelper.
   */
  public void onStartDrag( RecyclerView.ViewHolder viewHolder );
}

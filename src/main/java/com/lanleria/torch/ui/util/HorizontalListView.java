/*
 * Lays out every adapter view in one horizontal LinearLayout inside the scroll view; the only
 * reuse is handing the old child at the same index back to getView. A DataSetObserver on the
 * current adapter rebuilds the row on every change or invalidation. setAdapter moves that observer
 * from the old adapter to the new one and rebuilds at once, and setSelection posts its scroll to
 * the message queue instead of scrolling immediately.
 */
package com.lanleria.torch.ui.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of adapter views that scrolls sideways (the selected contacts strip). The row is rebuilt
 * whenever the adapter's data changes.
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * The scroll view's single child; a HorizontalScrollView holds only one, so all item views go
     * in here.
     */
    private final LinearLayout row;
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering first keeps a replaced adapter from rebuilding this row after the
            // swap.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Scrolls so that the item at this position is in view.
     */
    public void setSelection(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                // The bounds are checked when the posted task runs, against the row as it is then,
                // so a position past the end is ignored.
                if (position >= 0 && position < row.getChildCount()) {
                    smoothScrollTo(row.getChildAt(position).getLeft(), 0);
                }
            }
        });
    }

    private void fill() {
        // views are handed back to the adapter for reuse in their old positions
        View[] old = new View[row.getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = row.getChildAt(i);
        }
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, i < old.length ? old[i] : null, row));
        }
    }
}

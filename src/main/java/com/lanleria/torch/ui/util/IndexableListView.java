/*
 * Forwards size, drawing, adapter and touch events to one IndexScroller, which every constructor
 * creates. The scroller draws after the list, so the strip lies on top. It sees each touch event
 * before the ListView does, and when it claims an event the ListView does not get it, so a drag on
 * the strip never scrolls the list itself.
 */
package com.lanleria.torch.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with an alphabetical {@link IndexScroller} on its right edge, shown while the sorter
 * is enabled and the adapter is a SectionIndexer.
 */
public class IndexableListView extends ListView {

    private IndexScroller scroller;

    public IndexableListView(Context context) {
        super(context);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new IndexScroller(context, this);
    }

    public void setSorterEnabled(boolean enabled) {
        scroller.setEnabled(enabled);
        // Redraws at once, so the strip appears or disappears without waiting for the next scroll.
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The same adapter goes to the scroller, whose SectionIndexer check decides whether there
        // are sections.
        scroller.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.onSizeChanged(w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        scroller.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scroller.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroller.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}

/*
 * Draws and handles a 20 dp strip along the right edge of its ListView, placed by onSizeChanged
 * and driven by the host view's draw and touch calls. isShown re-reads the sections from the
 * SectionIndexer each time it runs, so every draw and every touch-down sees the current sections.
 * The strip is split into equal bands, one per section, and a touch that starts inside it is
 * followed until it ends.
 */
package com.lanleria.torch.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The section index drawn down the right edge of an {@link IndexableListView}: one entry per
 * section of the list's {@link SectionIndexer}; touching an entry scrolls the list to its section.
 * Entries at the top of the list that are not letters are given as a {@link TopOfTheListItemType}
 * and drawn as a dot.
 */
public class IndexScroller {

    /** Section entries for the items above the letters. */
    public enum TopOfTheListItemType {
        ESearch,
        EFavourite
    }

    private final ListView listView;
    private final float density;
    private final float width;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indexRect = new RectF();
    /**
     * Null when the adapter given to setAdapter is not a SectionIndexer, which keeps the strip
     * hidden.
     */
    private SectionIndexer indexer;
    /**
     * Filled by isShown; draw and scrollTo use the array from the last isShown call.
     */
    private Object[] sections;
    private boolean enabled = true;
    /**
     * Set only by a down event inside the strip, so the moves and the final up or cancel of that
     * gesture are claimed even after they leave the strip.
     */
    private boolean touching;

    public IndexScroller(Context context, ListView listView) {
        this.listView = listView;
        this.density = context.getResources().getDisplayMetrics().density;
        this.width = 20 * density;
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setColor(Color.GRAY);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAdapter(Adapter adapter) {
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    public void onSizeChanged(int w, int h) {
        indexRect.set(w - width, 0, w, h);
    }

    private boolean isShown() {
        if (!enabled || indexer == null) {
            return false;
        }
        sections = indexer.getSections();
        return sections != null && sections.length > 0;
    }

    public void draw(Canvas canvas) {
        if (!isShown()) {
            return;
        }
        float entryHeight = indexRect.height() / sections.length;
        // Text takes 80% of a band but never more than 12 dp; e.g. 26 sections in a 520 px strip
        // give 20 px bands and 16 px text at density 2, where 12 dp is 24 px.
        textPaint.setTextSize(Math.min(entryHeight * 0.8f, 12 * density));
        float x = indexRect.centerX();
        for (int i = 0; i < sections.length; i++) {
            float centreY = indexRect.top + entryHeight * i + entryHeight / 2;
            if (sections[i] instanceof TopOfTheListItemType) {
                canvas.drawCircle(x, centreY, Math.min(entryHeight, width) / 4, dotPaint);
            } else {
                // Shifting by half of ascent plus descent centres the glyphs vertically on the
                // middle of the band.
                canvas.drawText(String.valueOf(sections[i]), x, centreY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }

    /**
     * @return true when the touch belongs to the index
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isShown() && indexRect.contains(ev.getX(), ev.getY())) {
                    touching = true;
                    scrollTo(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    scrollTo(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    return true;
                }
                break;
        }
        return false;
    }

    private void scrollTo(float y) {
        // Band index from the y offset; e.g. y 130 with 20 px bands gives section 6. The clamp
        // maps drags above or below the strip to the first or last section.
        int section = (int) ((y - indexRect.top) / (indexRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        listView.setSelection(indexer.getPositionForSection(section));
    }
}

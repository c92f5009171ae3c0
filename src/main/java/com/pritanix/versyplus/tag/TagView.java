/*
 * Keeps mTags and the child views in step: when tags change only through these methods, the tag at
 * index i is drawn by child i, which is how a click finds its tag. Adding a tag builds a new
 * TextView chip from its text and isSelected; later changes to the tag do not reach that chip.
 * onMeasure and onLayout walk the children with the same wrapping rule, so the measured height
 * matches the rows laid out. The row height comes from one empty chip measured in init.
 */
package com.pritanix.versyplus.tag;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritanix.versyplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one chip per Tag from left to right, starting a new row when the next chip does not
 * fit the width. Chips and rows are tag_padding apart.
 */
public class TagView extends ViewGroup {

    /**
     * Parallel to the children: same size and same order.
     */
    private final List<Tag> mTags = new ArrayList<>();
    private OnTagClickListener mOnTagClickListener;
    /**
     * The gap between chips and between rows, and the base unit of each chip's inner padding.
     */
    private int mTagSpacing;
    private int mTagHeight;

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must be set before createTagTextView runs, since the chip padding is derived from it.
        mTagSpacing = getResources().getDimensionPixelSize(R.dimen.tag_padding);
        // Every chip is one line of the same text size, so one chip measured on its own gives the
        // height of a row, also while the view is still empty.
        TextView chip = createTagTextView(new Tag(""));
        chip.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mTagHeight = chip.getMeasuredHeight();
    }

    private TextView createTagTextView(Tag tag) {
        TextView chip = new TextView(getContext());
        chip.setText(tag.getText());
        chip.setSingleLine(true);
        chip.setEllipsize(TextUtils.TruncateAt.END);
        // Horizontal padding is twice the vertical padding.
        chip.setPadding(mTagSpacing * 2, mTagSpacing, mTagSpacing * 2, mTagSpacing);
        if (tag.isSelected()) {
            chip.setBackground(getResources().getDrawable(R.drawable.following_background));
            chip.setTextColor(getResources().getColor(R.color.white));
        } else {
            chip.setBackground(getResources().getDrawable(R.drawable.tags_background));
            chip.setTextColor(getResources().getColor(R.color.primaryColor));
        }
        // One shared listener serves every chip; the tag is found from the chip's child index.
        chip.setOnClickListener(mChipClickListener);
        return chip;
    }

    private final View.OnClickListener mChipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // indexOfChild gives -1 for a view that is not a child, which the check below ignores.
            int position = indexOfChild(v);
            if (mOnTagClickListener != null && position >= 0) {
                mOnTagClickListener.onTagClick(mTags.get(position), position);
            }
        }
    };

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /**
     * The chip is drawn from the tag as it is now; change the tag before adding it.
     */
    public void addTagAtLocation(Tag tag, int location) {
        // The list insert runs first, so an out-of-range location throws before any view is added
        // and both sides stay in step.
        mTags.add(location, tag);
        addView(createTagTextView(tag), location);
    }

    /**
     * Removes the first tag with this text.
     */
    public void remove(String text) {
        // Linear scan; does nothing when no tag has this text.
        for (int i = 0; i < mTags.size(); i++) {
            if (mTags.get(i).getText().equals(text)) {
                mTags.remove(i);
                removeViewAt(i);
                return;
            }
        }
    }

    public void removeAllTags() {
        mTags.clear();
        removeAllViews();
    }

    /**
     * Equal to the child count as long as both are kept in step.
     */
    public int getTagViewCount() {
        return mTags.size();
    }

    /**
     * A new list of the tag texts in display order.
     */
    public List<String> getTagNameList() {
        List<String> names = new ArrayList<>();
        for (Tag tag : mTags) {
            names.add(tag.getText());
        }
        return names;
    }

    public int getTagHeight() {
        return mTagHeight;
    }

    /**
     * The height one more row adds: a chip and the gap above it.
     */
    public int getRowHeight() {
        // Example: chip height 40 and spacing 8 give 48 per added row.
        return mTagHeight + mTagSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width, as in a horizontal scroller, chips never wrap and all sit on
        // one row.
        boolean wraps = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int rowWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Chips take the height they need even when this view is given a fixed height; rows
            // that do not fit are cut off.
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 check lets a chip wider than the row start a row of its own instead of
            // leaving an empty row. Example: row 300 and spacing 8 with three 120-wide chips: x
            // goes 128, then 256, and 256 + 120 > 300 moves the third chip to a new row.
            if (wraps && x > 0 && x + child.getMeasuredWidth() > rowWidth) {
                x = 0;
                y += rowHeight + mTagSpacing;
                rowHeight = 0;
            }
            // x carries a trailing gap after each chip, which the next line subtracts back out for
            // the width.
            x += child.getMeasuredWidth() + mTagSpacing;
            usedWidth = Math.max(usedWidth, x - mTagSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // resolveSize keeps within an exact or at-most spec, so rows that do not fit a fixed
        // height are cut off.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final width; after an unspecified-width measure that width is exactly the
        // one-row width, so the same single row comes out.
        int rowWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (x > 0 && x + width > rowWidth) {
                x = 0;
                y += rowHeight + mTagSpacing;
                rowHeight = 0;
            }
            // Chip positions are offset by this view's own padding.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + width, getPaddingTop() + y + height);
            x += width + mTagSpacing;
            rowHeight = Math.max(rowHeight, height);
        }
    }
}

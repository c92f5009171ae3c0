/*
 * Lets ImageView measure normally, then replaces only the height with the measured width; the
 * three constructors pass through unchanged.
 */
package com.pritanix.versyplus.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that is always as tall as it is wide, so gallery thumbnails fill square grid cells.
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass must measure first so getMeasuredWidth holds this pass's width; the
		// height it chose, and so the image's own aspect ratio, is discarded.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width decided by the grid cell is taken as the height as well.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}

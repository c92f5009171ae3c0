/*
 * Changes only measuring: when the height is not fixed, every attached page is measured and the
 * tallest one sets an exact height that is passed on to ViewPager.
 */
package com.pritanix.versyplus.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that can be wrap_content in height: it takes the height of its tallest page, where a
 * plain ViewPager fills all the height it is offered.
 */
public class HeightWrappingViewPager extends ViewPager {

	public HeightWrappingViewPager(Context context) {
		super(context);
	}

	public HeightWrappingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A fixed height from the layout is kept as it is.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// UNSPECIFIED lets each page report its natural height with no limit; only pages
				// currently added as children are counted, so a page not yet created does not
				// affect the height.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

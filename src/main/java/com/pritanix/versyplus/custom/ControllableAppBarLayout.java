/*
 * Adds to AppBarLayout one method that collapses it without animation; the two constructors just
 * pass through for creation from code and from XML.
 */
package com.pritanix.versyplus.custom;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * AppBarLayout that a fragment can collapse from code, for example when it restores a scroll
 * position below the top of its list.
 */
public class ControllableAppBarLayout extends AppBarLayout {

	public ControllableAppBarLayout(Context context) {
		super(context);
	}

	public ControllableAppBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Collapses at once, without animation, so the restored list position is not moved by the
	 * header shrinking afterwards.
	 */
	public void collapseToolbar() {
		// The first false collapses rather than expands; the second turns the animation off.
		setExpanded(false, false);
	}
}

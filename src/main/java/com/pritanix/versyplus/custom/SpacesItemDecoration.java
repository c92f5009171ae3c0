/*
 * Applies one fixed inset on all four sides of every item, whatever its position in the grid.
 */
package com.pritanix.versyplus.custom;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same gap around every item of a grid. Each item gives half the gap on every side, so
 * two neighbours are a whole gap apart and the outer edges get half of it.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

	private int halfSpace;

	public SpacesItemDecoration(int space) {
		// Integer division drops an odd pixel: a space of 9 gives 4 per side, so neighbours end up
		// 8 apart.
		this.halfSpace = space / 2;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = halfSpace;
		outRect.right = halfSpace;
		outRect.top = halfSpace;
		outRect.bottom = halfSpace;
	}
}

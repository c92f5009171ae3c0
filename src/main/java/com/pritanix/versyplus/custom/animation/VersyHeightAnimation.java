/*
 * The caller creates it with the view and the two heights and starts it on that view; each frame
 * writes a new height into the view's existing LayoutParams.
 */
package com.pritanix.versyplus.custom.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the layout height of a view from startHeight to targetHeight, laying it out again on
 * every frame, so the views below it move with it.
 */
public class VersyHeightAnimation extends Animation {

	private final View view;
	private final int targetHeight;
	private final int startHeight;

	public VersyHeightAnimation(View view, int targetHeight, int startHeight) {
		this.view = view;
		this.targetHeight = targetHeight;
		this.startHeight = startHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, from 0 to 300 at interpolatedTime 0.5 the height is 150.
		view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// True tells the animation framework that this animation changes the view's bounds.
		return true;
	}
}

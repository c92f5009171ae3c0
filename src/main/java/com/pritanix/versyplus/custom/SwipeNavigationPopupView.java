/*
 * Draws a filled, right-pointing triangle on this layout's right edge, vertically centred, in a
 * tinted green colour. The arrow's sizes, paint and reusable points and path are set up once in
 * init, which every constructor calls, and onDraw only recomputes the three corners from the
 * current size. The path is left open, and the default fill style still fills it as a closed
 * triangle.
 */
package com.pritanix.versyplus.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pritanix.versyplus.R;

public class SwipeNavigationPopupView extends RelativeLayout {

	/**
	 * These are static, so each new instance's init overwrites them for all instances with the
	 * same resource values. INDICATOR_HEIGHT is the arrow's horizontal depth and INDICATOR_WIDTH
	 * is its vertical span.
	 */
	private static int INDICATOR_HEIGHT;
	private static int INDICATOR_WIDTH;
	private Paint mBottomColor;
	private Point mStartPoint;
	private Point mEndPoint;
	private Point mVertexPoint;
	private Path path;


	public SwipeNavigationPopupView(Context context) {
		super(context);
		init();
	}

	public SwipeNavigationPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SwipeNavigationPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Resources resources = getResources();
		INDICATOR_HEIGHT = (int) resources.getDimension(R.dimen.koi_popup_callout_arrow_height);
		INDICATOR_WIDTH = (int) resources.getDimension(R.dimen.koi_popup_callout_arrow_width);

		// A ViewGroup skips onDraw unless this flag is cleared, and then the arrow would never
		// appear.
		setWillNotDraw(false);
		mBottomColor = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBottomColor.setColor(getResources().getColor(R.color.tinted_green_colour));
		mStartPoint = new Point();
		mEndPoint = new Point();
		mVertexPoint = new Point();
		path = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		// The x where the arrow's base sits, so that its tip touches the right edge. For example,
		// with a 200 by 100 view, a height of 10 and a width of 20, the corners are (190,40),
		// (200,50) and (190,60).
		int width = (getWidth() - INDICATOR_HEIGHT);

		//draw path at right

		mStartPoint.x = width;
		mStartPoint.y = height / 2 - INDICATOR_WIDTH / 2;
		mVertexPoint.x = mStartPoint.x + INDICATOR_HEIGHT;
		mVertexPoint.y = height / 2;
		mEndPoint.x = mStartPoint.x;
		mEndPoint.y = height / 2 + INDICATOR_WIDTH / 2;

		path.reset();
		path.moveTo(mStartPoint.x, mStartPoint.y);
		path.lineTo(mVertexPoint.x, mVertexPoint.y);
		path.lineTo(mEndPoint.x, mEndPoint.y);
		
		canvas.drawPath(path, mBottomColor);

	}
}

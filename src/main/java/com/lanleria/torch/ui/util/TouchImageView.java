/*
 * Keeps one Matrix as the image matrix. resetZoom fits the drawable into the view and centres it,
 * pinch gestures scale the matrix about the fingers' focus, and single-finger moves translate it.
 * After every change keepInView shifts the image so that a smaller image stays centred and a
 * larger one leaves no gap at an edge it could cover. A drawable or view size change resets both
 * the matrix and zoom.
 */
package com.lanleria.torch.ui.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can pinch to zoom (1x to {@link #MAX_ZOOM}x) and drag. The image starts,
 * and returns on {@link #resetZoom()}, fitted and centred in the view.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    protected final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Product of all applied pinch factors, kept between 1 and MAX_ZOOM by the clamp in onScale.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that zoom times factor stays between 1 and MAX_ZOOM;
                // e.g. at zoom 3, a pinch factor of 2 is cut to 4/3, ending at 4.
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before this subclass's fields are
        // initialised, while matrix is still null.
        if (matrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /**
     * Fits the image into the view again.
     */
    public void resetZoom() {
        Drawable drawable = getDrawable();
        zoom = 1f;
        matrix.reset();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during a pinch only update the last point, so a drag that follows the
                // pinch starts from where the finger is.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Every event is consumed, so the view receives the whole gesture.
        return true;
    }

    /**
     * Moves the image back so that it covers as much of the view as it can.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            // For a 500 px view: a 300 px image at left 50 fits, so it shifts by 50 to the centred
            // left of 100; a 1000 px image at left 20 shifts by -20 to close the left gap; at left
            // -600 its right edge is 400, so it shifts by 100.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}

/*
 * Adds the crop mask on top of the zoomable image: after the image draws, the mask bitmap is
 * stretched over a centred square whose side is the smaller view side minus twice the padding, at
 * alpha 96 of 255. getCropMatrix hands out a copy of the current image matrix, so callers can keep
 * it while the user goes on zooming and dragging.
 */
package com.lanleria.torch.ui.util.cropping;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.lanleria.torch.ui.util.TouchImageView;
import com.solsavia.chat.R;

/**
 * The zoomable photo of the crop screens. The mask marks the part that will be kept: the square of
 * the view inset by the overlay mask padding. The crop matrix maps the photo onto the view as the
 * user left it.
 */
public class CroppedTouchImageView extends TouchImageView {

    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mask;
    private int overlayMaskPadding;

    /**
     * This constructor reads no attributes, so there is no mask until setMask and the padding
     * stays 0.
     */
    public CroppedTouchImageView(Context context) {
        super(context);
    }

    public CroppedTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // same attributes as CroppedImageView: 0 mask, 1 padding
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CroppedImageView, 0, 0);
        try {
            int resourceId = a.getResourceId(0, 0);
            // Read as a plain int and used as pixels when drawing.
            overlayMaskPadding = a.getInt(1, 0);
            if (resourceId != 0) {
                mask = ((BitmapDrawable) getResources().getDrawable(resourceId)).getBitmap();
            }
        } finally {
            a.recycle();
        }
        maskPaint.setAlpha(96);
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    public Matrix getCropMatrix() {
        return new Matrix(getImageMatrix());
    }

    public int getOverlayMaskPadding() {
        return overlayMaskPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask != null) {
            // E.g. a 600 by 800 view with padding 20 gives a 560 px square at (20, 120).
            int size = Math.min(getWidth(), getHeight()) - 2 * overlayMaskPadding;
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            canvas.drawBitmap(mask, null, new Rect(left, top, left + size, top + size), maskPaint);
        }
    }
}

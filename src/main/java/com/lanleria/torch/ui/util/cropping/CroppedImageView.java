/*
 * An ImageView that, once it has a mask bitmap from XML attributes or setMask, draws its current
 * image cut to the mask's shape instead of drawing it normally. onDraw turns the drawable into a
 * bitmap and passes it to CroppedImageViewDelegate.cropCanvas along with this view's and its
 * parent's measured sizes. With no mask or no drawable, ImageView's own drawing is used.
 */
package com.lanleria.torch.ui.util.cropping;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solsavia.chat.R;

public class CroppedImageView extends ImageView {

    /**
     * When null, onDraw falls back to the plain ImageView drawing.
     */
    private Bitmap mask;
    private int maskPadding;
    /**
     * When true, the mask shape is removed from the image instead of kept.
     */
    private boolean reverseMask;

    public CroppedImageView(Context context) {
        super(context);
    }

    public CroppedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CroppedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Styleable indices 0, 1 and 2 are read as the mask resource, the padding and the reverse
        // flag.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CroppedImageView, 0, 0);
        try {
            int resourceId = a.getResourceId(0, 0);
            maskPadding = a.getInt(1, 0);
            reverseMask = a.getBoolean(2, false);
            if (resourceId != 0) {
                // The mask resource has to resolve to a BitmapDrawable for this cast to succeed.
                mask = ((BitmapDrawable)getResources().getDrawable(resourceId)).getBitmap();
            }

        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public void setMask(Bitmap mask) {
        // Nothing is invalidated here, so the new mask shows on the next draw.
        this.mask = mask;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (mask == null || drawable == null) {
            super.onDraw(canvas);
        } else{
            Bitmap bitmap = null;
            if(drawable instanceof BitmapDrawable){
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }else if(drawable instanceof ColorDrawable){
                // The colour is painted onto a 1x1 bitmap, which the delegate stretches over the
                // target rectangle. Other drawable types leave bitmap null, and nothing is drawn.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
                Canvas tempCanvas = new Canvas(bitmap);
                drawable.draw(tempCanvas);
            }

            if(bitmap != null) {
                CroppedImageViewDelegate.cropCanvas(this, (View) getParent(), canvas, bitmap, mask, null, maskPadding, reverseMask);
            }
        }
    }



}

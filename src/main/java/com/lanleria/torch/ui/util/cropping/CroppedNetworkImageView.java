/*
 * A Volley NetworkImageView that loads images by URL through one shared cache-aware loader. It
 * draws them with the same mask cropping as CroppedImageView, always in non-reverse mode. init
 * reads the mask and padding, switches to centre crop and sets the placeholder and error images.
 * setImageUrl(String) stores the URL in the view tag to skip repeat loads.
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

import com.android.volley.toolbox.NetworkImageView;
import com.lanleria.torch.ui.util.networkImage.NetworkImageHelper;
import com.lanleria.torch.ui.util.networkImage.loader.CacheAwareImageLoader;
import com.solsavia.chat.R;

public class CroppedNetworkImageView extends NetworkImageView {

    /**
     * Shared by every instance and fetched when the class loads.
     */
    private static final CacheAwareImageLoader imageLoader = NetworkImageHelper.INSTANCE.getImageLoader();
    private Bitmap mask;
    private int maskPadding;

    /**
     * Reused by every draw of a ColorDrawable instead of allocating a new bitmap in each onDraw.
     */
    private final Bitmap colourBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
    private final Canvas colourCanvas = new Canvas(colourBitmap);;

    public CroppedNetworkImageView(Context context) {
        super(context);
    }

    public CroppedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CroppedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Uses the same styleable as CroppedImageView, but index 2 (reverse) is not read here.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CroppedImageView, 0, 0);
        try {
            int resourceId = a.getResourceId(0, 0);
            maskPadding = a.getInt(1, 0);
            if (resourceId != 0) {
                mask = ((BitmapDrawable) getResources().getDrawable(resourceId)).getBitmap();
            }

        } finally {
            a.recycle();
        }

        // The default icon shows until a load finishes, and again if it fails.
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageResource(R.drawable.icon_default_1_1);
        setDefaultImageResId(R.drawable.icon_default_1_1);
        setErrorImageResId(R.drawable.icon_default_1_1);

    }

    public void setImageUrl(String url) {
        // Setting the same non-null URL twice is a no-op the second time. A null URL always
        // reaches setImageUrl with the loader.
        if (url == null || !url.equals(getTag())) {
            setTag(url);
            setImageUrl(url, imageLoader);
        }
    }

    /**
     * The value is in dp; cropCanvas converts it. No redraw is requested, so it applies on the
     * next draw.
     */
    public void setMaskPadding(int newPaddingDP) {
        maskPadding = newPaddingDP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (mask == null || drawable == null) {
            super.onDraw(canvas);
        } else {
            Bitmap bitmap = null;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof ColorDrawable) {
                // Overwrites the shared 1x1 bitmap with the current colour on each draw.
                drawable.draw(colourCanvas);
                bitmap = colourBitmap;
            }
            if (bitmap != null) {
                // Reverse mode is fixed to false for this view.
                CroppedImageViewDelegate.cropCanvas(this, (View) getParent(), canvas, bitmap, mask, null, maskPadding, false);
            }
        }
    }

}

/*
 * Masks images with Porter-Duff compositing. cropCanvas centre-crops the source to the view's
 * aspect ratio and draws it into an off-screen ARGB_8888 bitmap. It then applies the mask with
 * DST_IN (keep the inside) or DST_OUT (cut the inside away) and draws the result onto the caller's
 * canvas. getConversationIcon runs the same pipeline on a square bitmap with the bubble mask. The
 * Paint objects are static, set up once in the static block and shared by every call.
 */
package com.lanleria.torch.ui.util.cropping;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.ui.util.ImageCompositeFactory;
import com.lanleria.torch.util.UiUtils;
import com.solsavia.chat.R;

public class CroppedImageViewDelegate {

    /**
     * Icon sizes are given in dp and stored in pixels.
     */
    public enum IconType {
        Title(32), Notification(64);

        private final int dimension;

        IconType(int dimension) {
            // Conversion runs once, when the enum class is initialised.
            this.dimension = UiUtils.convertDpToPixels(dimension);
        }

        public int getDimension() {
            return dimension;
        }
    }

    /**
     * Decoded once at class load, which requires TorchApplication.instance to be set by then.
     */
    private static final Bitmap iconMask = BitmapFactory.decodeResource(TorchApplication.instance.getResources(), R.drawable.mask_bubble);
    private static final Paint imagePaint = new Paint();
    private static final Paint maskPaint;

    private static final Paint reverseMaskPaint;
    private static final Paint backgroundPaint;

    static {
        imagePaint.setFilterBitmap(true);

        maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);

        reverseMaskPaint = new Paint();
        reverseMaskPaint.setFilterBitmap(true);

        backgroundPaint = new Paint();

        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // DST_IN keeps image pixels only where the mask is opaque, weighted by the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_OUT erases image pixels wherever the mask is opaque.
        reverseMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        //    Draws the source over destination
        backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    public static void cropCanvas(View imageView, View parentView, Canvas canvas, Bitmap srcBitmap, Bitmap maskBitmap, Matrix matrix, int maskPadding, boolean reverseMask) {

        // A null view contributes width and height 0.
        cropCanvas(
                imageView == null ? 0 : imageView.getMeasuredWidth(),
                imageView == null ? 0 : imageView.getMeasuredHeight(),
                parentView == null ? 0 : parentView.getMeasuredWidth(),
                parentView == null ? 0 : parentView.getMeasuredHeight(),
                canvas,
                srcBitmap,
                maskBitmap,
                matrix,
                maskPadding,
                reverseMask);

    }


    /**
     * Fits the mask's aspect ratio to the given size, then insets it by padding. Example: a 100x50
     * mask (ratio 2) in a 200x300 view (ratio below 1) gets width 200 and height 100. The offsets
     * are (0 + p, 100 + p), giving Rect(p, 100 + p, 200 - p, 200 - p).
     */
    public static Rect getReverseMaskRect(Bitmap maskBitmap, int padding, int imageViewWidth, int imageViewHeight) {
        double maskRatio = ((double) maskBitmap.getWidth()) / maskBitmap.getHeight();
        double parentRatio = ((double) imageViewWidth) / imageViewHeight;
        int newMaskWidth;
        int newMaskHeight;
        // A portrait size fixes the mask width, and a square or landscape size fixes the height.
        if (parentRatio < 1) {
            newMaskWidth = imageViewWidth;
            newMaskHeight = (int) Math.round(newMaskWidth / maskRatio);
        } else {
            newMaskHeight = imageViewHeight;
            newMaskWidth = (int) Math.round(newMaskHeight * maskRatio);
        }
        int offsetX = (int) Math.round(((double) (imageViewWidth - newMaskWidth)) / 2 + padding);
        int offsetY = (int) Math.round(((double) (imageViewHeight - newMaskHeight)) / 2 + padding);
        // Right and bottom mirror the offsets, so the rectangle stays centred.
        return new Rect(offsetX, offsetY, imageViewWidth - offsetX, imageViewHeight - offsetY);
    }

    private static void cropCanvas(int imageViewWidth, int imageViewHeight, int parentViewWidth, int parentViewHeight, Canvas canvas, Bitmap srcBitmap, Bitmap maskBitmap, Matrix matrix, int padding, boolean reverseMask) {
        // A null source draws nothing and leaves the canvas unsaved.
        if (srcBitmap == null) {
            return;
        }
        canvas.save();

        // Computed from the parent's size, but used only in the reverse branch.
        Rect finalCanvasRect = getReverseMaskRect(maskBitmap, padding, parentViewWidth, parentViewHeight);

        Rect canvasRect;
        Bitmap transparentBitmap;

        if (reverseMask) {
            // In reverse mode the image fills the whole view and the working bitmap takes the
            // parent's size.
            canvasRect = new Rect(0, 0, imageViewWidth, imageViewHeight);
            transparentBitmap = Bitmap.createBitmap(parentViewWidth, parentViewHeight, Bitmap.Config.ARGB_8888);
        } else {
            // Here padding is treated as dp and inset on every side of the view.
            int imagePadding = UiUtils.convertDpToPixels(padding);
            canvasRect = new Rect(imagePadding, imagePadding, imageViewWidth - imagePadding, imageViewHeight - imagePadding);
            transparentBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }

        Rect sourceRect = null;

        // Centre-crop example: a 200x100 view (ratio 2) over a 400x400 source (ratio 1) takes the
        // first branch. The height is 400 / 2 = 200 and startY is (400 - 200) / 2 = 100, so
        // sourceRect is (0, 100, 400, 300).
        double parentRatio = ((double) imageViewWidth) / imageViewHeight;
        double srcRatio = ((double) srcBitmap.getWidth()) / srcBitmap.getHeight();

        // When the ratios match, sourceRect stays null, so the whole bitmap is used.
        if (parentRatio != srcRatio) {

            int startX;
            int endX;
            int startY;
            int endY;

            if (parentRatio > srcRatio) {
                endX = srcBitmap.getWidth();
                endY = (int) Math.round(endX / parentRatio);
                startX = 0;
                startY = (int) Math.round(((double)(srcBitmap.getHeight() - endY)) / 2);
                endY = startY + endY;
            } else {
                endY = srcBitmap.getHeight();
                endX = (int) Math.round(endY * parentRatio);
                startX = (int) Math.round(((double)(srcBitmap.getWidth() - endX)) / 2);
                startY = 0;
                endX = startX + endX;
            }

            sourceRect = new Rect(startX, startY, endX, endY);
        }

        Canvas workingCanvas = new Canvas(transparentBitmap);
        workingCanvas.drawARGB(0, 255, 255, 255);

        if (matrix == null) {
            // With a matrix, the matrix alone places the source and sourceRect is ignored.
            workingCanvas.drawBitmap(srcBitmap, sourceRect, canvasRect, imagePaint);
        } else {
            workingCanvas.drawBitmap(srcBitmap, matrix, imagePaint);
        }

        if (reverseMask) {
            // The reversed mask is placed in the rectangle fitted to the parent, not in
            // canvasRect.
            workingCanvas.drawBitmap(maskBitmap, null, finalCanvasRect, reverseMaskPaint);
        } else {
            workingCanvas.drawBitmap(maskBitmap, null, canvasRect, maskPaint);
        }

        // The whole working bitmap is scaled into canvasRect on the caller's canvas.
        canvas.drawBitmap(transparentBitmap, null, canvasRect, backgroundPaint);
        canvas.restore();
    }

    /**
     * Returns null when no conversation matches the id.
     */
    public static BitmapDrawable getConversationIcon(String conversationId, IconType iconType) {
        BitmapDrawable bd = null;

        Conversation conversation = ConversationManager.INSTANCE.getConversation(conversationId);

        if (conversation != null) {
            final int dimension = iconType.getDimension();
            Bitmap bitmap;
            // One-to-one conversations use the thumbnail photo; others use a composite built from
            // the participants.
            if (conversation.getType().isOneToOne()) {
                bitmap = ImageCompositeFactory.getUserPhoto(conversation.getThumbnailUrl(), iconType.getDimension());
            } else {
                bitmap = ImageCompositeFactory.getOneToManyConversationBitmap(conversation.getParticipants(), iconType.getDimension());
            }

            Bitmap transparentBitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(transparentBitmap);

            // The same dimension serves as view and parent size, with zero padding and a normal
            // mask. If the factory returns null, the icon stays fully transparent.
            CroppedImageViewDelegate.cropCanvas(dimension, dimension, dimension, dimension, canvas, bitmap, iconMask, null, 0, false);

            bd = new BitmapDrawable(TorchApplication.instance.getResources(), transparentBitmap);
        }
        return bd;
    }

}

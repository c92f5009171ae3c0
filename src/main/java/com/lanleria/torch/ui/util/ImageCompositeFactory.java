/*
 * Builds conversation pictures from the image loader's cache. getUserPhoto scales the cached
 * photo, or the default icon, to a square of the given size. getOneToManyConversationBitmap draws
 * up to four of those squares into one ARGB bitmap, each cropped to the middle part that matches
 * its tile's shape.
 */
package com.lanleria.torch.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.ui.util.networkImage.NetworkImageHelper;
import com.solsavia.chat.R;

import java.util.List;

/**
 * Square pictures for conversations: a user's photo, or for a group up to four members' photos in
 * a grid. Photos come from the image cache; one that is not cached shows the default picture.
 */
public class ImageCompositeFactory {

    private static final int MAX_GROUP_TILES = 4;

    public static Bitmap getUserPhoto(String url, int dimension) {
        Bitmap photo = url == null ? null : NetworkImageHelper.INSTANCE.getImageLoader().getCachedBitmap(url);
        if (photo == null) {
            photo = BitmapFactory.decodeResource(TorchApplication.instance.getResources(), R.drawable.icon_default_1_1);
        }
        // Scaling to dimension by dimension ignores the photo's aspect ratio, so a photo that is
        // not square is stretched.
        return Bitmap.createScaledBitmap(photo, dimension, dimension, true);
    }

    public static Bitmap getOneToManyConversationBitmap(List<Contact> participants, int dimension) {
        // Members past the fourth are not drawn; a null list and an empty list both give the
        // default group icon.
        int tiles = participants == null ? 0 : Math.min(MAX_GROUP_TILES, participants.size());
        if (tiles == 0) {
            Bitmap group = BitmapFactory.decodeResource(TorchApplication.instance.getResources(), R.drawable.icon_default_group);
            return Bitmap.createScaledBitmap(group, dimension, dimension, true);
        }

        // 1 tile fills the square, 2 split it in halves, 3 and 4 in a 2x2 grid
        int columns = tiles == 1 ? 1 : 2;
        int rows = tiles <= 2 ? 1 : 2;
        int tileWidth = dimension / columns;
        int tileHeight = dimension / rows;

        Bitmap composite = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < tiles; i++) {
            Bitmap photo = getUserPhoto(participants.get(i).getPicUri(), dimension);
            // Tiles fill left to right, then top to bottom; with three members the bottom-right
            // quarter is never drawn and stays transparent.
            int left = (i % columns) * tileWidth;
            int top = (i / columns) * tileHeight;
            // the middle of the photo fills the tile
            int srcWidth = dimension * tileWidth / Math.max(tileWidth, tileHeight);
            int srcHeight = dimension * tileHeight / Math.max(tileWidth, tileHeight);
            Rect src = new Rect((dimension - srcWidth) / 2, (dimension - srcHeight) / 2,
                    (dimension + srcWidth) / 2, (dimension + srcHeight) / 2);
            canvas.drawBitmap(photo, src, new Rect(left, top, left + tileWidth, top + tileHeight), paint);
        }
        return composite;
    }
}

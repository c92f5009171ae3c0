/*
 * Works out how many degrees a photo must be turned to display upright, and applies that turn to a
 * bitmap. A RotationWrapper describes the photo; getRotation looks up the orientation in the media
 * store and falls back to the file's EXIF tag when no row matches. The lookup goes by content URI
 * for a picked image, or by an add-time window plus file size for a photo just taken. The private
 * getRotation(int) reduces both EXIF codes and media store degrees to multiples of 90.
 */
package com.lanleria.torch.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanleria.torch.TorchApplication;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class RotationHelper {

    /**
     * Taken from the application at class load, so TorchApplication.instance must be set before
     * this class is first used.
     */
    private static final ContentResolver contentResolver = TorchApplication.instance.getContentResolver();

    /**
     * Holds what getRotation needs: the image file, a capture window in milliseconds around taking
     * a photo, and a content URI whose presence marks the image as picked rather than taken.
     */
    public static class RotationWrapper implements Serializable {

        private File file;
        private long captureTimeBefore;
        private long captureTimeAfter;
        private Uri contentUri;

        public File getFile() {
            return file;
        }

        public long getCaptureTimeBefore() {
            return captureTimeBefore;
        }

        public long getCaptureTimeAfter() {
            return captureTimeAfter;
        }

        public void setFile(final File file) {
            this.file = file;
        }

        public void setCaptureTimeBefore(final long captureTimeBefore) {
            this.captureTimeBefore = captureTimeBefore;
        }

        public void setCaptureTimeAfter(final long captureTimeAfter) {
            this.captureTimeAfter = captureTimeAfter;
        }

        public void setContentUri(final Uri contentUri) {
            this.contentUri = contentUri;
        }

        public Uri getContentUri() {
            return contentUri;
        }

    }

    private static Cursor getTakenPhotoCursor(final RotationWrapper rotationWrapper) {
        Cursor cursor = null;
        try {
            final String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.SIZE};
            final String selection = MediaStore.Images.ImageColumns.DATE_ADDED + " >=? AND " + MediaStore.Images.ImageColumns.DATE_ADDED + "<=?";
            // DATE_ADDED is in seconds, so the millisecond bounds are truncated and widened by one
            // second each way: before 10500 and after 12200 select rows added from second 9 to
            // second 13.
            final String[] selectionArgs = {String.valueOf(rotationWrapper.getCaptureTimeBefore() / 1000 - 1),
                                            String.valueOf(rotationWrapper.getCaptureTimeAfter() / 1000 + 1)};
            // Newest rows first, so if several images in the window share the file's size, the
            // latest one is used.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
        }
        catch (final RuntimeException e) {}
        return cursor;
    }

    private static Cursor getGalleryPhotoCursor(final RotationWrapper rotationWrapper) {
        Cursor cursor = null;
        try {
            final Uri contentUri = rotationWrapper.getContentUri();
            // Columns are in the same order as the taken-photo query, orientation then size,
            // because getRotation reads them by index.
            cursor = contentUri == null ? null : contentResolver.query(contentUri, new String[] {MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.SIZE}, null, null, null);
        }
        catch (final RuntimeException e) {}
        return cursor;
    }

    /**
     * Gets the degrees of rotation required to rotate the image described by {@code rotationWrapper}
     * such that it is shown properly.
     *
     * @param rotationWrapper The rotation wrapper
     * @return # of degrees to rotate the image
     */
    public static int getRotation(final RotationWrapper rotationWrapper) {
        int rotation = 0;
        final File file = rotationWrapper.getFile();
        if (file == null) {
            // Without a file there is nothing to inspect, and getRotation(0) gives 0.
            rotation = getRotation(0);
        }
        else {
            final long fileSize = file.length();

            final boolean isTakenPhoto = rotationWrapper.getContentUri() == null;
            final Cursor cursor = isTakenPhoto ? getTakenPhotoCursor(rotationWrapper) : getGalleryPhotoCursor(rotationWrapper);
            try {
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        final long size = cursor.getLong(1);
                        // For a picked image the first row is used as is; the time window can
                        // catch other images, so a taken photo's row must also match the file's
                        // byte length.
                        if (!isTakenPhoto || size == fileSize) {
                            return getRotation(cursor.getInt(0));
                        }
                    }
                }
            }
            finally {
                // Also runs on the early return above, so the cursor is closed on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // No matching media store entry, fall back to the EXIF data of the file
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                final ExifInterface ei = new ExifInterface(file.getAbsolutePath());
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            catch (final IOException e) {}
            rotation = getRotation(orientation);
        }
        return rotation;
    }

    private static int getRotation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = 270;
                break;
            default:
                // Degree values are floored to a multiple of 90, so 90, 180 and 270 pass through
                // and 95 becomes 90; the remaining EXIF codes, ORIENTATION_NORMAL and the mirrored
                // ones, are below 90 and become 0.
                orientation -= orientation % 90;
                break;
        }
        return orientation;
    }

    /**
     * Takes an already created bitmap, and a degree of rotation, and rotates the bitmap the required number of degrees.
     *
     * @param bitmap The already created bitmap
     * @param rotation The degrees by which to rotate the image
     * @return The rotated bitmap
     */
    public static Bitmap rotateIfNeeded(final Bitmap bitmap, final int rotation) {
        Bitmap processedBitmap = bitmap;
        // For rotation 0 the input bitmap itself is returned.
        if (rotation != 0) {
            // Rotates about the centre with filtering; createBitmap sizes the result to the
            // rotated bounds, so a 400x300 bitmap turned 90 degrees comes back 300x400.
            final Matrix matrix = new Matrix();
            // Set the rotate amount.
            matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // Rotate the image.
            processedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return processedBitmap;
    }

}

/*
 * Prepares photos for upload and for display. resizeBitmapForUpload reads the source dimensions,
 * decodes the image downsampled to roughly a pixel-count limit, and applies the EXIF rotation. It
 * then writes the result as a JPEG temp file, returning null on any failure. AsyncBitmapResizeTask
 * runs that same pipeline off the main thread and hands the file to a listener, and
 * RotateTransformation gives Glide the same EXIF-angle rotation at load time. The pixel limit and
 * JPEG quality are read from integer resources when the class loads, so the application instance
 * must exist before first use.
 */
package com.pritanix.versyplus.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pritanix.core.common.file.FileUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapHelper {

    /**
     * This is a target pixel count (width times height), not a side length. Both the shift loop
     * and the final area-preserving resize in createScaledBitmapFromStream compare against it.
     */
    private static final int MAX_RESOLUTION_FOR_UPLOAD = VersyApplication.instance.getResources().getInteger(R.integer.max_image_upload);
    private static final int JPEG_QUALITY = VersyApplication.instance.getResources().getInteger(R.integer.default_jpg_quality);

    private BitmapHelper() { /* empty */ }

    /**
     * Decodes only the image header, so no pixel memory is allocated. The stream is closed in
     * finally even if decoding throws, and IOExceptions from opening the file reach the caller.
     */
    public static Pair<Integer, Integer> getImageDimensions(File srcFile) throws IOException {
        BufferedInputStream bitmapInputStream = null;
        try {
            bitmapInputStream = new BufferedInputStream(new FileInputStream(srcFile));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(bitmapInputStream, null, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            return new Pair<Integer, Integer>(imageWidth, imageHeight);
        } finally {
            if (bitmapInputStream != null) {
                bitmapInputStream.close();
            }
        }
    }

    /**
     * This method resize the image for upload. It returns the resized jpeg File
     */
    public static File resizeBitmapForUpload(File srcFile, String destFileName) {
        // Failure in any step is signalled by a null return rather than an exception, so callers
        // and the async listener must check for null.
        if (!srcFile.exists() || !srcFile.canRead()) {
            L.e("App-Versy", "BitmapHelper.resizeBitmapForUpload - src file does not exist or is unreadable: " + srcFile);
            return null;
        } else {
            L.d("App-Versy", "BitmapHelper.resizeBitmapForUpload - srcFile: " + srcFile + ", length: " + srcFile.length());
        }

        File destFile = null;

        Bitmap processedBitmap = null;
        OutputStream outputStream = null;
        try {
            // The output stream is opened before decoding, so a destination that cannot be created
            // fails before any memory is spent on a bitmap.
            destFile = FileUtils.getTempFile(destFileName);
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            } catch (FileNotFoundException fnfe) {
                L.e("App-Versy", "BitmapHelper.resizeBitmapForUpload - dest file does not exist: " + destFile);
                return null;
            }
            processedBitmap = createScaledBitmapFromStream(srcFile); // handle scaling as a part of decode
            if (processedBitmap == null) {
                L.e("App-Versy", "BitmapHelper.resizeBitmapForUpload - processedBitmap is null after scaling");
                return null;
            }
            // fixRotation returns the same instance when no rotation applies. Only when a new
            // bitmap comes back is the unrotated one recycled and replaced, so the finally block
            // recycles a single live bitmap.
            Bitmap rotatedBitmap = fixRotation(srcFile, processedBitmap);
            if (rotatedBitmap == null) {
                L.e("App-Versy", "BitmapHelper.resizeBitmapForUpload - processedBitmap bitmap is null after fixing rotation");
                return null;
            }
            if (rotatedBitmap != processedBitmap) {
                processedBitmap.recycle();
                processedBitmap = rotatedBitmap;
            }

            processedBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
            L.d("App-Versy", "BitmapHelper.resizeBitmapForUpload - destFile: " + destFile + ", length: " + destFile.length());
        } catch (Exception e) {
            L.e("App-Versy", "BitmapHelper.resizeBitmapForUpload - an error occurred creating/copying processedBitmap bitmap", e);
            return null;
        } finally {
            // Recycling here covers both the success and failure paths. On success the pixels
            // already live in the written file, so the bitmap is no longer needed.
            if (processedBitmap != null) {
                processedBitmap.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioe) { /* ignore */}
            }
        }
        return destFile;
    }

    /**
     * Only the three pure rotation orientations change the bitmap, so normal, undefined or
     * mirrored tags return the input untouched. Reading EXIF from the path can throw IOException,
     * which resizeBitmapForUpload turns into a null result.
     */
    private static Bitmap fixRotation(File srcFile, Bitmap bitmap) throws IOException {
        ExifInterface exif = new ExifInterface(srcFile.getAbsolutePath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateImage(bitmap, 90f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateImage(bitmap, 180f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateImage(bitmap, 270f);
                break;
        }
        return bitmap;
    }

    private static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Returns a bitmap of roughly MAX_RESOLUTION_FOR_UPLOAD pixels when the source is larger, or
     * the full-size decode otherwise.
     */
    private static Bitmap createScaledBitmapFromStream(File srcFile) throws Exception {
        BufferedInputStream bitmapInputStream = null;
        try {

            // determine original image dimensions
            Pair<Integer, Integer> dimensions = getImageDimensions(srcFile);
            int origWidth = dimensions.first;
            int origHeight = dimensions.second;

            // determine the proper scale size based on MAX_RESOLUTION_FOR_UPLOAD
            int scale = 1;
            // Each step halves the pixel count until it fits. With a limit of 1,000,000, a
            // 4000x3000 image (12,000,000 pixels) shifts to 6,000,000, 3,000,000, 1,500,000 and
            // then 750,000, ending with scale 4.
            while (((origWidth * origHeight) >> scale) > MAX_RESOLUTION_FOR_UPLOAD) {
                scale++;
            }

            Log.d("App-Versy",
                    "BitmapHelper.createScaledBitmapFromStream - scale: " + scale + ", origWidth: " + origWidth + ", origHeight: " + origHeight);

            // re-open stream after decoding the inputstream to get the image dimensions
            bitmapInputStream = new BufferedInputStream(new FileInputStream(srcFile));

            // A scale of 1 means the image already fits and is decoded as is. Otherwise the count
            // drops by one and becomes inSampleSize, so the example's scale 4 gives a sample size
            // of 3. The exact resize further down then sets the final size, whatever the decoder
            // produced from that sample size.
            if (scale > 1) {
                // need to account for exponential scale inside bitmap creation
                scale = scale - 1;

                // recreate the options object and set the scale
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;

                // decode and scale the bitmap
                Bitmap scaledBitmap = BitmapFactory.decodeStream(bitmapInputStream, null, o2);

                // check the rounding errors
                int sw = scaledBitmap.getWidth();
                int sh = scaledBitmap.getHeight();
                Log.d("App-Versy", "BitmapHelper.createScaledBitmapFromStream - scaled to new dimensions, width: " + sw + ", height: " + sh);
                // determine how much to scale down the image if necessary
                double finalScale = (double) sw / (double) sh;
                // finalScale is the width-to-height ratio. Setting height y = sqrt(limit / ratio)
                // and width x = y * ratio makes x * y close to the limit while keeping the aspect.
                // For a 4:3 bitmap and a 1,000,000 limit, y is about 866 and x about 1154, and
                // both are truncated by the int casts below.
                double y = Math.sqrt(MAX_RESOLUTION_FOR_UPLOAD / (finalScale));
                double x = y / sh * sw;

                Bitmap processedBitmap = null;
                try {
                    // On OutOfMemoryError the sampled bitmap is freed before the error is rethrown
                    // as an Exception. resizeBitmapForUpload catches that Exception and turns it
                    // into null.
                    processedBitmap = Bitmap.createScaledBitmap(scaledBitmap, (int) x, (int) y, true);
                } catch (OutOfMemoryError e) {
                    scaledBitmap.recycle();
                    throw new Exception("Caught out of memory error scaling bitmap: " + e.getMessage());
                }
                // The intermediate sampled bitmap is released once the resized copy exists.
                scaledBitmap.recycle();

                Log.d("App-Versy",
                        "BitmapHelper.createScaledBitmapFromStream - bitmap size, width: " + processedBitmap.getWidth() + ", height: "
                                + processedBitmap.getHeight() + ", byte count: " + processedBitmap.getByteCount());
                return processedBitmap;
            } else {

                Bitmap decodedBitmap = BitmapFactory.decodeStream(bitmapInputStream);

                Log.d("App-Versy",
                        "BitmapHelper.createScaledBitmapFromStream - bitmap size, width: " + decodedBitmap.getWidth() + ", height: "
                                + decodedBitmap.getHeight() + ", byte count: " + decodedBitmap.getByteCount());
                return decodedBitmap;
            }
        } finally {
            // Closes the second stream, the one opened after measuring, since getImageDimensions
            // closes its own.
            if (bitmapInputStream != null) {
                bitmapInputStream.close();
            }
        }
    }

    /**
     * A Glide transformation that rotates by the angle matching an EXIF orientation constant given
     * at construction.
     */
    public static class RotateTransformation extends BitmapTransformation {
        private int orientation = 0;

        public RotateTransformation(Context context, int orientation) {
            super(context);
            this.orientation = orientation;
        }

        /**
         * Orientations other than the three rotation constants leave the angle at 0, so no
         * rotation is applied. outWidth, outHeight and the pool are not used.
         */
        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            float rotateRotationAngle = 0f;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateRotationAngle = 90f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateRotationAngle = 180f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateRotationAngle = 270f;
                    break;
            }
            // create new matrix object
            Matrix matrix = new Matrix();
            // setup rotation degree
            matrix.postRotate(rotateRotationAngle);
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        /**
         * The id includes the orientation, so Glide caches results for different orientations
         * separately.
         */
        @Override public String getId() {
            return "rotate" + orientation;
        }
    }

    public interface AsyncBitmapResizeListener {
        public void onResizedBitmap(File resizedMediaFile);
    }

    /**
     * Expects exactly two execute arguments, in order: the source File, then the destination file
     * name String. Other types fail with a ClassCastException in the background.
     */
    public static class AsyncBitmapResizeTask extends AsyncTask<Object, Void, File> {

        private AsyncBitmapResizeListener listener;

        public AsyncBitmapResizeTask(AsyncBitmapResizeListener listener) {
            this.listener = listener;
        }

        @Override
        protected File doInBackground(Object... params) {
            File srcFile = (File)params[0];
            String destFileName = (String)params[1];

            return BitmapHelper.resizeBitmapForUpload(srcFile, destFileName);
        }

        @Override
        protected void onPostExecute(final File destFile) {
            // onPostExecute already runs on the main thread, and posting to the main looper defers
            // the listener to a later message. The listener receives null when resizing failed.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    listener.onResizedBitmap(destFile);
                }
            });
        }
    }
}

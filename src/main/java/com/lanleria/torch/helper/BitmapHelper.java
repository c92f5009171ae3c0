/*
 * Decodes image files into bitmaps that are limited by size and by available memory, renders
 * cropped or masked user photos and saves them as JPEG album files, loads photos into ImageViews
 * on a background task, and frees bitmaps held by view backgrounds. For decoding,
 * getSampledBitmapFactoryOptions reads the image bounds from one stream and narrows the target
 * through getMaxDimensions and then getMaximumSizeForAvailableMemory to pick a sample size, and
 * the caller decodes a second stream of the same data with those options. cropAndSave draws the
 * source through a Matrix into new bitmaps, and saveScaledBitmapToGallery applies the same two
 * limits again before compressing. The static fields are set from TorchApplication.instance when
 * the enum loads, so that instance must exist before any member is used.
 */
package com.lanleria.torch.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.ui.util.cropping.CroppedImageViewDelegate;
import com.lanleria.torch.util.ApplicationUtils;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public enum BitmapHelper {
    INSTANCE;

    /**
     * System services and the default display are fetched once, when the class loads, and are
     * shared by every call after that.
     */
    private static final WindowManager windowManager = (WindowManager) TorchApplication.instance.getSystemService(Activity.WINDOW_SERVICE);
    private static final Display display = windowManager.getDefaultDisplay();
    private static final ActivityManager activityManager = (ActivityManager) TorchApplication.instance.getSystemService(Activity.ACTIVITY_SERVICE);
    /**
     * A pixel-count limit read from an integer resource and exposed for callers.
     */
    public static final int maxResolutionForUpload = TorchApplication.instance.getResources().getInteger(R.integer.max_message_picture_resolution);

    /**
     * The JPEG quality passed to Bitmap.compress in saveScaledBitmapToGallery, which accepts
     * values from 0 to 100.
     */
    private final int jpegQuality = TorchApplication.instance.getResources().getInteger(R.integer.jpeg_quality);
    private final FileHelper fileHelper = FileHelper.INSTANCE;

    /**
     * Returns the screen width as first and the height as second, in pixels. API 13 and later use
     * Display.getSize, and older releases use the deprecated getWidth and getHeight.
     */
    public static Pair<Integer, Integer> getScreenDimensions() {
        int displayX;
        int displayY;
        if (Build.VERSION.SDK_INT >= 13) {
            Point displaySize = new Point();
            display.getSize(displaySize);
            displayX = displaySize.x;
            displayY = displaySize.y;
        } else {
            displayX = display.getWidth();
            displayY = display.getHeight();
        }

        return new Pair<Integer, Integer>(displayX, displayY);
    }

    /**
     * Total pixel count of the screen, for example 1080 by 1920 gives 2,073,600. Saving and
     * background loading use it as the resolution cap.
     */
    public static int getScreenResolution() {
        Pair<Integer, Integer> displaySize = getScreenDimensions();
        return displaySize.first * displaySize.second;
    }

    /**
     * MemoryInfo.availMem is given in bytes. Multiplying by 8 gives bits, so the value can be
     * compared with the bit sizes computed in getMaximumSizeForAvailableMemory.
     */
    private long getAvailableMemoryInBits() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.availMem * 8L;
    }

    /**
     * Shrinks a (width, height) pair, keeping its aspect ratio, so that 24-bit pixel data fits in
     * half of the reported available memory. The pair is returned unchanged when it already fits.
     */
    private Pair<Integer, Integer> getMaximumSizeForAvailableMemory(Pair<Integer, Integer> desiredSize) {
        int bitsPerColor = 8;
        int bytesPerPixel = 3;
        // Three bytes per pixel at 8 bits each gives 24 bits per pixel, so 1000 by 500 needs
        // 12,000,000 bits.
        long desiredSizeInBits = desiredSize.first * desiredSize.second * (bitsPerColor * bytesPerPixel);
        // Only half of the available memory is budgeted for one image.
        long availableMemoryInBits = (long) (getAvailableMemoryInBits() * 0.5);
        long sizeWereGonnaUse = Math.min(desiredSizeInBits, availableMemoryInBits);
        L.d(this, "Available memory: "
                + availableMemoryInBits + "b ("
                + (double) availableMemoryInBits / (1024 * 1024 * 8) + "MB); Desired size: "
                + desiredSizeInBits + "b ("
                + desiredSizeInBits / (1024 * 1024 * 8D) + "MB, "
                + Math.round((double) desiredSizeInBits / availableMemoryInBits * 100) + "pc)");
        if (sizeWereGonnaUse == desiredSizeInBits) {
            L.d(this, "Enough available memory");
        } else {
            L.d(this, "Not enough available memory for image of size " + desiredSize.first + "x" + desiredSize.second);
            // A zero height would make the aspect ratio a division by zero, so the result becomes
            // 0 by 0 instead.
            if (desiredSize.second == 0) {
                L.d(this, "Resizing to 0x0");
                desiredSize = new Pair<Integer, Integer>(0, 0);
            } else {
                double ratio = (double) desiredSize.first / desiredSize.second;
                // Since desiredSizeInBits is 24 times the pixel count, this reduces to sqrt(budget
                // / 24 / ratio). For example, 1000 by 500 with a budget of 6,000,000 bits gives
                // ratio 2 and sqrt(125,000), so the new height is 353 and the new width is 706.
                int newHeight = (int) Math.floor(Math.sqrt(sizeWereGonnaUse * (desiredSize.first * desiredSize.second) / (desiredSizeInBits * ratio)));
                int newWidth = (int) Math.floor(newHeight * ratio);
                L.d(this, "Resizing to " + newWidth + "x" + newHeight);
                desiredSize = new Pair<Integer, Integer>(newWidth, newHeight);
            }
        }
        return desiredSize;
    }

    /**
     * Byte size of the pixel data. API 12 and later use getByteCount, and older releases multiply
     * the row stride by the height.
     */
    @TargetApi(12)
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * Draws imageBitmap through matrix into a new bitmap of imageWidth by imageHeight, or a
     * smaller size if memory is short. When maskInverted is true it cuts out the rectangle derived
     * from the mask first. The result is saved as a JPEG album file named outputFileName. Failures
     * are logged, not thrown. Only the intermediate bitmaps are recycled, never imageBitmap.
     */
    public void cropAndSave(Matrix matrix,
                            boolean maskInverted,
                            Bitmap imageBitmap,
                            int maskResId,
                            int imagePadding,
                            String outputFileName,
                            int imageWidth,
                            int imageHeight) {
        Bitmap scaledBitmapDrawable = null;
        Bitmap bitmapToCrop = null;
        Bitmap bitmapToMask = null;
        try {
            Paint filterPaint = new Paint();
            filterPaint.setFilterBitmap(true);

            Pair<Integer, Integer> resizedDimensions = getMaximumSizeForAvailableMemory(new Pair<Integer, Integer>(imageWidth, imageHeight));
            if (imageWidth != resizedDimensions.first || imageHeight != resizedDimensions.second) {
                // The factor comes from the width alone and is applied to both axes and both
                // offsets. For example, 2000 reduced to 1000 gives 0.5, which halves both the
                // scale and the shift. A zero resized width leaves the factor at 1.
                double scaleX = resizedDimensions.first == 0 ? 1 : (double) resizedDimensions.first / imageWidth;
                if (scaleX != 1) {
                    float[] values = new float[9];
                    matrix.getValues(values);
                    float oldScaleX = values[Matrix.MSCALE_X];
                    float oldScaleY = values[Matrix.MSCALE_Y];
                    float oldTransX = values[Matrix.MTRANS_X];
                    float oldTransY = values[Matrix.MTRANS_Y];

                    // Only the scale and translation entries are multiplied, and the caller's
                    // Matrix object is changed in place.
                    values[Matrix.MSCALE_X] = (float) (oldScaleX * scaleX);
                    values[Matrix.MSCALE_Y] = (float) (oldScaleY * scaleX);
                    values[Matrix.MTRANS_X] = (float) (oldTransX * scaleX);
                    values[Matrix.MTRANS_Y] = (float) (oldTransY * scaleX);

                    matrix.setValues(values);
                }
            }
            if (maskInverted) {
                // Find out the size of the mask bitmap and initialize bitmap to mask at that size
                Drawable bitmapDrawable = TorchApplication.instance.getResources().getDrawable(maskResId);
                // Only a BitmapDrawable supplies the mask bitmap needed for the rectangle. Any
                // other result stops the method before saving, and the finally block still runs.
                if (bitmapDrawable == null || !(bitmapDrawable instanceof BitmapDrawable)) {
                    L.e(this, "Could not save bitmap drawable, mask not found");
                    return;
                }
                Bitmap maskToReverse = ((BitmapDrawable) bitmapDrawable).getBitmap();

                // The rectangle is derived from the mask, the padding and the output size, and
                // marks the part of the rendered image to keep.
                Rect reverseMaskDimensions = CroppedImageViewDelegate.getReverseMaskRect(maskToReverse, imagePadding, resizedDimensions.first, resizedDimensions.second);
                // This rectangle has the same size as the source rectangle but sits at the origin,
                // so the later copy is one to one with no scaling.
                Rect toBitmapDimensions = new Rect(0, 0, reverseMaskDimensions.right - reverseMaskDimensions.left, reverseMaskDimensions.bottom - reverseMaskDimensions.top);

                // The transformed image is first drawn onto a canvas at full output size. Only the
                // rectangle is then copied out of it.
                bitmapToMask = Bitmap.createBitmap(resizedDimensions.first, resizedDimensions.second, Bitmap.Config.ARGB_8888);

                Canvas toBitmapCanvas = new Canvas(bitmapToMask);
                toBitmapCanvas.drawBitmap(imageBitmap, matrix, filterPaint);

                scaledBitmapDrawable = Bitmap.createBitmap(toBitmapDimensions.right, toBitmapDimensions.bottom, Bitmap.Config.ARGB_8888);
                Canvas scaledToMaskCanvas = new Canvas(scaledBitmapDrawable);
                scaledToMaskCanvas.drawBitmap(bitmapToMask, reverseMaskDimensions, toBitmapDimensions, filterPaint);

                // The saved file is limited to the screen's pixel count.
                saveScaledBitmapToGallery(scaledBitmapDrawable, outputFileName, getScreenResolution());
            } else {
                // Capture the image at the resized dimensions
                bitmapToCrop = Bitmap.createBitmap(resizedDimensions.first, resizedDimensions.second, Bitmap.Config.ARGB_8888);
                Canvas srcCanvas = new Canvas(bitmapToCrop);
                // Draw into canvas in given coordinates
                srcCanvas.drawBitmap(imageBitmap, matrix, null);
                saveScaledBitmapToGallery(bitmapToCrop, outputFileName, getScreenResolution());
            }
        } catch (Exception e) {
            // Every exception, including the FileNotFoundException from saving, ends here, so the
            // caller gets no failure signal.
            L.e(this, e, "Could not crop user photo");
        } finally {
            // Each branch creates only some of the three intermediates, so each one is
            // null-checked before it is recycled.
            if (scaledBitmapDrawable != null) {
                scaledBitmapDrawable.recycle();
            }
            if (bitmapToCrop != null) {
                bitmapToCrop.recycle();
            }
            if (bitmapToMask != null) {
                bitmapToMask.recycle();
            }
        }
    }

    /**
     * Decodes the file at sourcePath with a sample size chosen from minWidth and minHeight, used
     * as the required box, from maxResolution and from available memory. The file is opened twice
     * because reading the bounds consumes the first stream.
     */
    public Bitmap loadResizedBitmapFromFile(String sourcePath,  int minWidth, int minHeight, int maxResolution) {
        Bitmap scaledBitmap = null;
        InputStream scaledDownInputStream = null;
        InputStream scaledDownInputStream2 = null;
        try {
            scaledDownInputStream = new BufferedInputStream(new FileInputStream(sourcePath));
            // The first stream is consumed by reading the bounds, the second one is decoded
            scaledDownInputStream2 = new BufferedInputStream(new FileInputStream(sourcePath));

            BitmapFactory.Options loadBitmapOptions = getSampledBitmapFactoryOptions(scaledDownInputStream, minWidth, minHeight, maxResolution);
            scaledBitmap = BitmapFactory.decodeStream(scaledDownInputStream2, null, loadBitmapOptions);
        } catch (IOException e) {

        } finally {
            if (scaledDownInputStream != null) {
                try {
                    scaledDownInputStream.close();
                } catch (IOException e) {
                }
            }
            if (scaledDownInputStream2 != null) {
                try {
                    scaledDownInputStream2.close();
                } catch (IOException e) {
                }
            }
        }
        // The result is null when the file could not be opened or the decoder returned nothing.
        return scaledBitmap;
    }

    /**
     * Both callbacks run from onPostExecute on the UI thread. onPhotoSet receives the size after
     * rotation.
     */
    public interface SetPhotoListener {
        void onPhotoSet(int width, int height);

        void onPhotoUnavailable(String filename, ProfileImageError error);
    }

    /**
     * PHOTO_UNAVAILABLE means the file did not resolve or did not exist. PHOTO_RESIZE_ERROR means
     * decoding returned null.
     */
    public enum ProfileImageError {PHOTO_UNAVAILABLE, PHOTO_RESIZE_ERROR}

    /**
     * An overload with no view to fade, no fade animation and no rotation.
     */
    public void setPhotoAsync(final SetPhotoListener listener, final ImageView imageView, final int maxWidth, final int maxHeight, final String filename, boolean isTemp) {
        setPhotoAsync(listener, imageView, maxWidth, maxHeight, null, filename, isTemp, 0, 0);
    }

    /**
     * Loads the named file from the temp or album location off the main thread, rotates it by
     * rotation degrees and shows it in imageView. It can also hide and then fade in a second view.
     * The view's tag is used to drop results that no longer match the view.
     */
    public void setPhotoAsync(final SetPhotoListener listener, final ImageView imageView, final int maxWidth, final int maxHeight, final View ratingsViewToFade, final String filename, final boolean isTemp, final int fadeInUserPhoto, final int rotation) {
        if (ratingsViewToFade != null) {
            ratingsViewToFade.setVisibility(View.INVISIBLE);
        }

        final String expectedTag;
        if (filename != null) {
            expectedTag = filename;
            // The tag is set before the task starts. If a later call retags the same view,
            // onPostExecute sees a different tag and skips the older result.
            imageView.setTag(expectedTag);
        } else {
            // Without a filename, no tag is set and the result is always applied.
            expectedTag = null;
        }

        final AsyncTask<String, Void, Bitmap> backgroundSetPhoto = new AsyncTask<String, Void, Bitmap>() {
            // Set in doInBackground and read in onPostExecute. It stays null when a bitmap was
            // produced.
            private ProfileImageError error;

            @Override
            protected Bitmap doInBackground(String... sourceFilename) {
                Bitmap newUserPhoto = null;
                File photoFile;

                if (isTemp) {
                    photoFile = FileHelper.INSTANCE.getTempFile(sourceFilename[0], false);
                } else {
                    photoFile = FileHelper.INSTANCE.getAlbumFile(sourceFilename[0], false);
                }

                if (photoFile != null && photoFile.exists()) {
                    if (photoFile.exists()) {
                        // maxWidth and maxHeight serve as the required box, and the screen's pixel
                        // count caps the resolution.
                        Bitmap scaledDownBitmap = loadResizedBitmapFromFile(photoFile.getAbsolutePath(), maxWidth, maxHeight, getScreenResolution());
                        if (scaledDownBitmap == null) {
                            newUserPhoto = null;
                            error = ProfileImageError.PHOTO_RESIZE_ERROR;
                        } else {
                            Matrix matrix = new Matrix();
                            // The rotation is about the bitmap's centre. createBitmap with this
                            // matrix makes a new bitmap that covers the rotated bounds, so 90
                            // degrees swaps the width and the height.
                            matrix.postRotate(rotation, scaledDownBitmap.getWidth() / 2, scaledDownBitmap.getHeight() / 2);
                            newUserPhoto = Bitmap.createBitmap(scaledDownBitmap, 0, 0, scaledDownBitmap.getWidth(), scaledDownBitmap.getHeight(), matrix, true);
                        }
                    }
                } else {
                    error = ProfileImageError.PHOTO_UNAVAILABLE;
                }
                return newUserPhoto;
            }

            @Override
            protected void onPostExecute(Bitmap newUserPhoto) {
                // The bitmap is applied only if the view still carries this call's tag, or if no
                // tag was used.
                if (expectedTag == null || expectedTag.equals(imageView.getTag())) {
                    imageView.setImageBitmap(newUserPhoto);
                }

                // The view hidden at the start is shown again even when loading failed.
                if (ratingsViewToFade != null) {
                    ratingsViewToFade.setVisibility(View.VISIBLE);
                }

                // fadeInUserPhoto is the fade duration in milliseconds, and zero or less means no
                // fade. The ratings view is faded if one was given, otherwise the image view.
                if (fadeInUserPhoto > 0) {
                    View targetView = ratingsViewToFade == null ? imageView : ratingsViewToFade;
                    ObjectAnimator anim = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(fadeInUserPhoto);
                    anim.start();
                }

                if (listener != null) {
                    // A null bitmap is reported with the error recorded in doInBackground.
                    if (newUserPhoto == null) {
                        listener.onPhotoUnavailable(filename, error);
                    } else {
                        listener.onPhotoSet(newUserPhoto.getWidth(), newUserPhoto.getHeight());
                    }
                }
            }
        };

        // The filename is the only task parameter and arrives as sourceFilename[0].
        backgroundSetPhoto.execute(filename);
    }

    /**
     * Reduces the dimensions to at most maxResolution pixels, keeping the ratio. For example, 4000
     * by 3000 with a cap of 2,073,600 gives a ratio of 1.333, a height of sqrt(1,555,200)
     * truncated to 1247, and a width of 1662. The input is returned unchanged when it is within
     * the cap.
     */
    public Pair<Integer, Integer> getMaxDimensions(int imageWidth, int imageHeight, int maxResolution) {
        int currentResolution = imageWidth * imageHeight;
        // A zero height uses a ratio of 1 to avoid dividing by zero.
        double imageRatio = imageHeight == 0 ? 1 : (double) imageWidth / imageHeight;

        Pair<Integer, Integer> maxDimensions = null;
        if ((double) currentResolution / maxResolution > 1) {
            int newHeight = (int) Math.sqrt(maxResolution / imageRatio);
            int newWidth = (int) (newHeight * imageRatio);
            maxDimensions = new Pair<Integer, Integer>(newWidth, newHeight);
        } else {
            maxDimensions = new Pair<Integer, Integer>(imageWidth, imageHeight);
        }
        return maxDimensions;
    }

    /**
     * Works like loadResizedBitmapFromFile, but the caller supplies both streams over the same
     * data and must close them. The screen's pixel count is passed as both the required width and
     * the required height.
     */
    public Bitmap createScaledBitmapFromStream(BufferedInputStream scaledBitmapStream, BufferedInputStream scaledBitmapStream2, int maxResolution) {
        Bitmap scaledBitmap;
        int maxProfilePhotoResolution = getScreenResolution();
        BitmapFactory.Options loadBitmapOptions = getSampledBitmapFactoryOptions(scaledBitmapStream, maxProfilePhotoResolution, maxProfilePhotoResolution, maxResolution);
        loadBitmapOptions.inPurgeable = true;
        scaledBitmap = BitmapFactory.decodeStream(scaledBitmapStream2, null, loadBitmapOptions);
        return scaledBitmap;
    }

    /**
     * Caps originalBitmap at maxResolution and then at available memory, scales it and writes it
     * as a JPEG to the album file for filePath. It throws only when that file cannot be resolved.
     * Other failures are logged and delete the output file. originalBitmap is not recycled here.
     */
    private void saveScaledBitmapToGallery(Bitmap originalBitmap, String filePath, int maxResolution) throws FileNotFoundException {
        FileOutputStream outStream = null;
        Bitmap scaledBitmap = null;
        File outputFile = fileHelper.getAlbumFile(filePath, true);
        if (outputFile == null) {
            throw new FileNotFoundException(filePath);
        }
        try {
            outStream = new FileOutputStream(outputFile);
            Pair<Integer, Integer> maxDimensions = getMaxDimensions(originalBitmap.getWidth(), originalBitmap.getHeight(), maxResolution);
            maxDimensions = getMaximumSizeForAvailableMemory(maxDimensions);
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, maxDimensions.first, maxDimensions.second, true);
            // A false result from compress is only logged, and the file is kept.
            boolean success = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outStream);
            if (!success) {
                L.d(this, "Could not save user photo");
            }
        } catch (Exception e) {
            L.e(this, e, "Could not save user photo");
            outputFile.delete();
        } finally {
            if (outStream != null) {
                try {
                    // The stream is flushed and closed whether or not writing succeeded. Errors
                    // while closing are ignored.
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                }
            }

            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
        }
    }

    /**
     * With inJustDecodeBounds set, only the image header is read and no pixels are allocated. The
     * outWidth and outHeight fields hold the size, or -1 if decoding fails.
     */
    private Pair<Integer, Integer> getBitmapDimensions(InputStream bitmapStream) {
        BitmapFactory.Options ret = new BitmapFactory.Options();
        ret.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bitmapStream, null, ret);
        return new Pair<Integer, Integer>(ret.outWidth, ret.outHeight);
    }

    /**
     * Builds decode options. It reads the source bounds from optionStream, which consumes that
     * stream, and fits the required box to the source's aspect ratio. It then caps the box at
     * maxResolution and at available memory and turns the remaining area ratio into an even
     * inSampleSize.
     */
    public BitmapFactory.Options getSampledBitmapFactoryOptions(InputStream optionStream, int requiredMaxWidth, int requiredMaxHeight, int maxResolution) {
        Pair<Integer, Integer> bitmapDimensions = getBitmapDimensions(optionStream);
        L.d(this, "Trying to load bitmap of dimensions: " + bitmapDimensions.first + "x" + bitmapDimensions.second);

        double requiredRatio = (double) requiredMaxWidth / requiredMaxHeight;
        double bitmapRatio = (double) bitmapDimensions.first / bitmapDimensions.second;
        // One side of the required box is recomputed from the other to match the source ratio. For
        // example, a 1000 by 1000 box with a 4000 by 2000 source becomes 2000 by 1000.
        if (requiredRatio != bitmapRatio) {
            if (bitmapDimensions.first > bitmapDimensions.second) {
                requiredMaxWidth = (int) Math.round(requiredMaxHeight * bitmapRatio);
            } else {
                requiredMaxHeight = (int) Math.round(requiredMaxWidth / bitmapRatio);
            }
        }

        Pair<Integer, Integer> maxDimensions = null;
        // The required box is used only when both sides are positive and each is below the source
        // dimension it is compared with here. Otherwise the source's own dimensions are capped.
        if (requiredMaxHeight > 0 && requiredMaxWidth > 0 && requiredMaxHeight < bitmapDimensions.first && requiredMaxWidth < bitmapDimensions.second) {
            maxDimensions = getMaxDimensions(requiredMaxWidth, requiredMaxHeight, maxResolution);
        } else {
            maxDimensions = getMaxDimensions(bitmapDimensions.first, bitmapDimensions.second, maxResolution);
        }

        double imageRatio = bitmapDimensions.second == 0 ? 1 : (double) bitmapDimensions.first / bitmapDimensions.second;
        double maxRatio = maxDimensions.second == 0 ? 1 : (double) maxDimensions.first / maxDimensions.second;
        // When the capped size and the source differ in orientation, one wider than tall and the
        // other taller than wide, the required box with its width and height swapped replaces the
        // capped size.
        if ((imageRatio < 1 && maxRatio > 1) || (imageRatio > 1 && maxRatio < 1)) {
            maxDimensions = new Pair<Integer, Integer>(requiredMaxHeight, requiredMaxWidth);
        }

        L.d(this, "Resizing to max dimensions: " + maxDimensions.first + "x" + maxDimensions.second);
        maxDimensions = getMaximumSizeForAvailableMemory(maxDimensions);
        L.d(this, "After memory check, loading bitmap of dimensions: " + maxDimensions.first + "x" + maxDimensions.second);

        // The linear scale is the square root of the area ratio. For example, 4000 by 3000 against
        // 1662 by 1247 is 12,000,000 / 2,072,514, about 5.79, so the scale is about 2.41, it
        // rounds to 2, and the sample size is 2.
        double actualArea = (double) bitmapDimensions.first * bitmapDimensions.second;
        double maximumArea = maxDimensions.first * maxDimensions.second;
        double scale = Math.sqrt(actualArea / maximumArea);

        BitmapFactory.Options result = new BitmapFactory.Options();
        // A scale of 1 or less leaves the default options, so the image decodes at full size.
        if (scale > 1) {
            int sampleSize = (int) Math.round(scale);
            // Round odd sample sizes up to the next even number
            result.inSampleSize = sampleSize + (sampleSize % 2);
            L.d(this, "Sample size: " + result.inSampleSize);
            result.inScaled = true;
        }
        result.inJustDecodeBounds = false; // this will load the photo properly, after we just determined the size with inJustDecodeBounds = true

        result.inPurgeable = true;
        result.inInputShareable = true;
        return result;
    }

    /**
     * Recycles the bitmap of a BitmapDrawable background, removes the background and calls
     * ApplicationUtils.gc. A null view does nothing.
     */
    public static void recycleBitmaps(View view) {
        if (view != null) {
            if (view.getBackground() != null && view.getBackground() instanceof BitmapDrawable) {
                BitmapDrawable bg = (BitmapDrawable) view.getBackground();
                Bitmap bitmap = bg.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            // setBackground exists from Jelly Bean onward, and older releases use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(null);
            } else {
                view.setBackgroundDrawable(null);
            }

            ApplicationUtils.gc();
        }
    }
}

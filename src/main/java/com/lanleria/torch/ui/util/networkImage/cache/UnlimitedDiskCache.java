/*
 * Implements Volley's image cache contract on top of Universal Image Loader's unbounded file
 * cache, storing bitmaps in a torch_image_cache folder and decoding them back on read. Nothing in
 * this class removes files.
 */
package com.lanleria.torch.ui.util.networkImage.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.util.L;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;

import java.io.File;
import java.io.IOException;

public class UnlimitedDiskCache implements ImageLoader.ImageCache {

    /**
     * Resolved while fields initialize, so TorchApplication.instance must exist before any cache
     * is created.
     */
    private final File diskCacheDir = getDiskCacheDir(TorchApplication.instance, "torch_image_cache");
    private final UnlimitedDiscCache diskCache = new UnlimitedDiscCache(diskCacheDir);
    
    private static File getDiskCacheDir(Context context, String uniqueName) {
        // Use the external cache dir if there is one, otherwise use the internal cache dir
        final File externalCacheDir = context.getExternalCacheDir();
        // Falls back to internal storage when getExternalCacheDir reports null, as it does when
        // external storage is unavailable.
        final String cachePath = externalCacheDir == null ? context.getCacheDir().getPath() : externalCacheDir.getPath();
        return new File(cachePath + File.separator + uniqueName);
    }
    
    @Override
    public Bitmap getBitmap(String url) {
        // If the item could not be found from memory cache then try from disk cache
        File diskCacheFile = diskCache.get(url);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, so a miss comes
        // back as null.
        return diskCacheFile != null ? BitmapFactory.decodeFile(diskCacheFile.getAbsolutePath()) : null; 
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // Write errors are only logged, and the caller gets no signal that the image was
                // not saved.
                diskCache.save(url, bitmap);
            } catch (IOException e) {
                L.e(this, e, "Issue when trying to save image for "+url);
            }
        }
    }

}

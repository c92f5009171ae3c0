/*
 * Puts an in-memory LRU layer in front of the hashed disk cache. Reads try memory first, then
 * disk, and copy disk hits into memory; writes go to both layers. Memory entries use the same MD5
 * key the disk layer uses.
 */
package com.lanleria.torch.ui.util.networkImage.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.util.L;

public class MemoryAndDiskLruCache extends Md5DiskLruImageCache {

    /**
     * Holds at most cacheSize as summed by sizeOf, evicting the least recently used bitmap when a
     * put would exceed it.
     */
    private final LruCache<String, Bitmap> memoryCache;
    
    public MemoryAndDiskLruCache(int cacheSize) {
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            /**
             * Measure item size in bytes rather than units which is more practical
             * for a bitmap cache
             */
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must report the same unit as the cacheSize limit, which the helper computes in
                // bytes, or the cap no longer matches a quarter of the memory class.
                return BitmapHelper.getBitmapSize(bitmap);
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        String key = getKey(url);
        L.v(this, "GET "+key+" "+url);
        Bitmap bitmap;
        if (key != null) {
            if (memoryCache.get(key) != null) {
                bitmap = memoryCache.get(key);
            } else {
                // The disk cache hashes the url itself
                bitmap = super.getBitmap(url);
                if (bitmap != null) {
                    // Promoting a disk hit means the next read for this URL skips decoding the
                    // file.
                    memoryCache.put(key, bitmap);
                }
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        String key = getKey(url);
        L.v(this, "PUT "+key+" "+url);
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
        // Runs even when the key is null: the parent hashes again and skips an unsupported URL,
        // and the disk layer ignores a null bitmap.
        super.putBitmap(url, bitmap);
    }
    
}

/*
 * Extends Volley's ImageLoader and keeps its own typed reference to the cache, so callers can read
 * an already cached bitmap synchronously without queuing a request.
 */
package com.lanleria.torch.ui.util.networkImage.loader;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lanleria.torch.ui.util.networkImage.cache.MemoryAndDiskLruCache;

/**
 * Extension of Volley ImageLoader to allow cache access
 */
public class CacheAwareImageLoader extends ImageLoader {
    
    private final MemoryAndDiskLruCache imageCache;
    
    public CacheAwareImageLoader(RequestQueue queue, MemoryAndDiskLruCache imageCache) {
        super(queue, imageCache);
        this.imageCache = imageCache;
    }
    
    /**
     * Checks memory, then disk, and keeps a disk hit in memory; it returns null for a miss or an
     * unsupported URL.
     */
    public Bitmap getCachedBitmap(String url) {
        return imageCache.getBitmap(url);
    }
    
}

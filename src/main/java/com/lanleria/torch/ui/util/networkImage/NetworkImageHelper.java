/*
 * Builds the app's single shared image loader, which pairs a Volley request queue with a two-level
 * memory and disk cache whose memory part is capped at a quarter of the device's per-app memory
 * class. Callers reach it through INSTANCE.getImageLoader(), and TorchApplication.instance must
 * already be set when INSTANCE is first touched.
 */
package com.lanleria.torch.ui.util.networkImage;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.ui.util.networkImage.cache.MemoryAndDiskLruCache;
import com.lanleria.torch.ui.util.networkImage.loader.CacheAwareImageLoader;

/**
 * Helper class for the network image library
 */
public enum NetworkImageHelper {
	INSTANCE;

    private final int memoryClass = ((ActivityManager) TorchApplication.instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    /**
     * The memory class is in megabytes, so a class of 64 gives 1024 * 1024 * 64 / 4 = 16,777,216
     * bytes.
     */
    private final int cacheSize = 1024 * 1024 * memoryClass / 4;   // A quarter of the app's memory class

	private final CacheAwareImageLoader imageLoader;

	/**
	 * Field initializers run before this body, so cacheSize is already computed when the cache is
	 * built.
	 */
	private NetworkImageHelper() {
		RequestQueue imageRequestQueue = Volley.newRequestQueue(TorchApplication.instance);
        MemoryAndDiskLruCache imageCache = new MemoryAndDiskLruCache(cacheSize);
        imageLoader = new CacheAwareImageLoader(imageRequestQueue, imageCache);
	}

	public CacheAwareImageLoader getImageLoader() {
		return imageLoader;
	}
}

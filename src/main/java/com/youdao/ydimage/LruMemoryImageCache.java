/*
 * Keeps bitmaps in one process-wide LRU cache keyed by URL, so Volley's ImageLoader can reuse
 * them. The cache is capped at an eighth of the VM's maximum heap. The single instance is built
 * lazily through a holder class. getBitmap treats recycled bitmaps as misses so they are loaded
 * again.
 */
package com.youdao.ydimage;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;

/**
 * Memory image cache backed by an LRU cache.
 */
public class LruMemoryImageCache implements ImageLoader.ImageCache {

    /**
     * Static and shared, so the null check in the constructor stops a second instance from
     * replacing a populated cache.
     */
    public static LruCache<String, Bitmap> mMemoryCache = null;

    /**
     * Get the shared instance of this class.
     * 
     * @return
     */
    public static final LruMemoryImageCache getInstance() {
        return YDImageCacheHolder.INSTANCE;
    }

    /**
     * Constructor of this class is Private an instance is request by calling
     * getInstance
     */
    private LruMemoryImageCache() {

        final int maxMemory = (int) (Runtime.getRuntime().maxMemory());
        // The cap is in bytes to match sizeOf; for example, a 256 MB heap gives a 32 MB cache.
        final int cacheSize = maxMemory / 8;

        if (mMemoryCache == null) {

            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Each entry's weight is its pixel buffer size; 1000 rows of 400 bytes weigh
                    // 400000.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }

            };
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        final Bitmap bitmap = mMemoryCache.get(url);
        // A recycled bitmap is left in the cache but reported as absent, so the loader fetches it
        // again.
        if (bitmap != null && !bitmap.isRecycled()) {
            VolleyLog.d("%s", "Memory cache hit");
            return bitmap;
        }
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    private static class YDImageCacheHolder {
        private static final LruMemoryImageCache INSTANCE = new LruMemoryImageCache();
    }
}

/*
 * Process-wide bitmap cache keyed by URL. Its capacity is an eighth of the VM's maximum heap in
 * bytes, and sizeOf counts each bitmap by getByteCount. With a 256 MB heap, for example, up to 32
 * MB of bitmaps are kept before the least recently used ones are evicted.
 */
package com.game.sdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 头像内存缓存，占用不超过可用内存的八分之一
 */
public class LruCacheUtils {
    private static LruCacheUtils instance;
    private final LruCache<String, Bitmap> cache;

    private LruCacheUtils() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized LruCacheUtils getInstance() {
        if (instance == null) {
            instance = new LruCacheUtils();
        }
        return instance;
    }

    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}

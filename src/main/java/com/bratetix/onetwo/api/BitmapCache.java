package com.bratetix.onetwo.api;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.v4.util.LruCache;

import lib.util.BitmapLoader;

/**
 * Static cache of decoded drawables keyed by resource id. init must run before any other method.
 */
public class BitmapCache {
    private static LruCache<Integer, Bitmap> cache;
    private static BitmapCache instance;
    private static Resources resources;

    public static void init(Resources res) {
        // Resources is replaced on every call, but the cache is created only on the first.
        resources = res;
        if (instance == null) {
            instance = new BitmapCache();
            // No sizeOf override, so the limit counts entries, not bytes: maxMemory / 5 entries.
            int maxMemorySize = (int) Runtime.getRuntime().maxMemory() / 5;
            cache = new LruCache(maxMemorySize);
        }
    }

    public static Bitmap getBitmap(@DrawableRes int resId) {
        Bitmap bm = cache.get(resId);
        // A missing or recycled bitmap is decoded again and replaces the entry.
        if (bm == null || bm.isRecycled()) {
            bm = BitmapLoader.decodeResource(resources, resId);
            cache.put(resId, bm);
        }
        return bm;
    }

    /**
     * Replaces any entry for resId without recycling the old bitmap.
     */
    public static void putBitmap(@DrawableRes int resId, Bitmap bm) {
        cache.put(resId, bm);
    }

    /**
     * Recycles the bitmap, so a view still holding it must not draw it afterward.
     */
    public static void removeBitmap(@DrawableRes int resId) {
        Bitmap bm = cache.get(resId);
        if (bm != null) {
            if (!bm.isRecycled()) {
                bm.recycle();
            }
            cache.remove(resId);
        }
    }
}

package io.ralralio.android;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Holds the scaled weather icon bitmaps by key, so the icon views decode and scale each one once.
 */
public class Cache {
    private static Cache instance;
    private LruCache<String, Bitmap> lru;

    private Cache() {
        // Sized in entries: the icon views keep about a dozen bitmaps.
        lru = new LruCache<String, Bitmap>(32);
    }

    /**
     * Built on first call; after that every caller shares the one 32-entry LruCache.
     */
    public static Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    public LruCache<String, Bitmap> getLru() {
        return lru;
    }
}

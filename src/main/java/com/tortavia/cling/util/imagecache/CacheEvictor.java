package com.tortavia.cling.util.imagecache;

import com.tortavia.cling.util.ImageCacheManager;

/**
 * Called when the image cache drops an entry that is no CacheEntry: the plain bitmaps the
 * manager keeps beside it are let go as well.
 */
public final class CacheEvictor {

    private CacheEvictor() {}

    public static void evict() {
        final ImageCacheManager icm = ImageCacheManager.getInstance();
        if (icm.bitmapLruCache != null) {
            icm.bitmapLruCache.evictAll();
        }
    }
}

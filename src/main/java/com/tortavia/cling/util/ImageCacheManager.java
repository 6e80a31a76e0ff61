/*
 * Holds a process-wide image cache and shared screen state (run figures, current trail and
 * campaign, loaders, update info) behind a lazily created singleton. The entry cache is sized in
 * kilobytes against a quarter of the heap. reset swaps in a fresh instance after emptying the old
 * one's caches. A reference count, guarded by its own lock, lets callers tell whether anything
 * still holds the manager.
 */
package com.tortavia.cling.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.tortavia.cling.map.ClingLocationService;
import com.tortavia.cling.model.community.Campaign;
import com.tortavia.cling.util.imagecache.CacheEntry;
import com.tortavia.cling.util.imagecache.CacheEvictor;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ImageCacheManager {
    private static String TAG = "n";

    public LruCache<String, CacheEntry> imageLruCache;
    public LruCache<String, Bitmap> bitmapLruCache;

    public long paceMin = 0;
    public long paceMax = 0;
    public Bitmap placeholderBitmap = null;
    public Bitmap blurBitmap = null;

    public float trailDistance;
    public float runDistance;
    public float trailCalories;
    public ActivityRecord currentTrail = null;
    public Campaign currentCampaign;
    public boolean loading = false;
    public long runTime;
    public ArrayList<Bitmap> bitmapList = null;

    public ArrayList<UserProfile2> likeUsers;
    public UserProfile2 currentItem = null;

    public ImageLoader bitmapLoader = null;
    public ClingApiRequests networkRequester = null;
    public Set<ImageLoader.ImageRequest> pendingLoaders;

    public String cacheKey = null;
    public String apkFileName = null;
    public String versionDesc = null;

    public ClingLocationService locationService = null;
    public int statusBarTop = 0;
    public int errorCount = 0;
    /**
     * Never goes below zero, because both increment and decrement clamp it. Extra decrements
     * therefore cannot leave a negative debt that later increments would first have to pay back.
     */
    private Integer refCount = 0;
    private final Object refCountLock = new Object();

    /**
     * The JVM initialises this holder, and so builds the instance, on the first getInstance call;
     * resetInstance later replaces it.
     */
    private static class InstanceHolder {
        public static ImageCacheManager instance = new ImageCacheManager();

        /**
         * Empties and drops the old instance's caches before replacing it. Any code that kept a
         * reference to the old instance afterwards sees null caches.
         */
        public static void resetInstance() {
            if (instance != null) {
                if (instance.imageLruCache != null) {
                    instance.imageLruCache.evictAll();
                    instance.imageLruCache = null;
                }
                if (instance.bitmapLruCache != null) {
                    instance.bitmapLruCache.evictAll();
                    instance.bitmapLruCache = null;
                }
            }

            instance = new ImageCacheManager();
        }
    }

    private ImageCacheManager() {
        LogUtil.trace(TAG);

        // maxMemory is in bytes; shifting right by 10 gives kilobytes, and dividing by 4 gives a
        // quarter of the heap. Example: a 256 MB heap gives 262144 KB and a limit of 65536.
        final int cacheMaxSize = (int) (Runtime.getRuntime().maxMemory() >> 10) / 4;
        imageLruCache = new LruCache<String, CacheEntry>(cacheMaxSize) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                int cacheVolume = ClingCommonUtil.getByteSize(value) / 1024;
                // Entries under 1 KB count as 1, so every entry takes some share of the limit.
                return (cacheVolume == 0) ? 1 : cacheVolume;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
                if (CacheEntry.class.isInstance(oldValue)) {
                    LogUtil.info(CacheEntry.TAG, "update LRU entry: old(" + oldValue + "), new(" + newValue + ")");

                    // Only a replacement by a different entry clears the old entry's cached flag.
                    // On eviction or removal, newValue is null, so the flag is left as it is.
                    if (CacheEntry.class.isInstance(newValue) && !newValue.equals(oldValue)) {
                        oldValue.setCached(false);
                    }
                } else {
                    CacheEvictor.evict();
                }
            }
        };

        pendingLoaders = new HashSet();
    }

    public static ImageCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    public void reset() {
        InstanceHolder.resetInstance();
    }

    public void incrementRefCount() {
        synchronized (refCountLock) {
            if (refCount < 0) {
                refCount = 0;
            }
            refCount++;
        }
    }

    public void decrementRefCount() {
        synchronized (refCountLock) {
            refCount--;
            if (refCount < 0) {
                refCount = 0;
            }
        }
    }

    public boolean hasRefs() {
        synchronized (refCountLock) {
            return refCount > 0;
        }
    }
}

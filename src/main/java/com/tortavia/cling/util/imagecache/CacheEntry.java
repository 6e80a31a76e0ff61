package com.tortavia.cling.util.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.tortavia.cling.util.LogUtil;

/**
 * A bitmap drawable of the image cache. It counts the caches that hold it and the views that
 * show it, and recycles its bitmap once neither does.
 */
public class CacheEntry extends android.graphics.drawable.BitmapDrawable {
    public static final String TAG = "CacheEntry";

    public String cacheKey;
    /** Set once the bitmap is recycled; the entry must not be shown any more. */
    public boolean recycled = false;
    private int cacheRefCount = 0;
    private int displayRefCount = 0;
    private boolean hasBeenDisplayed = false;

    public CacheEntry(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** A view starts or stops showing this entry. */
    public void setDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        checkState();
    }

    /** A cache starts or stops holding this entry. */
    public void setCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        checkState();
    }

    /** The image cache keeps this entry, so its bitmap must not be recycled meanwhile. */
    public void setRecycled(boolean isCached) {
        setCached(isCached);
    }

    private synchronized void checkState() {
        if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && hasValidBitmap()) {
            LogUtil.debug(TAG, "No longer being used or cached so recycling. %s", cacheKey);
            getBitmap().recycle();
            recycled = true;
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}

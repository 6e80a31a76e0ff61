package com.tortavia.cling.util.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

/**
 * Where the blurred background comes from: the picture in use, decoded at a quarter of its size,
 * and the index of the picture whose blurred copy is stored.
 */
public final class BlurBitmapSource {

    private BlurBitmapSource() {}

    public static Bitmap load(Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return BitmapFactory.decodeResource(context.getResources(),
                BgImageList.getBackgroundRes(BgImageList.currentIndex), options);
    }

    public static Bitmap getSourceBitmap(Context context) {
        return load(context);
    }

    /** -1 while no blurred copy is stored. */
    public static int getBlurIndex(Context context) {
        return ClingSharedPreferenceUtil.getInstance().getInt(BgImageList.BLUR_INDEX_KEY) - 1;
    }
}

package com.tortavia.cling.util.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The background pictures the user picks from in the settings, the one in use, and its blurred
 * copy, kept as a file so the home screen needn't blur it again.
 */
public final class BgImageList {
    private static final int[] BG_RES_IDS = {
            R.drawable.main_bg_0, R.drawable.main_bg_1, R.drawable.main_bg_2, R.drawable.main_bg_3
    };
    static final int BLUR_RADIUS = 25;
    static final String BLUR_INDEX_KEY = "cling_blur_bg_index";
    static int currentIndex = 0;

    private BgImageList() {}

    public static int[] getBgResIds() {
        return BG_RES_IDS.clone();
    }

    /** An index out of the list gives the first picture. */
    public static int getBackgroundRes(int index) {
        return BG_RES_IDS[index >= 0 && index < BG_RES_IDS.length ? index : 0];
    }

    public static void setCurrentIndex(Context context, int index) {
        currentIndex = index >= 0 && index < BG_RES_IDS.length ? index : 0;
    }

    public static void selectImage(Context context, int index) {
        setCurrentIndex(context, index);
    }

    public static Bitmap createBlurBitmap(Context context, Bitmap source) {
        return BlurUtil.blur(context, source, BLUR_RADIUS);
    }

    public static Bitmap createBlurredBitmap(Context context, Bitmap source) {
        return createBlurBitmap(context, source);
    }

    /** Whether the blurred copy of the picture in use is stored. */
    public static boolean hasBlurCache() {
        final Context context = ClingApp.getContext();
        return context != null && BlurBitmapSource.getBlurIndex(context) == currentIndex
                && blurFile(context, currentIndex).exists();
    }

    /** Blurs background index, makes it the picture in use and stores the blurred copy. */
    public static void saveBlurBitmap(Context context, int index) {
        setCurrentIndex(context, index);
        final Bitmap blurred = createBlurBitmap(context, BlurBitmapSource.load(context));
        try (FileOutputStream out = new FileOutputStream(blurFile(context, currentIndex))) {
            blurred.compress(Bitmap.CompressFormat.PNG, 100, out);
            ClingSharedPreferenceUtil.getInstance().putInt(BLUR_INDEX_KEY, currentIndex + 1);
        } catch (IOException e) {
            // without the file the next start blurs again
        }
    }

    /** The stored blurred copy of background index, or null. */
    public static Bitmap loadBlurBitmap(Context context, int index) {
        final File file = blurFile(context, index);
        if (!file.exists()) {
            return null;
        }
        try {
            final byte[] png = java.nio.file.Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException e) {
            return null;
        }
    }

    private static File blurFile(Context context, int index) {
        return new File(context.getCacheDir(), "bg_blur_" + index + ".png");
    }
}

package com.tortavia.cling.util.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps for the frosted backgrounds: the picture is shrunk, box-blurred three times
 * across and down (close to a Gaussian blur) and given back at its own size.
 */
public final class BlurUtil {
    private static final int SCALE = 4;

    private BlurUtil() {}

    /**
     * radius is in pixels of the source; null gives null.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        final int w = Math.max(1, source.getWidth() / SCALE);
        final int h = Math.max(1, source.getHeight() / SCALE);
        final Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        final int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        final int r = Math.max(1, radius / SCALE);
        final int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, 1, w);
            boxBlur(tmp, pixels, h, w, r, w, 1);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }

    /**
     * Averages each line of len pixels over 2r+1 neighbours (edges repeated). step walks along a
     * line, lineStep from one line to the next, so one routine does rows and columns.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        final int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            final int base = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                final int p = in[base + clamp(i, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                final int pIn = in[base + clamp(i + r + 1, len) * step];
                final int pOut = in[base + clamp(i - r, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                blue += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}

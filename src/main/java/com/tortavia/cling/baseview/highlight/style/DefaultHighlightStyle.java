package com.tortavia.cling.baseview.highlight.style;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.tortavia.cling.baseview.highlight.HighlightGuide;

/**
 * The default look of a highlight: a rounded rectangle around the target, cut out of the
 * overlay so the target shows through.
 */
public class DefaultHighlightStyle implements HighlightGuide.BitmapReadyListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultHighlightStyle() {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, HighlightGuide.HighlightItem item) {
        RectF bounds = new RectF(item.bounds);
        bounds.inset(-8, -8);
        new Canvas(bitmap).drawRoundRect(bounds, 12, 12, paint);
    }
}

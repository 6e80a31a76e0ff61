package com.tortavia.cling.baseview.highlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tortavia.cling.baseview.highlight.HighlightGuide;

import java.util.List;

/**
 * The overlay of a HighlightGuide: a dark layer with the targets cut out of it (by each item's
 * style), and each item's callout layout (its position is a layout id) placed by its offset.
 */
public class HighlightView extends FrameLayout {

    private final HighlightGuide guide;
    private final int overlayColor;
    private final List<HighlightGuide.HighlightItem> items;
    private final boolean shadow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap overlay;

    public HighlightView(Context context, HighlightGuide guide, int overlayColor,
                         List<HighlightGuide.HighlightItem> items, boolean shadow) {
        super(context);
        this.guide = guide;
        this.overlayColor = overlayColor;
        this.items = items;
        this.shadow = shadow;
        setWillNotDraw(false);
        if (shadow) {
            paint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID));
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (HighlightGuide.HighlightItem item : items) {
            if (item.position == -1) {
                continue;
            }
            View tip = inflater.inflate(item.position, this, false);
            addView(tip, tipParams(item));
        }
    }

    private LayoutParams tipParams(HighlightGuide.HighlightItem item) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The callers give the offset's left as the callout's vertical place (e.g. the target's
        // bottom plus a gap) and its top as the horizontal one.
        lp.leftMargin = (int) item.offset.top;
        lp.topMargin = (int) item.offset.left;
        lp.rightMargin = (int) item.offset.right;
        lp.bottomMargin = (int) item.offset.bottom;
        return lp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            guide.relayout();
            int i = 0;
            for (HighlightGuide.HighlightItem item : items) {
                if (item.position != -1) {
                    getChildAt(i++).setLayoutParams(tipParams(item));
                }
            }
            overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            overlay.eraseColor(overlayColor);
            for (HighlightGuide.HighlightItem item : items) {
                item.callback.onBitmapReady(overlay, item);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (overlay != null) {
            canvas.drawBitmap(overlay, 0, 0, shadow ? paint : null);
        }
        super.onDraw(canvas);
    }
}

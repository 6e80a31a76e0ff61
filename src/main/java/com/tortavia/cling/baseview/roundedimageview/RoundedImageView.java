package com.tortavia.cling.baseview.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tortavia.cling.util.imagecache.RecyclingImageView;

/**
 * A RecyclingImageView with rounded corners: a square view (an avatar) shows its image in a circle,
 * any other in a rectangle with 8dp corners.
 */
public class RoundedImageView extends RecyclingImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = w == h ? w / 2f : 8 * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, w, h);
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}

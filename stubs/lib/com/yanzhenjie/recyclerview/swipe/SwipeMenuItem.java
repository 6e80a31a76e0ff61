/* Stand-in for yanzhenjie recyclerview-swipe (com.yanzhenjie.recyclerview.swipe), which is not served: only the members this app calls, written from its callers. */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: a background, an image and a text, so wide. */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable image;
    private String text;
    private int textColor = Color.WHITE;
    private int width = 200;
    private int height = -1;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackground(int resId) {
        background = context.getResources().getDrawable(resId);
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        image = context.getResources().getDrawable(resId);
        return this;
    }

    public SwipeMenuItem setText(int resId) {
        text = context.getString(resId);
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SwipeMenuItem setWidth(int px) {
        width = px;
        return this;
    }

    /** In pixels, or MATCH_PARENT (-1) for the row's height. */
    public SwipeMenuItem setHeight(int px) {
        height = px;
        return this;
    }

    public Drawable getBackground() { return background; }

    public Drawable getImage() { return image; }

    public String getText() { return text; }

    public int getTextColor() { return textColor; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}

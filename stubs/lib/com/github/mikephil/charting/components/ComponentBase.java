/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What every part of a chart has: on/off, text colour and size. */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor = Color.DKGRAY;
    protected float textSize = 10f;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { textColor = color; }

    public float getTextSize() { return textSize; }

    /** In dp. */
    public void setTextSize(float size) { textSize = size; }
}

package com.tortavia.cling.baseview.highlight.interfaces;

/**
 * A guide that highlights views of a screen over a dark overlay.
 */
public interface HighlightBuilder {

    void show();

    void dismiss();

    boolean isShowing();

    /** Measures the targets again, after the screen's layout changed. */
    void relayout();
}

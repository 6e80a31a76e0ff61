/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members this app calls, written from its callers. */
package com.github.mikephil.charting.components;

/** A text in the chart's lower right corner. */
public class Description extends ComponentBase {

    private String text = "";

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }
}

/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, under the names it calls them (several are obfuscated names: org.achartengine.b = model, c = renderer, a = chart kinds), written from its callers. */
package org.achartengine.c;

/** The look of one series: its colour (SimpleSeriesRenderer). */
public class c_2 {

    private int color = 0xFF1E88E5;

    /** Sets the colour. */
    public void a(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}

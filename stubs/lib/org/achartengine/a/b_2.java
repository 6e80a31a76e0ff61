/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, under the names it calls them (several are obfuscated names: org.achartengine.b = model, c = renderer, a = chart kinds), written from its callers. */
package org.achartengine.a;

/** BarChart under the name the app calls it; a_2 is its Type. */
public class b_2 {

    public enum a_2 {
        STACKED
    }
}

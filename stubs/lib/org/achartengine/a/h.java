/* Stand-in for achartengine (org.achartengine), which is not served: only the members this app calls, under the names it calls them (several are obfuscated names: org.achartengine.b = model, c = renderer, a = chart kinds), written from its callers. */
package org.achartengine.a;

/** How a line chart marks its points. */
public enum h {
    POINT, CIRCLE
}

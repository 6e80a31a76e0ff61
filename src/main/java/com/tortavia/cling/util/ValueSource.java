/*
 * Indexed string values with a size and an offset.
 */
package com.tortavia.cling.util;

public interface ValueSource {
    String valueAt(int dataIndex);
    int size();
    int offset();
}

/*
 * Wraps a mutable list of string-keyed maps. getItems returns the live list, so callers add to it
 * directly.
 */
package com.tortavia.clingsdk.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordList {
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    public List<Map<String, Object>> getItems() {
        return this.items;
    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}

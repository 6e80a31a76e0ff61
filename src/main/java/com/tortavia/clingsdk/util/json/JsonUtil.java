/*
 * Converts an org.json object tree into plain HashMap and ArrayList values. toMap is the entry
 * point. It and fillMap handle each key the same way: nested objects recurse through fillMap,
 * arrays go through fillList, and scalar values go through putIfValid. Keys are trimmed when
 * stored but read with their raw spelling. When additionalData holds exactly two or four strings,
 * they are added as key/value pairs to the top map and to every nested map, including maps inside
 * arrays; any other length adds nothing.
 */
package com.tortavia.clingsdk.util.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Returns null for a null object. On a JSONException it prints the trace and returns the map
     * built so far. Example: {"a":{"b":1}} with additionalData "src","x" yields {a={b=1, src=x},
     * src=x}.
     */
    public static Map<String, Object> toMap(JSONObject jsonobj, String... additionalData) {
        Map<String, Object> map = null;
        String key = "";
        try {
            if (jsonobj != null) {
                map = new HashMap<String, Object>();
                Iterator<String> keysItr = jsonobj.keys();
                while (keysItr.hasNext()) {
                    String rawKey = keysItr.next();
                    // Two raw keys that trim to the same text, such as " a" and "a", collide, and
                    // the one the iterator yields last wins.
                    key = rawKey.trim();
                    Object value;
                    if (jsonobj.get(rawKey) instanceof JSONArray) {
                        List<Object> list = new ArrayList<Object>();
                        fillList((JSONArray) jsonobj.get(rawKey), list, additionalData);
                        value = list;
                    } else if (jsonobj.get(rawKey) instanceof JSONObject) {
                        HashMap<String, Object> hashmap = new HashMap<String, Object>();
                        fillMap((JSONObject) jsonobj.get(rawKey), hashmap, additionalData);
                        value = hashmap;
                    } else {
                        putIfValid(key, jsonobj.get(rawKey), map);
                        continue;
                    }
                    map.put(key, value);
                }
                // The extra pairs are written after all JSON keys, so a JSON key with the same
                // name is overwritten.
                if (additionalData != null) {
                    if (additionalData.length == 2) {
                        key = additionalData[0];
                        map.put(key, additionalData[1]);
                    }
                }
                if (additionalData != null) {

                    if (additionalData.length == 4) {
                        key = additionalData[0];
                        map.put(key, additionalData[1]);

                        key = additionalData[2];
                        map.put(key, additionalData[3]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Empty or null keys and Java null values are dropped. A JSON null arrives as JSONObject.NULL,
     * which is not Java null, so it is stored.
     */
    public static void putIfValid(String key, Object value, Map<String, Object> map) {
        if ((key != null) && (key.length() > 0) && (value != null))
            map.put(key, value);
    }

    /**
     * Appends to the caller's list in array order. Object elements become maps that carry the same
     * additionalData pairs, and every other element is cast to String. A JSONException stops the
     * loop and leaves the items added so far in the list.
     */
    public static void fillList(JSONArray jsonArray, List<Object> list, String... additionalData) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object item = jsonArray.get(i);
                Object value;
                if (item instanceof JSONObject) {
                    HashMap<String,Object> hashmap = new HashMap<String,Object>();
                    fillMap((JSONObject) jsonArray.get(i), hashmap, additionalData);
                    value = hashmap;
                } else {
                    value = (String) item;
                }
                list.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the caller's map and keeps its earlier entries unless a key repeats. The same
     * extra pairs as in toMap are added after the JSON keys.
     */
    public static void fillMap(JSONObject jsonObject, Map<String, Object> map, String... additionalData) {
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String rawKey = iterator.next();
                String key = rawKey.trim();
                Object value;
                if ((jsonObject.get(rawKey) instanceof JSONArray)) {
                    ArrayList<Object> arrayList = new ArrayList<Object>();
                    fillList((JSONArray) jsonObject.get(rawKey), arrayList, additionalData);
                    value = arrayList;
                } else if ((jsonObject.get(rawKey) instanceof JSONObject)) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    fillMap((JSONObject) jsonObject.get(rawKey), hashMap, additionalData);
                    value = hashMap;
                } else {
                    putIfValid(key, jsonObject.get(rawKey), map);
                    continue;
                }
                map.put(key, value);
            }
            if (additionalData != null) {
                if (additionalData.length == 2) {
                    map.put(additionalData[0], additionalData[1]);
                }
            }
            if (additionalData != null) {
                if (additionalData.length == 4) {
                    map.put(additionalData[0], additionalData[1]);
                    map.put(additionalData[2], additionalData[3]);
                }
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

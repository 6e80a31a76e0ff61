/*
 * Turns org.json trees into plain Java collections. convertObject walks an object's keys and
 * recurses into convertObject for nested objects and into convertArray for arrays, so the result
 * is nested HashMaps and ArrayLists with leaf values stored as org.json returns them. The same
 * extra varargs are passed down every level, so each converted map at any depth gets the same
 * extra pairs. Both methods fill a collection the caller supplies instead of returning one. A
 * JSONException is printed and ends the walk, which leaves that collection partly filled.
 */
package com.tortavia.runmoresdk.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {

    /**
     * Skips the put when the key is null or empty or the value is null. org.json's JSONObject.NULL
     * marker is a non-null object, so JSON nulls are still stored.
     */
    public static void putIfPresent(String key, Object value, Map<String, Object> result) {
        if (key != null && key.length() > 0 && value != null) {
            result.put(key, value);
        }
    }

    /**
     * Elements that are JSONObject become maps with the extra pairs added. Other elements,
     * including nested JSONArray values, are added as they are.
     */
    public static void convertArray(JSONArray array, List<Object> values, String... extra) {
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.get(i) instanceof JSONObject) {
                    Map<String, Object> object = new HashMap<String, Object>();
                    JsonConverter.convertObject((JSONObject) array.get(i), object, extra);
                    values.add(object);
                }
                else {
                    Object value = array.get(i);
                    values.add(value);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void convertObject(JSONObject object, Map<String, Object> values, String... extra) {
        try {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String rawKey = keys.next();
                // Lookups use the raw key but the map stores the trimmed one, so " a " is read as
                // " a " and stored as "a". If two keys trim to the same text, the one iterated
                // last overwrites the other.
                String key = rawKey.trim();
                if (object.get(rawKey) instanceof JSONArray) {
                    List<Object> list = new ArrayList<Object>();
                    JsonConverter.convertArray((JSONArray) object.get(rawKey), list, extra);
                    values.put(key, list);
                }
                else if (object.get(rawKey) instanceof JSONObject) {
                    Map<String, Object> nested = new HashMap<String, Object>();
                    JsonConverter.convertObject((JSONObject) object.get(rawKey), nested, extra);
                    values.put(key, nested);
                }
                else {
                    putIfPresent(key, object.get(rawKey), values);
                }
            }
            // optional extra key/value pairs added to every converted object
            if (extra != null && extra.length == 2) {
                values.put(extra[0], extra[1]);
            }
            if (extra != null && extra.length == 4) {
                values.put(extra[0], extra[1]);
                values.put(extra[2], extra[3]);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

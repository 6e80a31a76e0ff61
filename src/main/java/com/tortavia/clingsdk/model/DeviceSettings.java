/*
 * Base for settings objects that map to and from the server's profile maps by reflection, with no
 * per-field code. loadFromMap and toMap both walk getClass().getFields(), which covers the public
 * fields of the subclass and its supertypes, and skip static ones. Each field's map key comes from
 * key(), which subclasses override to change spelling, as DevicePushConfig does to turn
 * incomingCall into incomingcall. copySettings hands back a shallow clone cast to the caller's
 * type.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings that travel between the server's profile map and the band: every public int and String
 * field is one key (key(field) names it).
 */
public abstract class DeviceSettings implements Cloneable {

    public void loadFromMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        try {
            for (Field field : getClass().getFields()) {
                String key = key(field.getName());
                // A key missing from the map leaves the field as it was, so defaults survive a
                // partial map; a key present with a null value still goes through GeoUtil.
                if (Modifier.isStatic(field.getModifiers()) || !map.containsKey(key)) {
                    continue;
                }
                // Only int and String fields are loaded; fields of other types are skipped here,
                // although toMap still writes any that are non-null.
                if (field.getType() == int.class) {
                    field.setInt(this, GeoUtil.getInt(map, key));
                } else if (field.getType() == String.class) {
                    field.set(this, GeoUtil.getString(map, key));
                }
            }
        } catch (IllegalAccessException e) {
            // Reflection on public fields reaches this only in cases such as a public final field,
            // which setInt refuses; it surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            for (Field field : getClass().getFields()) {
                // A null String is left out of the map, while int fields are always written,
                // including zeros.
                if (!Modifier.isStatic(field.getModifiers()) && field.get(this) != null) {
                    map.put(key(field.getName()), field.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /** The map key of a field. */
    protected String key(String field) {
        return field;
    }

    /** The parameters of a profile edit request. */
    public Map<String, Object> toEditParams() {
        return toMap();
    }

    @SuppressWarnings("unchecked")
    protected <T extends DeviceSettings> T copySettings() {
        try {
            // Object.clone copies fields shallowly; String fields are shared, which is harmless
            // because strings are immutable. The cast is unchecked, so assigning the result to
            // another subclass type fails at the call site.
            return (T) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

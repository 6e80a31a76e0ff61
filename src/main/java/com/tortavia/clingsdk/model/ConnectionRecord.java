/*
 * Holds one sighting of a lost band and converts it from and to the loose maps the server uses.
 * The map constructor first copies every entry under a lower-cased key, then fills each field
 * through GeoUtil's typed getters, so "lostId", "LostID" and "lostid" all fill lostId. toMap
 * writes the same lower-case keys back, except id, foundstate and connectedtime. A map round trip
 * therefore keeps those three out.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A lost band that this phone (or another user's) found nearby: where, when and how strong its
 * signal was. Map keys are matched regardless of case.
 */
public class ConnectionRecord {
    public long id;
    public long lostId;
    public String clingId;
    public String mac;
    public String deviceName;
    public int userId;
    public double lat;
    public double lng;
    public int bluetoothRssi;
    public String address;
    public long lostTime;
    public long foundTime;
    public int status;
    public int foundState;
    /** How long the band was connected, as shown on the map details. */
    public String connectedTime;

    public ConnectionRecord() {
    }

    public ConnectionRecord(Map<?, ?> map) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // String.valueOf turns a null key into "null"; Locale.US keeps lower-casing the same
            // on any device language. Keys differing only in case collapse, and the one iterated
            // last wins.
            m.put(String.valueOf(e.getKey()).toLowerCase(java.util.Locale.US), e.getValue());
        }
        // Each read goes through GeoUtil with the lower-case key, so the field gets GeoUtil's
        // result whether the value came as a number or text.
        id = GeoUtil.getLong(m, "id");
        lostId = GeoUtil.getLong(m, "lostid");
        clingId = GeoUtil.getString(m, "clingid");
        mac = GeoUtil.getString(m, "mac");
        deviceName = GeoUtil.getString(m, "devicename");
        userId = GeoUtil.getInt(m, "userid");
        lat = GeoUtil.getDouble(m, "lat");
        lng = GeoUtil.getDouble(m, "lng");
        // The server's key is "rssi", not the field's name; toMap writes it back under the same
        // key.
        bluetoothRssi = GeoUtil.getInt(m, "rssi");
        address = GeoUtil.getString(m, "address");
        lostTime = GeoUtil.getLong(m, "losttime");
        foundTime = GeoUtil.getLong(m, "foundtime");
        status = GeoUtil.getInt(m, "status");
        foundState = GeoUtil.getInt(m, "foundstate");
        connectedTime = GeoUtil.getString(m, "connectedtime");
    }

    /**
     * Leaves out id, foundstate and connectedtime, so a record built from this map has those at
     * their zero or null values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lostid", lostId);
        map.put("clingid", clingId);
        map.put("mac", mac);
        map.put("devicename", deviceName);
        map.put("userid", userId);
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("rssi", bluetoothRssi);
        map.put("address", address);
        map.put("losttime", lostTime);
        map.put("foundtime", foundTime);
        map.put("status", status);
        return map;
    }
}

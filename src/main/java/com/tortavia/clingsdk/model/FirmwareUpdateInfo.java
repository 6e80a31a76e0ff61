package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;

import java.util.Map;

/**
 * The newest firmware the server offers: its version and where to download it.
 */
public class FirmwareUpdateInfo {
    public String version;
    public String url;
    public String description;
    /** When it was fetched, in seconds. */
    public long timestamp;

    public FirmwareUpdateInfo(Map<String, Object> map) {
        version = GeoUtil.getString(map, "version");
        url = GeoUtil.getString(map, "url");
        description = GeoUtil.getString(map, "description");
        timestamp = System.currentTimeMillis() / 1000;
    }

    @Override
    public String toString() {
        return "firmware " + version + " at " + url;
    }
}

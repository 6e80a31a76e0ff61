package com.tortavia.clingsdk.model;

import java.util.Map;

/**
 * Which phone notifications are forwarded to the band ("devicepush": incomingcall, missedcall,
 * social). Flags are 0 or 1.
 */
public class DevicePushConfig extends DeviceSettings {
    public int incomingCall = 1;
    public int missedCall = 1;
    public int social = 1;

    public DevicePushConfig() {
    }

    public DevicePushConfig(Map<String, Object> map) {
        loadFromMap(map);
    }

    @Override
    protected String key(String field) {
        return field.toLowerCase(java.util.Locale.US);
    }

    public DevicePushConfig copy() {
        return copySettings();
    }
}

/*
 * Band settings whose defaults are the field initializers below. DeviceSettings reads and writes
 * every public int and String field by reflection, under the field's own name because key isn't
 * overridden here. Adding a public field therefore adds a profile key. The map constructor starts
 * from these defaults and overwrites only the keys the map holds. copy and copyConfig both return
 * a shallow clone.
 */
package com.tortavia.clingsdk.model;

import java.util.Map;

/**
 * The band's settings in the user's profile ("device_cfg"). Flags are 0 or 1.
 */
public class DeviceConfig extends DeviceSettings {
    /**
     * These values stay whenever loadFromMap finds no key of that name; fields without an
     * initializer start at 0 and "languageCode" at "en-us".
     */
    public int bActFlipWristEn = 1;
    public int bActPressHoldEn = 1;
    public int bActTapEn = 1;
    public int bIdleAlertEn;
    public int bNavShakeWrist;
    public int bNavTapEn = 1;
    public int nActHoldInterval = 1;
    public int nScreenOffHR = 25;
    public int nScreenOffNormal = 5;
    public int nSleepSensitivity = 1;
    public int nStepSensitivity;
    public int hrDayInterval = 15;
    public int hrNightInterval = 30;
    public int tempDayInterval = 15;
    public int tempNightInterval = 30;
    public int idleAlertHourStart = 8;
    public int idleAlertHourEnd = 20;
    public int idleAlertInterval = 30;
    public int alcoholSensitivity = 2;
    public int vocSampleRate;
    public int weekendAlarm;
    public String languageCode = "en-us";
    public int languageType;
    public int paceKeepScreenOn;
    public int hrBroadcastEnable;
    public int streamingMode;

    public DeviceConfig() {
    }

    public DeviceConfig(Map<String, Object> map) {
        // Field initializers run before this body, so keys missing from the map keep their
        // defaults; a null map leaves every default in place.
        loadFromMap(map);
    }

    /** A profile edit carries the configuration under "device_cfg", where the profile keeps it. */
    @Override
    public Map<String, Object> toEditParams() {
        Map<String, Object> params = new java.util.HashMap<String, Object>();
        // Gives, for example, {"device_cfg": {"nScreenOffHR": 25, "languageCode": "en-us", ...}},
        // nesting the flat field map one level down.
        params.put("device_cfg", toMap());
        return params;
    }

    public DeviceConfig copy() {
        // copySettings' unchecked cast resolves to DeviceConfig here, which holds because clone
        // keeps the runtime class.
        return copySettings();
    }

    public DeviceConfig copyConfig() {
        return copy();
    }
}

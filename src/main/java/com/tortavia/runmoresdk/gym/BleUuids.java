/*
 * Builds the string UUIDs of the watch service and its characteristics by placing a four-hex-digit
 * code into the Bluetooth base UUID. It also keeps a private map from those strings to display
 * labels.
 */
package com.tortavia.runmoresdk.gym;

import java.util.HashMap;

public class BleUuids {

  //services
    private static HashMap<String, String> uuidNames = new HashMap<String, String>();
    /**
     * Written as a full literal for the client characteristic configuration descriptor, and unlike
     * the other UUIDs it is not final.
     */
    public static String  clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String watchServiceUuid = buildUuid("FFE0");
    public static final String genericAccessUuid = buildUuid("1800");
    public static final String genericAttributeUuid = buildUuid("1801");

    //uuids
    public static final String read0Uuid = buildUuid("FFE1");
    public static final String read1Uuid = buildUuid("FFE2");
    public static final String read2Uuid = buildUuid("FFE3");
    public static final String read3Uuid = buildUuid("FFE4");
    public static final String write0Uuid = buildUuid("FFE5");
    public static final String write1Uuid = buildUuid("FFE6");
    public static final String write2Uuid = buildUuid("FFE7");
    public static final String write3Uuid = buildUuid("FFE8");

    public static final String notifyUuid = buildUuid("FFE9");

    // name them
    static {
        // Runs after every UUID field above is set, because static initialisers run in textual
        // order.
        uuidNames.put(watchServiceUuid, "Nimbus Watch Service");
        uuidNames.put(read0Uuid, "read0");
        uuidNames.put(read1Uuid, "read1");
        uuidNames.put(read2Uuid, "read2");
        uuidNames.put(read3Uuid, "read3");
        uuidNames.put(write0Uuid, "write0");
        uuidNames.put(write1Uuid, "write1");
        uuidNames.put(write2Uuid, "write2");
        uuidNames.put(write3Uuid, "write3");
        uuidNames.put(notifyUuid, "notify char");
    }

    /**
     * For example "FFE0" gives "0000FFE0-0000-1000-8000-00805f9b34fb"; the code keeps its letter
     * case, so results mix uppercase digits with the lowercase suffix.
     */
    public static String buildUuid(String code) {
        return String.format("0000%s-0000-1000-8000-00805f9b34fb", code);
    }
}

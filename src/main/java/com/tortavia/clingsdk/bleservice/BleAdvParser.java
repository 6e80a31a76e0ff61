package com.tortavia.clingsdk.bleservice;

import com.tortavia.runmoresdk.gym.AdvertisingDataParser;

/**
 * The band's advertising data, read by the gym layer's AdvertisingDataParser.
 */
public class BleAdvParser {
    private final AdvertisingDataParser.ParseResult result;

    private BleAdvParser(AdvertisingDataParser.ParseResult result) {
        this.result = result;
    }

    public static BleAdvParser parse(byte[] scanRecord) {
        return new BleAdvParser(AdvertisingDataParser.parse(scanRecord));
    }

    /** The manufacturer-specific data (AD type 0xFF) of a scan record; null when absent. */
    public static byte[] parseScanRecord(byte[] scanRecord) {
        for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0; i += (scanRecord[i] & 0xff) + 1) {
            int length = scanRecord[i] & 0xff;
            if ((scanRecord[i + 1] & 0xff) == 0xff && i + length < scanRecord.length) {
                return java.util.Arrays.copyOfRange(scanRecord, i + 2, i + length + 1);
            }
        }
        return null;
    }

    public String getLocalName() {
        return result.getName();
    }
}

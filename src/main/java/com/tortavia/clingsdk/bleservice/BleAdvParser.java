package com.tortavia.clingsdk.bleservice;

/**
 * Reads the advertising data of a scan record: length-type-value structures.
 */
public class BleAdvParser {
    private String localName;
    private byte[] manufacturerData;

    public static BleAdvParser parse(byte[] scanRecord) {
        BleAdvParser parser = new BleAdvParser();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length && scanRecord[i] > 0) {
            int length = scanRecord[i] & 0xff;
            if (i + length >= scanRecord.length + 1 || length < 1) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            byte[] value = new byte[Math.min(length - 1, scanRecord.length - i - 2)];
            System.arraycopy(scanRecord, i + 2, value, 0, value.length);
            if (type == 0x08 || type == 0x09) {
                parser.localName = new String(value, java.nio.charset.StandardCharsets.UTF_8);
            } else if (type == 0xff) {
                parser.manufacturerData = value;
            }
            i += length + 1;
        }
        return parser;
    }

    public String getLocalName() {
        return localName;
    }

    public byte[] getManufacturerData() {
        return manufacturerData;
    }
}

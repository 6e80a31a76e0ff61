/*
 * Walks a BLE advertising record as a chain of length-type-data structures and returns a
 * ParseResult. The result holds the service UUIDs from the 16-bit and 128-bit list types and the
 * complete local name. Each length byte counts the type byte plus the data. Parsing stops at a
 * zero length, at a structure longer than what remains, or when two or fewer bytes are left.
 */
package com.tortavia.runmoresdk.gym;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdvertisingDataParser {

    private static final String TAG = "a";

    public static class ParseResult {
        private List<UUID> uuids;
        private String name;

        public ParseResult(List<UUID> mUuids, String mName) {
            uuids = mUuids;
            name = mName;
        }

        public String getName() {
            return name;
        }
    }

    private static final int FIELD_INCOMPLETE_128_BIT_UUIDS = 0x06;
    private static final int FIELD_COMPLETE_128_BIT_UUIDS = 0x07;
    private static final int FIELD_INCOMPLETE_16_BIT_UUIDS = 0x02;
    private static final int FIELD_COMPLETE_16_BIT_UUIDS = 0x03;
    private static final int FIELD_COMPLETE_LOCAL_NAME = 0x09;

    public static ParseResult parse(byte[] scanRecord) {
        List<UUID> uuids = new ArrayList<UUID>();
        String name = null;
        // Null-safe
        if (scanRecord == null) {
            return new ParseResult(uuids, name);
        }
        // Little-endian order lets getShort and getLong read UUID values as advertising data lays
        // them out.
        ByteBuffer buf = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while (buf.remaining() > 2) {
            int length = buf.get() & 0xFF;
            if (length == 0) {
                break;
            }
            byte type = buf.get();
            // The type byte is already consumed, so length - 1 is the data size; a truncated last
            // structure ends parsing instead of reading past the end.
            if (length - 1 > buf.remaining()) {
                break;
            }
            switch (type) {
                case FIELD_INCOMPLETE_128_BIT_UUIDS:
                case FIELD_COMPLETE_128_BIT_UUIDS:
                    while (length >= 16 && buf.remaining() >= 16) {
                        // A 128-bit UUID is stored least significant half first, so lsb is read
                        // before msb.
                        long lsb = buf.getLong();
                        long msb = buf.getLong();
                        length -= 16;
                        uuids.add(new UUID(msb, lsb));
                    }
                    break;
                case FIELD_INCOMPLETE_16_BIT_UUIDS:
                case FIELD_COMPLETE_16_BIT_UUIDS:
                    while (length >= 2 && buf.remaining() >= 2) {
                        short shortUuid = buf.getShort();
                        // A 16-bit value is placed into the Bluetooth base UUID; for example
                        // 0x180D gives 0000180d-0000-1000-8000-00805f9b34fb.
                        String shortHex = String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid);
                        length -= 2;
                        uuids.add(UUID.fromString(shortHex));
                    }
                    break;
                case FIELD_COMPLETE_LOCAL_NAME:
                    // When several name structures appear, the last one decoded wins.
                    int fieldSize = length - 1;
                    byte[] nameBytes = new byte[fieldSize];
                    buf.get(nameBytes);
                    try {
                        name = new String(nameBytes, "utf-8");
                    }
                    catch(UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Skips the data of any other type; a length of 1 means a type with no data
                    // and moves nothing.
                    buf.position(buf.position() + length - 1);
                    break;
            }
        }
        return new ParseResult(uuids, name);
    }
}

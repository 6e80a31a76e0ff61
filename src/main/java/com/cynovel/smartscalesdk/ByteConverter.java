package com.cynovel.smartscalesdk;

/**
 * Bytes of a scale notification as hex text.
 */
public class ByteConverter {
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}

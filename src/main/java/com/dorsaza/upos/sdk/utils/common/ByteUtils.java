package com.dorsaza.upos.sdk.utils.common;

/**
 * Byte helpers.
 */
public class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Reads the bytes as ASCII characters, stopping at the first 0 byte (readers pad fixed-size
     * fields with zeros). Null gives null.
     */
    public static String ascii2Str(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(data.length);
        for (byte b : data) {
            if (b == 0) {
                break;
            }
            // The mask keeps high bytes positive: without it, byte 0xC3 would become char U+FFC3,
            // not U+00C3.
            builder.append((char) (b & 0xFF));
        }
        return builder.toString();
    }
}

package com.rennemex.jfpalpay.pos.utils;

import android.util.Base64;

/**
 * Decodes the Base64 text in which the server sends keyboard images.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    /**
     * @return the decoded bytes; an empty array for null, empty or malformed text
     */
    public static byte[] decode(String base64) {
        if (base64 == null || base64.length() == 0) {
            return new byte[0];
        }
        try {
            // DEFAULT skips line breaks. Malformed text throws, and that is turned into an empty
            // array, so callers cannot tell it from empty input.
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}

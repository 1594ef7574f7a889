package com.syravex.paysdk.jni;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) for the request and response layers of
 * DSSDKNativeSupport. Encoding writes one line, with no line breaks.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String encodeBase64(byte[] data) {
        // NO_WRAP keeps the output on one line, whereas DEFAULT would insert line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Line breaks in the text are skipped.
     *
     * @throws IllegalArgumentException when the text is not Base64
     */
    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}

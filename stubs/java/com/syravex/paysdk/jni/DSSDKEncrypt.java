// Stand-in for the native library libDSSDKEncrypt.so behind DSSDKNativeSupport (RSA-SHA1 signing
// and verifying with keys built into the library, AES encryption of request and response bodies
// with its session key). Here a "signature" is the plain SHA-1 digest of the content, bodies are
// passed through unencrypted, and the session key is a fixed 16 bytes. The flag (environment) is
// ignored.
package com.syravex.paysdk.jni;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class DSSDKEncrypt {

    private static final byte[] SESSION_KEY = "0123456789abcdef".getBytes();

    private DSSDKEncrypt() {
    }

    static byte[] getSHA1SignStr(byte[] content, int flag) {
        return sha1(content);
    }

    static byte[] getEncryptSHA1ContentStr(byte[] content, int flag) {
        return sha1(content);
    }

    /** True when sign is the Base64 of what getEncryptSHA1ContentStr gives for code. */
    static boolean verifyRSA(byte[] code, String sign, int flag) {
        if (code == null || sign == null) {
            return false;
        }
        return sign.equals(new String(DSSDKNativeSupport.encodeBase64(sha1(code))));
    }

    static byte[] decryptBody(byte[] content, byte[] key, int flag) {
        return content;
    }

    static byte[] getEncryptKey(int flag) {
        return SESSION_KEY.clone();
    }

    static byte[] encryptBody(byte[] content) {
        return content;
    }

    private static byte[] sha1(byte[] content) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(content);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

package net.meldarix.app.shop.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the card keys the server sends: Base64 text of DES/ECB/PKCS5Padding cipher text under
 * KEY.
 */
public class DESUtil {
    /** The key shared with the server. */
    public static final String KEY = "mdxshop1";

    public static String decode(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        // Bad Base64, a wrong key or broken padding come out as exceptions to the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}

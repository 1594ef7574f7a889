/*
 * Implements IDSSDKJNI as a lazily created singleton that wraps the static DSSDKEncrypt calls in
 * string handling. Most inputs are turned into UTF-8 bytes and passed on with the stored
 * environment flag. The returned bytes are encoded by the local encodeBase64, and signature and
 * key output is then encoded again through Base64Util. Decryption runs the other way: it unwraps
 * through Base64Util and the local decoder before calling decryptBody. The decode table is built
 * once at class load and shared by the decoder and lastEffectiveIndex.
 */
package com.syravex.paysdk.jni;

import java.io.UnsupportedEncodingException;

public final class DSSDKNativeSupport implements IDSSDKJNI {
    private static DSSDKNativeSupport instance;

    /**
     * Set by addCallListener; because it is static, each call replaces the listener for every
     * caller.
     */
    private static CallListener callListener;

    static {
        // The native calls below go to DSSDKEncrypt, the library's stand-in (stubs/java); nothing is loaded here.

        // Reverse lookup of the Base64 alphabet; -1 marks characters outside it
        byte[] table = new byte[256];
        // Each slot starts at -1, so any byte the loops below leave unset, including '=', counts
        // as outside the alphabet.
        for (int i = 0; i < 256; i++) {
            table[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            table[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            table[i] = (byte) (i + 26 - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            table[i] = (byte) (i + 52 - '0');
        }
        table['+'] = 62;
        table['/'] = 63;
        // The decodeTable declaration further down has no initializer, so this value survives when
        // the later static fields are set up.
        decodeTable = table;
    }

    /**
     * These six methods pass their arguments unchanged to DSSDKEncrypt; the interface methods
     * below supply environmentFlag as the flag.
     */
    public byte[] getSHA1SignStr(byte[] pragram, int flag) { return DSSDKEncrypt.getSHA1SignStr(pragram, flag); }

    public byte[] getEncryptSHA1ContentStr(byte[] pragram, int flag) { return DSSDKEncrypt.getEncryptSHA1ContentStr(pragram, flag); }

    public boolean verifyRSA(byte[] code, String sign, int flag) { return DSSDKEncrypt.verifyRSA(code, sign, flag); }

    public byte[] decryptBody(byte[] content, byte[] key, int flag) { return DSSDKEncrypt.decryptBody(content, key, flag); }

    public byte[] getEncryptKey(int flag) { return DSSDKEncrypt.getEncryptKey(flag); }

    public byte[] encryptBody(byte[] content) { return DSSDKEncrypt.encryptBody(content); }

    private DSSDKNativeSupport() {
    }

    public static IDSSDKJNI getInstance() {
        if(instance == null) {
            DSSDKNativeSupport.instance = new DSSDKNativeSupport();
        }
        return instance;
    }

    /**
     * Index 64 is the '=' pad that encodeBase64 writes wherever an input byte is missing.
     */
    private static char[] base64Alphabet = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2',
            '3', '4', '5', '6', '7', '8', '9', '+', '/', '=' };


    private static byte[] decodeTable;

    private final String charset = "utf-8";
    private int environmentFlag = 0;

    @Override
    public void setEnvironmentFlag(int environmentFlag) {
        this.environmentFlag = environmentFlag;
    }

    /**
     * Decodes with the strict length check; on any failure it prints the trace and returns null,
     * which getDecryptContent then hands to decryptBody.
     */
    byte[] decode(char[] input) {
        try {
            return decodeBase64(input, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] decodeBase64(char[] input, boolean checkLength) throws Exception {

        // Count effective input length (not counting non-alphabet chars)
        int effectiveBase64Length = input.length;
        // Only characters that are neither in the alphabet nor '=' are subtracted, so padding
        // still counts toward the length while line breaks do not.
        for (int i = 0; i < input.length; i++) {
            if (decodeTable[input[i] & 255] < 0) {
                if (input[i] != '=') {
                    effectiveBase64Length--;
                }
            }
        }

        // Count number of base64 chunks to be converted to output bytes
        int chunkCount = (effectiveBase64Length + 3) / 4;
        // Chunks of 3, when combined into bytes, results in capacity:
        int realSize = chunkCount * 3;

        // If '=' is at end of input, decrease output byte array size
        int last = lastEffectiveIndex(input, input.length);
        // Capacity is the effective length rounded up to groups of 4, times 3, less one byte per
        // trailing '='; 'TWE=' gives 3 then 2, and 'TQ==' gives 1.
        if (last >= 0 && input[last] == '=') {
            realSize--;
        }
        // Two final '=' means further decrease real data size
        int beforeLast = last > 0 ? lastEffectiveIndex(input, last) : -1;
        // The second pad is searched for only before last, and trailing non-alphabet characters
        // are skipped, so a newline after '==' still lets both pads count.
        if (beforeLast >= 0 && input[beforeLast] == '=') {
            realSize--;
        }

        byte[] output = new byte[realSize];

        int written = 0;
        int bits = 0;
        int bitCount = 0;

        // Read the input char array
        for (int characterCount = 0; characterCount < input.length; characterCount++) {

            // Get the base64 byte of the char
            byte characterValue = decodeTable[input[characterCount] & 255];

            // Skip any non alphabet char
            if (characterValue < 0) {
                continue;
            }

            // Collect 6 bits per char and emit a byte whenever 8 bits are available
            bitCount += 6;
            bits = bits << 6 | characterValue;
            if (bitCount >= 8) {
                bitCount -= 8;
                // For 'TWE=', T gives 6 bits; W gives 12 and emits a byte, leaving 4; E gives 10
                // and emits, leaving 2; '=' is skipped, so 2 bytes are written.
                output[written] = (byte) ((bits >> bitCount) & 255);
                written++;
            }
        }

        // Declared less bytes than calculated
        if (checkLength && written != output.length) {
            // Unpadded input fails here: 'TWE' has effective length 3 and capacity 3, with no '='
            // to reduce it, yet only 2 bytes are written.
            throw new Exception("Miscalculated data length (wrote " + written + " instead of " + output.length + ")");
        }

        return output;
    }

    /**
     * Walks backward from end - 1 to the nearest alphabet character or '=', returning -1 when
     * there is none, as for empty input.
     */
    private static int lastEffectiveIndex(char[] input, int end) {
        for (int i = end - 1; i >= 0; i--) {
            if (decodeTable[input[i] & 255] >= 0 || input[i] == '=') {
                return i;
            }
        }
        return -1;
    }

    public static char[] encodeBase64(final byte[] bytes) {

        char[] result = new char[((bytes.length + 2) / 3) * 4];
        int byteIndex = 0;
        int resultIndex = 0;

        while (byteIndex < bytes.length) {
            // Read three bytes (next three in the input array) into an integer,
            // marking which of those bytes have actually been set
            int val = (0xFF & bytes[byteIndex++]) << 8;
            boolean byte2Set = false;
            boolean byte3Set = false;
            if (byteIndex < bytes.length) {
                val |= 0xFF & bytes[byteIndex++];
                byte2Set = true;
            }
            val = val << 8;
            if (byteIndex < bytes.length) {
                val |= 0xFF & bytes[byteIndex++];
                byte3Set = true;
            }

            // Now output base64 characters based on the bytes that were read
            result[resultIndex + 3] = base64Alphabet[((byte3Set) ? (val & 63) : 64)];
            val = val >> 6;
            // Sextets are taken from the low end and stored from index+3 downward, so one input
            // byte yields two real characters then '==', and two bytes yield one '='.
            result[resultIndex + 2] = base64Alphabet[((byte2Set) ? (val & 63) : 64)];
            val = val >> 6;
            result[resultIndex + 1] = base64Alphabet[(val & 63)];
            val = val >> 6;
            result[resultIndex] = base64Alphabet[(val & 63)];
            resultIndex += 4;
        }

        return result;
    }

    /**
     * The UTF-8 bytes are signed with the flag, encoded by encodeBase64, then encoded again
     * through Base64Util. Only UnsupportedEncodingException is caught and returns "", so a null
     * content throws.
     */
    @Override
    public String getSignStr(String content) {
        try {
            byte[] temp = content.getBytes(charset);
            byte[] base64Encrypt = getSHA1SignStr(temp, environmentFlag);
            String md5Str = new String(encodeBase64(base64Encrypt));
            return Base64Util.encodeBase64(md5Str.getBytes(charset));
   } catch (UnsupportedEncodingException e) {
       e.printStackTrace();
   }
   return "";
    }

    /**
     * @param content 需要被加密的字符串.
     */
    @Override
    public String getEncryptContent(String content) {
        // Null or empty content returns "" without calling encryptBody, and the result is wrapped
        // by Base64Util alone.
        if(content != null && content.length() > 0) {
            byte[] temp = null;
            try {
                temp = content.getBytes(charset);
                byte[] base64Encrypt = encryptBody(temp);
                return Base64Util.encodeBase64(base64Encrypt);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    @Override
    public String getSignEncryptContentStr(String content) {
        try {
            byte[] temp = content.getBytes(charset);
            byte[] base64Encrypt = getEncryptSHA1ContentStr(temp, environmentFlag);
            // Base64 characters are ASCII, so the UTF-8 round trip keeps the text, and this result
            // is encoded only once, unlike getSignStr.
            String result = new String(new String(encodeBase64(base64Encrypt)).getBytes(charset));
            return result;
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       return "";
    }

    @Override
    public boolean verifyRSA(byte[] content, String signStr) {
        return verifyRSA(content, signStr, environmentFlag);
    }

    @Override
    public String getDecryptContent(String content, String key) {

        try {
            // Two layers are removed in turn: Base64Util decodes the outer one, its bytes are read
            // as UTF-8 text, and the local decoder removes the inner one.
            byte[] decode = decode(new String(Base64Util.decodeBase64(content), charset).toCharArray());
            byte[] descrypt = decryptBody(decode, Base64Util.decodeBase64(key), environmentFlag);
            return new String(descrypt);
        } catch (Exception e) {
        }

        // Reached on any exception above, so a failure and an empty plaintext both come back as
        // "".
        return "";
    }

    @Override
    public void addCallListener(CallListener listener) {
        DSSDKNativeSupport.callListener = listener;

    }

    /**
     * Key bytes from getEncryptKey are encoded twice, first by encodeBase64 and then by
     * Base64Util, in the same way as getSignStr.
     */
    @Override
    public String getKey() {
        byte[] temp = getEncryptKey(environmentFlag);
        String key = new String(encodeBase64(temp));
        key = Base64Util.encodeBase64(key.getBytes());
        return key;
    }

}

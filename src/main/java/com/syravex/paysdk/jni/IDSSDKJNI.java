package com.syravex.paysdk.jni;

/**
 * Crypto facade. The flag given to setEnvironmentFlag goes into every later native sign, verify,
 * key and decrypt call.
 */
public interface IDSSDKJNI {
    /**
     * Affects only calls made after it is set.
     */
    public void setEnvironmentFlag(int flag);

    public String getSignStr(String code);

    public String getSignEncryptContentStr(String code);

    /**
     * @param codeByte  the data that needs to be verified.
     * @param signStr  the Sign to verify for codeByte.
     * @return true if the verification succeeds.
     */
    public boolean verifyRSA(byte[] codeByte, String signStr);

    /**
     * 加密请求的Body
     */
    public String getEncryptContent(String content);

    /**
     * 解密相应的Body
     */
    public String getDecryptContent(String content, String key);

    public String getKey();

    public void addCallListener(CallListener param);

    public interface CallListener {

    }
}

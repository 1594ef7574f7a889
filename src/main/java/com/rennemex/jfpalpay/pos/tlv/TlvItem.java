/*
 * One parsed TLV element: tag, byte length and hex value, set once in the constructor; only value
 * is readable.
 */
package com.rennemex.jfpalpay.pos.tlv;

public class TlvItem {
    private String value;
    private String tag;
    private int length;

    public TlvItem(String tag, int length, String value) {
        this.length = length;
        this.tag = tag;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

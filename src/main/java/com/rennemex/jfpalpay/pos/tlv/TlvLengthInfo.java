/*
 * Decoded TLV length field: the value length in bytes and the hex-string offset where that value
 * begins.
 */
package com.rennemex.jfpalpay.pos.tlv;

public class TlvLengthInfo {
    private int value;
    private int offset;

    public TlvLengthInfo(int value, int offset) {
        this.value = value;
        this.offset = offset;
    }

    public int getValue() {
        return value;
    }

    public int getOffset() {
        return offset;
    }
}

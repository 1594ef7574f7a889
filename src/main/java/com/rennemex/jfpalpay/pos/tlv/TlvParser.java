/*
 * Parses hex-encoded BER-TLV data into a map keyed by tag, offsets counting hex characters (two
 * per byte); extractCardData maps eleven fixed tags to named JSON keys. Values are not parsed
 * further, so nested elements stay inside their parent.
 */
package com.rennemex.jfpalpay.pos.tlv;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TlvParser {
    private static TlvLengthInfo parseLength(String tlv, int offset) {
        int value = 0;
        int i = Integer.parseInt(tlv.substring(offset, offset + 2), 16);
        // Bit 7 clear: the byte is the length. Set: its low 7 bits count the length bytes after
        // it; e.g. 81A0 gives 160 and advances offset 4.
        int l = ((i >>> 7) & 1);
        if (l == 0) {
            value = Integer.parseInt(tlv.substring(offset, offset + 2), 16);
            offset = offset + 2;
        } else {
            String lenStr = tlv.substring(offset + 2, offset + 2 + (i & 127) * 2);
            value = Integer.parseInt(lenStr, 16);
            offset = offset + 2 + (i & 127) * 2;
        }
        return new TlvLengthInfo(value, offset);
    }

    public static Map<String, TlvItem> parseTlv(String tlv) {
        Map<String, TlvItem> tlvMap = new HashMap<>();
        // Ends only at exactly the string end; truncated or non-hex input throws instead, and a
        // repeated tag overwrites the earlier entry.
        for (int offset = 0; offset != tlv.length(); ) {// 如果值为offset代表解析到最后一条了
            String tag = parseTag(tlv, offset);
            int len = parseLength(tlv, offset + tag.length()).getValue();
            int valueOffset = parseLength(tlv, offset + tag.length()).getOffset();
            String value = tlv.substring(valueOffset, valueOffset + len * 2);
            offset = valueOffset + value.length();
            TlvItem item = new TlvItem(tag, len, value);
            tlvMap.put(tag, item);
        }
        return tlvMap;
    }

    private static String parseTag(String tlv, int offset) {
        int i = Integer.parseInt(tlv.substring(offset, offset + 2), 16);
        // Low five bits all set (as in 9F) means a two-byte tag like 9F26, else one byte like 95.
        int l = i & 31;
        if (l == 31) {
            return tlv.substring(offset, offset + 4);
        }
        return tlv.substring(offset, offset + 2);
    }

    public static JSONObject extractCardData(String tlvStr) {
        JSONObject obj = new JSONObject();
        try {
            // Parallel by index; an absent tag gives an empty string, and a parse failure returns
            // an empty object.
            String[] tags = {"9F26", "95", "9F06", "9B", "9F36", "5F34", "82", "9F37", "9F10", "9F12", "50"};
            String[] keys = {"ARQC", "TVR", "AID", "TSI", "ATC", "PAN_SN", "AIP", "UMPRMUM", "IAD", "APP_NAME", "APP_ID"};
            Map<String, TlvItem> cardTlvMap = TlvParser.parseTlv(tlvStr);
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i];
                TlvItem item = cardTlvMap.get(tag);
                String value = (item == null ? "" : item.getValue());
                obj.put(keys[i], value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}

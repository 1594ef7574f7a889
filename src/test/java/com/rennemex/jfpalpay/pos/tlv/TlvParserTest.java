package com.rennemex.jfpalpay.pos.tlv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The EMV data that the bank-card payment sends on is read from the card's TLV string. */
@RunWith(RobolectricTestRunner.class)
public class TlvParserTest {

    @Test
    public void readsOneAndTwoByteTagsAndLongLengths() {
        // 200 repeats of "AB" make 400 hex digits, or 200 bytes. That is over 127, so the length
        // takes the long form 81 C8 (0xC8 = 200).
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            longValue.append("AB");
        }
        // 9F26 (two-byte tag), 95 (one byte), 9F10 with a length written as "81 C8" = 200 bytes
        String tlv = "9F2608" + "1122334455667788" + "9505" + "0080008000" + "9F1081C8" + longValue;

        Map<String, TlvItem> items = TlvParser.parseTlv(tlv);

        assertEquals("1122334455667788", items.get("9F26").getValue());
        assertEquals("0080008000", items.get("95").getValue());
        assertEquals(longValue.toString(), items.get("9F10").getValue());
    }
}

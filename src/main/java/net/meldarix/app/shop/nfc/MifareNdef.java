package net.meldarix.app.shop.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads and writes a member card on an NDEF tag (MIFARE Ultralight): the card holds one NDEF
 * text record with the data.
 */
public class MifareNdef {

    private final Context mContext;
    private final Tag mTag;
    private final Intent mIntent;

    public MifareNdef(Context context, Tag tag, Intent intent) {
        mContext = context;
        mTag = tag;
        mIntent = intent;
    }

    /**
     * The text of the card's first text record, or null when there is none.
     */
    public String readNFCDataFormat() {
        Ndef ndef = Ndef.get(mTag);
        // Ndef.get gives null when the tag doesn't support NDEF, e.g. an unformatted card.
        if (ndef == null) {
            return null;
        }
        try {
            ndef.connect();
            NdefMessage message = ndef.getNdefMessage();
            // A card with no NDEF message yet reads as null, the same as a card with no text
            // record.
            if (message == null) {
                return null;
            }
            // Only the first well-known text record counts, and any other records are ignored.
            for (NdefRecord record : message.getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                        && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    return parseText(record.getPayload());
                }
            }
            return null;
        } catch (IOException | FormatException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                ndef.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes data as the card's only text record, formatting an unformatted card first.
     */
    public boolean writeDataFormat(String data) {
        // A null language code makes the record use the default locale's language. Null data is
        // written as empty text.
        NdefMessage message = new NdefMessage(new NdefRecord[]{NdefRecord.createTextRecord(null, data == null ? "" : data)});
        try {
            Ndef ndef = Ndef.get(mTag);
            if (ndef != null) {
                ndef.connect();
                try {
                    // Nothing is written to a read-only card or to one whose capacity is smaller
                    // than the encoded message.
                    if (!ndef.isWritable() || ndef.getMaxSize() < message.toByteArray().length) {
                        return false;
                    }
                    ndef.writeNdefMessage(message);
                    return true;
                } finally {
                    ndef.close();
                }
            }
            // This is reached only when the tag has no NDEF support. Formatting writes the message
            // in the same step.
            NdefFormatable formatable = NdefFormatable.get(mTag);
            if (formatable != null) {
                formatable.connect();
                try {
                    formatable.format(message);
                    return true;
                } finally {
                    formatable.close();
                }
            }
        } catch (IOException | FormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A text record's payload: a status byte (bit 7 set for UTF-16, low 6 bits the length of the
     * language code), the language code, then the text.
     */
    private static String parseText(byte[] payload) {
        if (payload == null || payload.length == 0) {
            return "";
        }
        Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
        // Example: a status byte of 0x02 followed by "en" and "hi" gives a language length of 2,
        // so the text starts at index 3 and reads "hi".
        int langLength = payload[0] & 0x3F;
        int start = 1 + langLength;
        // A language length that runs past the end of the payload yields "" instead of an
        // exception.
        if (start > payload.length) {
            return "";
        }
        return new String(payload, start, payload.length - start, charset);
    }
}

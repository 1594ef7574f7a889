package net.meldarix.app.shop.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads and writes a member card on a MIFARE Classic tag. The card keeps its data in sector 1:
 * block 4 holds the data text and block 5 the password text (UTF-8, at most 16 bytes each, padded
 * with zeros). A card is issued by writing it with the shop's key (setKey) as key A and key B;
 * reKeyAKeyBControlCode() gives the sector its factory keys back.
 */
public class MifareClassicType {

    /**
     * Sector 1 is blocks 4–7 on every MIFARE Classic size: 4 holds the data, 5 the password, and 7
     * is the trailer.
     */
    private static final int SECTOR = 1;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Factory access bits of a sector trailer (keys A/B, transport configuration).
     */
    private static final byte[] DEFAULT_ACCESS = {(byte) 0xFF, (byte) 0x07, (byte) 0x80, (byte) 0x69};

    private final Context mContext;
    private final Tag mTag;
    private final Intent mIntent;
    /**
     * Until setKey is called the shop key equals the factory key, so blank and issued cards can't
     * be told apart.
     */
    private byte[] key = MifareClassic.KEY_DEFAULT;

    public MifareClassicType(Context context, Tag tag, Intent intent) {
        mContext = context;
        mTag = tag;
        mIntent = intent;
    }

    /**
     * The shop's card key; a MIFARE key is 6 bytes, so longer input is cut and shorter is padded
     * with zeros.
     */
    public void setKey(byte[] key) {
        // Arrays.copyOf adapts the length: a 4-byte key gets two zero bytes added, and an 8-byte
        // key loses its last two.
        this.key = Arrays.copyOf(key, 6);
    }

    /**
     * Returns {data, password} read from the card, or two nulls when the card can't be read with
     * the shop's key or the factory key.
     */
    public String[] readNFCDataFormat() {
        String[] data = new String[2];
        MifareClassic mfc = MifareClassic.get(mTag);
        if (mfc == null) {
            return data;
        }
        try {
            mfc.connect();
            // Tries the shop key first, then the factory key. A card opened with either one is
            // read the same way.
            if (authenticate(mfc, key) || authenticate(mfc, MifareClassic.KEY_DEFAULT)) {
                int first = mfc.sectorToBlock(SECTOR);
                data[0] = fromBlock(mfc.readBlock(first));
                data[1] = fromBlock(mfc.readBlock(first + 1));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(mfc);
        }
        return data;
    }

    /**
     * Writes data and password to the card. A blank card (factory key) is issued with the shop's
     * key at the same time. Returns false when the card can't be opened or written.
     */
    public boolean writeDataFormat(String data, String password) {
        MifareClassic mfc = MifareClassic.get(mTag);
        if (mfc == null) {
            return false;
        }
        try {
            mfc.connect();
            boolean blank = false;
            // A card counts as blank only when the shop key fails and the factory key opens it.
            if (!authenticate(mfc, key)) {
                if (!authenticate(mfc, MifareClassic.KEY_DEFAULT)) {
                    return false;
                }
                blank = true;
            }
            int first = mfc.sectorToBlock(SECTOR);
            // Data blocks are written before the trailer. If they fail, the card keeps its factory
            // keys and the write can be retried.
            mfc.writeBlock(first, toBlock(data));
            mfc.writeBlock(first + 1, toBlock(password));
            // Skipped when the shop key is the factory key, because the trailer would not change.
            if (blank && !Arrays.equals(key, MifareClassic.KEY_DEFAULT)) {
                mfc.writeBlock(trailer(mfc), trailerBlock(key));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(mfc);
        }
    }

    /**
     * 0 the card opens with the shop's key (issued), 1 it opens only with the factory key
     * (blank), 2 it opens with neither, 3 it could not be reached.
     */
    public int aliveStatus() {
        MifareClassic mfc = MifareClassic.get(mTag);
        if (mfc == null) {
            return 3;
        }
        try {
            mfc.connect();
            // When the shop key equals the factory key a card never reports 0, and an openable
            // card reports 1.
            if (authenticate(mfc, key) && !Arrays.equals(key, MifareClassic.KEY_DEFAULT)) {
                return 0;
            }
            if (authenticate(mfc, MifareClassic.KEY_DEFAULT)) {
                return 1;
            }
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        } finally {
            close(mfc);
        }
    }

    /**
     * Resets sector 1: empties the data and password and gives the sector the factory keys and
     * access bits again. Needs the shop's key.
     */
    public boolean reKeyAKeyBControlCode() {
        MifareClassic mfc = MifareClassic.get(mTag);
        if (mfc == null) {
            return false;
        }
        try {
            mfc.connect();
            if (!authenticate(mfc, key)) {
                return false;
            }
            int first = mfc.sectorToBlock(SECTOR);
            // Data is cleared before the trailer is written. Once the trailer holds the factory
            // keys, the shop key no longer opens the sector.
            mfc.writeBlock(first, new byte[MifareClassic.BLOCK_SIZE]);
            mfc.writeBlock(first + 1, new byte[MifareClassic.BLOCK_SIZE]);
            mfc.writeBlock(trailer(mfc), trailerBlock(MifareClassic.KEY_DEFAULT));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(mfc);
        }
    }

    private static boolean authenticate(MifareClassic mfc, byte[] key) throws IOException {
        // Tries key A, then key B with the same bytes, and is true if either authenticates.
        return mfc.authenticateSectorWithKeyA(SECTOR, key) || mfc.authenticateSectorWithKeyB(SECTOR, key);
    }

    private static int trailer(MifareClassic mfc) {
        // This is the last block of the sector, e.g. 4 + 4 - 1 = 7 for sector 1.
        return mfc.sectorToBlock(SECTOR) + mfc.getBlockCountInSector(SECTOR) - 1;
    }

    private static byte[] trailerBlock(byte[] key) {
        // Trailer layout: key A in bytes 0–5, access bytes in 6–9, key B in 10–15. The same key
        // goes in both slots.
        byte[] block = new byte[MifareClassic.BLOCK_SIZE];
        System.arraycopy(key, 0, block, 0, 6);
        System.arraycopy(DEFAULT_ACCESS, 0, block, 6, 4);
        System.arraycopy(key, 0, block, 10, 6);
        return block;
    }

    private static byte[] toBlock(String text) {
        byte[] block = new byte[MifareClassic.BLOCK_SIZE];
        if (text != null) {
            byte[] bytes = text.getBytes(UTF8);
            // Text longer than 16 bytes keeps only its first 16, e.g. five 3-byte UTF-8 characters
            // take 15. Shorter text is followed by zeros.
            System.arraycopy(bytes, 0, block, 0, Math.min(bytes.length, block.length));
        }
        return block;
    }

    private static String fromBlock(byte[] block) {
        int len = 0;
        // Reading stops at the first zero byte, so a text containing one is read only up to that
        // byte. An all-zero block gives an empty string.
        while (len < block.length && block[len] != 0) {
            len++;
        }
        return new String(block, 0, len, UTF8);
    }

    private static void close(MifareClassic mfc) {
        try {
            // A failed close is only logged, so it doesn't change the result already decided.
            mfc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

package net.meldarix.app.shop.viptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.nfc.NFCUtil;
import net.meldarix.app.shop.viptask.view.MemberLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;


/**
 * J59: reading a member's MIFARE Classic card with NFCUtil. No screen of the app uses NFCUtil yet, so the
 * test hosts it on the member login screen, as its foreground dispatch expects an activity. The system
 * delivers the tag in an intent; the shop's card key comes from the server (pos/Member/getCardPassword).
 * Reading the card's blocks is left out: under Robolectric a Tag does not keep its connected technology,
 * so MifareClassic refuses every command after connect().
 */
@RunWith(RobolectricTestRunner.class)
public class MemberNfcCardTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void memberCardIsReadWithTheShopsKeyFromTheServer() {
        NFCUtil nfc = hostedNfc();
        // The number is the 4-byte UID read little-endian as an unsigned decimal: 04 A2 3B 1C
        // gives 0x1C3BA204, which is 473670148.
        assertEquals("473670148", nfc.onNewIntent(discovered(card(new byte[]{0x04, (byte) 0xA2, 0x3B, 0x1C}))));
        // the shop's key of this card (sent DES-encoded) decodes and is set for reading it
        assertEquals("ok", cardKey(nfc, "473670148"));
    }

    @Test
    public void unknownCardGetsNoKey() {
        NFCUtil nfc = hostedNfc();
        String number = nfc.onNewIntent(discovered(card(new byte[]{0x11, 0x22, 0x33, 0x44})));
        // The same rule applied to 11 22 33 44 gives 0x44332211, which is 1144201745.
        assertEquals("1144201745", number);
        // This card's number gets no key from the server, and the callback's failure carries this
        // message.
        assertEquals("没有读取的密钥", cardKey(nfc, number));
    }

    /** Logged in at shop 101, the member login screen open and NFC on: it listens for cards while resumed. */
    private NFCUtil hostedNfc() {
        MemberLoginTest.loginAndPickShop(shop);
        // The hardware flag and the system feature are both set, so that the app sees NFC hardware
        // on this device.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MemberLoginActivity host = Robolectric.buildActivity(MemberLoginActivity.class, new Intent()).setup().get();
        // The adapter is enabled before nfc.onResume(), which the next lines expect to turn on
        // foreground dispatch for host.
        shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(true);
        NFCUtil nfc = new NFCUtil(host);
        nfc.onResume();
        assertSame(host, shadowOf(NfcAdapter.getDefaultAdapter(host)).getEnabledActivity());
        return nfc;
    }

    private static String cardKey(NFCUtil nfc, String number) {
        // A one-element array lets the anonymous callback store its answer. The entry stays null
        // until a callback has run, which is what the wait relies on.
        String[] result = new String[1];
        nfc.sendGetCardPassword(number, new NFCUtil.CardPwdCallBack() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFail(String info) {
                result[0] = info;
            }
        });
        Waits.until("the card key", () -> result[0] != null);
        return result[0];
    }

    private static Intent discovered(Tag tag) {
        // EXTRA_ID repeats the tag's UID, as the system's discovery intent carries it.
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
    }

    /** A MIFARE Classic 1K card (NFC-A, SAK 0x08) as the system describes it when it comes near. */
    private static Tag card(byte[] uid) {
        // "sak" and "atqa" are the keys of the NFC-A extras that describe the card.
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        // techs 1 (NFC-A) and 8 (MIFARE Classic), as the system lists them for such a card
        return new Tag(uid, new int[]{1, 8}, new Bundle[]{nfcA, new Bundle()}, 1, 0L, null);
    }
}

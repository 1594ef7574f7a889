// Stand-in for the pay SDK's device plugin (the jar in assets/zn_pos.zip that BasePayCall loads as its
// InteractiveListener adapter): the terminal's card reader and its receipt printer. It reads a card from
// the UPOS chip reader stand-in (reader 1, which a test presents a card to with IccCardReader.presentCard;
// the card's number in "cardNo", its track 2 in "track2"), and keeps the lines it printed in PRINTED.
// No PIN block or serial is encrypted: the "ciphertext" is the plain text.
package com.rennemex.jfpalpay.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.dorsaza.upos.uapi.device.reader.icc.OnSearchIccCardListener;
import com.rennemex.jfpalpay.pos.interactive.InteractiveListener;
import com.rennemex.jfpalpay.pos.interactive.UIStateListener;

import java.util.ArrayList;
import java.util.List;

public class CardTerminal implements InteractiveListener {

    /** The terminal's serial (20 characters, as the SDK cuts it). */
    static final String SN = "00007403000100201506";

    public static final List<String> PRINTED = new ArrayList<String>();

    public CardTerminal(Context context) {
    }

    @Override
    public boolean checkPaper() {
        return true;
    }

    @Override
    public String getTUSNPlaintext() {
        return getSN();
    }

    @Override
    public void printImg(Bitmap bitmap) {
        PRINTED.add("[image]");
    }

    @Override
    public void printLine(int linesLength) {
    }

    @Override
    public void printText(String text, int textSize, String... fonts) {
        PRINTED.add(text);
    }

    @Override
    public void reset() {
        cancelDevice();
    }

    @Override
    public void setPayMode(int payMode) {
    }

    @Override
    public boolean showQR(String code) {
        return false;
    }

    @Override
    public boolean signIn(String str, String str2) {
        return true;
    }

    @Override
    public boolean signInRID(String rid) {
        return true;
    }

    @Override
    public String getTUSNCiphertext(String str) {
        return str;
    }

    /** Waits for a card on the chip reader; the card or the reader's error goes to the listener. */
    @Override
    public String trade(String tradeType, String salePrice, int delayMin, final UIStateListener listener) {
        listener.updateUIForWaitSwipeCard();
        try {
            IccCardReader.get(1).searchCard(new OnSearchIccCardListener.Stub() {
                @Override
                public void onSearchResult(int retCode, Bundle outMap) {
                    if (retCode != 0 || outMap == null || outMap.getString("cardNo") == null) {
                        listener.error(String.valueOf(retCode), "读卡失败，卡片已移出");
                        return;
                    }
                    listener.updateUIForSCType("IC Card");
                    String track2 = outMap.getString("track2", outMap.getString("cardNo") + "D");
                    listener.complete(outMap.getString("cardNo"), getSN(), track2, "00000000", "", "");
                }
            }, delayMin, new String[]{"CPUCARD"});
        } catch (RemoteException e) {
            listener.error("", e.getMessage());
        }
        return "";
    }

    @Override
    public boolean openDevice() {
        return true;
    }

    @Override
    public void cancelDevice() {
        try {
            IccCardReader.get(1).stopSearch();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public String getSN() {
        return SN;
    }
}

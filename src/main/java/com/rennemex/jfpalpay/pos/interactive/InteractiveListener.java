/*
 * Declares the device operations callers drive, from printing and sign-in to trade; trade is the
 * only method taking a UIStateListener, the callback type SwipeListener implements for card-read
 * results.
 */
package com.rennemex.jfpalpay.pos.interactive;

import android.graphics.Bitmap;

public interface InteractiveListener {

     boolean checkPaper();

     String getTUSNPlaintext();

     void printImg(Bitmap bitmap);

     void printLine(int linesLength);

     void printText(String text, int textSize, String... fonts);

     void reset();

     void setPayMode(int payMode);

     boolean showQR(String code);

     boolean signIn(String str, String str2);

     boolean signInRID(String rid);

     String getTUSNCiphertext(String str);

     String trade(String tradeType, String salePrice, int delayMin, UIStateListener uiStateListener);

     boolean openDevice();

     void cancelDevice();

     void hide();

     String getSN();
}

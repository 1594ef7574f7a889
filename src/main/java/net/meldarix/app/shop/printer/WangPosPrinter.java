/*
 * Drives a Weipos lattice printer through its SDK and implements the SDPrinter operations on top
 * of it. A single shared LatticePrinter is opened when the instance is built, and get() builds a
 * new instance whenever either the printer or the instance is still null. Text methods turn the
 * FontSize enum into an SDK size, and the centring methods pad the text with leading blanks.
 * Images and QR codes become black-and-white PNG bytes. Every print call quietly does nothing
 * while the printer failed to open, and printer events are shown as toasts.
 */
package net.meldarix.app.shop.printer;

import android.content.Context;
import android.graphics.Bitmap;

import cn.weipass.pos.sdk.IPrint;
import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.utils.BitmapUtil;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * @Summary:旺pos打印机
 */
public class WangPosPrinter extends SDPrinter {

    private final static String TAG = WangPosPrinter.class.getSimpleName();

    /**
     * Shared instance that get() returns, rebuilt together with the printer.
     */
    private static WangPosPrinter mWangPosPrinter;

    private static Context mActivity = MyApplication.getContext();
    /**
     * Static, so all instances share one printer handle; it stays null when opening throws or
     * returns null, and each print method checks it before use.
     */
    private static LatticePrinter mLatticePrinter;

    /**
     * 一行字节数384
     */
    public static final int rowSize = 384;

    /**
     * 汉字小号=48(指的是半角英文和字母)
     */
    public static final int smallSize = 48;
    /**
     * 汉字中号=32(指的是半角英文和字母)
     */
    public static final int mediumSize = 32;
    /**
     * 汉字大号=24(指的是半角英文和字母)
     */
    public static final int largeSize = 24;
    /**
     * Extra large fits 16 half-width characters per row, following the pattern of the sizes above.
     */
    public static final int extralargeSize = 16;

    /**
     * Private so that instances come only from get(); a failure is logged and swallowed, which
     * leaves mLatticePrinter null for get() to retry.
     */
    private WangPosPrinter() {
        try {
            mLatticePrinter = WeiposImpl.as().openLatticePrinter();
            if (mLatticePrinter != null)
                mLatticePrinter.setOnEventListener(new WangPosOnEventListener());
        } catch (Exception e) {
            CommonUtil.debug(TAG, "旺Pos打印初始化失败！");
        }
    }

    /**
     * Inner class, so it can reach getPrintErrorInfo; it is registered on the printer once opening
     * succeeds.
     */
    private class WangPosOnEventListener implements IPrint.OnEventListener {

        @Override
        public void onEvent(int what, String msg) {
            // 事件 7 和 3 不提示
            if (7 != what && 3 != what) {
                // Codes 0, 1, 2, 4, 5, 6 and 8 map to the Chinese messages in getPrintErrorInfo.
                String info = getPrintErrorInfo(what, msg);
                CommonUtil.showToast(info);
            }
        }
    }

    /**
     * Nothing is bound by this class, so there is nothing to release.
     */
    @Override
    public void unBindService() {
    }

    /**
     * @Summary:  单件模式
     */
    public static WangPosPrinter get() {
        // Checking the printer as well as the instance means that a failed open is tried again on
        // the next call, not kept for good.
        if (mLatticePrinter == null || mWangPosPrinter == null) {
            mWangPosPrinter = new WangPosPrinter();
        }
        return mWangPosPrinter;
    }


    @Override
    public void printTextCenter(FontSize fontSize, String text) {
        // blockNum is the spare room on a row, found as capacity minus length(text); half of it
        // goes in front, so the text sits centred. For example, MIDDLESIZE with a text of length
        // 10 gives 32 - 10 = 22 and 11 leading blanks.
        int blockNum = 0;
        LatticePrinter.FontSize size = LatticePrinter.FontSize.MEDIUM;
        switch (fontSize) {
            case SIMALLSIZE:
                size = LatticePrinter.FontSize.SMALL;
                blockNum = smallSize - length(text);
                break;
            case MIDDLESIZE:
                size = LatticePrinter.FontSize.MEDIUM;
                blockNum = mediumSize - length(text);
                break;
            case BIGSIZE:
                size = LatticePrinter.FontSize.LARGE;
                blockNum = largeSize - length(text);
                break;
            case BIGBIGSIZE:
                size = LatticePrinter.FontSize.EXTRALARGE;
                blockNum = extralargeSize - length(text);
                break;
            // Unmatched sizes keep MEDIUM and a blockNum of 0, so the text prints with no padding.
            default:
                break;
        }

        if (mLatticePrinter != null)
            mLatticePrinter.printText(getBlankBySize(blockNum / 2) + text + "\n", LatticePrinter.FontFamily.SONG, size, LatticePrinter.FontStyle.NORMAL);
    }

    @Override
    public void printTextCenterBold(FontSize fontSize, String text) {
        // Same centring arithmetic as printTextCenter; only the font style differs.
        int blockNum = 0;
        LatticePrinter.FontSize size = LatticePrinter.FontSize.MEDIUM;
        switch (fontSize) {
            case SIMALLSIZE:
                size = LatticePrinter.FontSize.SMALL;
                blockNum = smallSize - length(text);
                break;
            case MIDDLESIZE:
                size = LatticePrinter.FontSize.MEDIUM;
                blockNum = mediumSize - length(text);
                break;
            case BIGSIZE:
                size = LatticePrinter.FontSize.LARGE;
                blockNum = largeSize - length(text);
                break;
            case BIGBIGSIZE:
                size = LatticePrinter.FontSize.EXTRALARGE;
                blockNum = extralargeSize - length(text);
                break;
            default:
                break;
        }

        if (mLatticePrinter != null)
            mLatticePrinter.printText(getBlankBySize(blockNum / 2) + text + "\n", LatticePrinter.FontFamily.SONG, size, LatticePrinter.FontStyle.BOLD);
    }

    @Override
    public void printTextLeft(FontSize fontSize, String text) {
        // Left-aligned text needs no padding; only the size mapping is required.
        LatticePrinter.FontSize size = LatticePrinter.FontSize.MEDIUM;
        switch (fontSize) {
            case SIMALLSIZE:
                size = LatticePrinter.FontSize.SMALL;
                break;
            case MIDDLESIZE:
                size = LatticePrinter.FontSize.MEDIUM;
                break;
            case BIGSIZE:
                size = LatticePrinter.FontSize.LARGE;
                break;
            case BIGBIGSIZE:
                size = LatticePrinter.FontSize.EXTRALARGE;
                break;
            default:
                break;
        }

        if (mLatticePrinter != null)
            mLatticePrinter.printText(text + "\n", LatticePrinter.FontFamily.SONG, size, LatticePrinter.FontStyle.NORMAL);
    }

    @Override
    public void printTextLeftBold(FontSize fontSize, String text) {
        // Same as printTextLeft but bold.
        LatticePrinter.FontSize size = LatticePrinter.FontSize.MEDIUM;
        switch (fontSize) {
            case SIMALLSIZE:
                size = LatticePrinter.FontSize.SMALL;
                break;
            case MIDDLESIZE:
                size = LatticePrinter.FontSize.MEDIUM;
                break;
            case BIGSIZE:
                size = LatticePrinter.FontSize.LARGE;
                break;
            case BIGBIGSIZE:
                size = LatticePrinter.FontSize.EXTRALARGE;
                break;
            default:
                break;
        }

        if (mLatticePrinter != null)
            mLatticePrinter.printText(text + "\n", LatticePrinter.FontFamily.SONG, size,
                    LatticePrinter.FontStyle.BOLD);
    }

    @Override
    public void printOneLine(FontSize fontSize) {
        LatticePrinter.FontSize size = LatticePrinter.FontSize.MEDIUM;
        // The rule is as wide as the row capacity for the chosen size, so that it spans the paper;
        // MIDDLESIZE gives 32 dashes, and the default case prints only a newline.
        int blockNum = 0;
        switch (fontSize) {
            case SIMALLSIZE:
                blockNum = smallSize;
                size = LatticePrinter.FontSize.SMALL;
                break;
            case MIDDLESIZE:
                blockNum = mediumSize;
                size = LatticePrinter.FontSize.MEDIUM;
                break;
            case BIGSIZE:
                blockNum = largeSize;
                size = LatticePrinter.FontSize.LARGE;
                break;
            case BIGBIGSIZE:
                blockNum = extralargeSize;
                size = LatticePrinter.FontSize.EXTRALARGE;
                break;
            default:
                break;
        }
        String line = "";
        for (int i = 0; i < blockNum; i++) {
            line += "-";
        }
        if (mLatticePrinter != null)
            mLatticePrinter.printText(line + "\n", LatticePrinter.FontFamily.SONG, size,
                    LatticePrinter.FontStyle.BOLD);
    }

    /**
     * Feeds the given count to the SDK feed call to advance the paper.
     */
    @Override
    public void printLineWrap(int line) {
        if (mLatticePrinter != null) {
            mLatticePrinter.feed(line);
        }
    }

    @Override
    public void printColumnsText(String[] colsText, int[] colsWidth, int[] colsAlign) {
        // Each column is written as its text followed by blanks up to colsWidth[i], which leaves
        // every cell left-filled. For example, width 16 with "Tea" (length 3) adds 13 blanks.
        // colsWidth must be at least as long as colsText, and every row prints at MEDIUM size.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < colsText.length; i++) {
            sb.append(colsText[i] + getBlankBySize(colsWidth[i] - length(colsText[i])));
        }

        sb.append("\n");
        if (mLatticePrinter != null)
            mLatticePrinter.printText(sb.toString(), LatticePrinter.FontFamily.SONG, LatticePrinter.FontSize.MEDIUM, LatticePrinter.FontStyle.NORMAL);
    }


    @Override
    public void printBitmap(Bitmap mBitmap, BitmapUtil.BitmapSize bitmapSize, BitmapUtil.Gravity gravity) {
        // The image is scaled first, then made black and white, then placed according to gravity
        // inside the bitmap itself. That is why the SDK call always gets CENTER.
        if (mLatticePrinter != null)
            mLatticePrinter.printImage(bitmap2Bytes(BitmapUtil.setBitmapGravity(gravity, BitmapUtil.convertToBlackWhite(BitmapUtil.zoomImg(mBitmap, bitmapSize)))), IPrint.Gravity.CENTER);
    }

    @Override
    public void printQRCode(String text, BitmapUtil.BitmapSize bitmapSize, BitmapUtil.Gravity gravity) {
        // 得到bitmap
        try {
            // encodeQRCode comes from SDPrinter; level L is the lowest error-correction level of
            // the QR standard.
            Bitmap qrCodeBitmap = encodeQRCode(text, ErrorCorrectionLevel.L, 8);
            printBitmap(qrCodeBitmap, bitmapSize, gravity);

        } catch (WriterException e) {
            // On an encoding failure the trace is printed and nothing reaches the printer.
            e.printStackTrace();
        }
    }


    /**
     * PNG is lossless, so Android ignores the quality value of 100, and the black-and-white pixels
     * reach printImage unchanged.
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    public void submitPrint() {
        // Skipped, like the other calls, when no printer was opened.
        if (mLatticePrinter != null)
            mLatticePrinter.submitPrint();
    }


    /**
     * Codes without a case, including 3 and 7, map to an empty string; msg is not used.
     */
    private static String getPrintErrorInfo(int what, String msg) {
        String info = "";
        switch (what) {
            case 0:
                info = "打印机未知错误";
                break;
            case 1:
                info = "打印机缺纸";
                break;
            case 2:
                info = "打印机卡纸";
                break;
            case 4:
                info = "打印机高温";
                break;
            case 5:
                info = "连接打印机成功";
                break;
            case 6:
                info = "连接打印机失败";
                break;
            case 8:
                info = "打印失败";
                break;
            default:
                break;

        }
        return info;

    }
}

/*
 * Drives a printer through a vendor SDK whose PrinterManager buffers text and bitmaps until
 * startPrint is called. The singleton logs in to the device service in its constructor. The login
 * listener then creates and initialises the PrinterManager and one shared FontConfig, and until
 * that callback runs both stay null and each print method returns without doing anything. Text
 * methods reuse that single FontConfig, setting bold and size on it before each call. Centring is
 * done by prefixing spaces computed from the per-size characters-per-line constants and length().
 * submitPrint starts printing everything that has been queued.
 */
package net.meldarix.app.shop.printer;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.sdk.printer.BoldEnum;
import com.dorsaza.upos.sdk.printer.FeedCount;
import com.dorsaza.upos.sdk.printer.FeedUnitEnum;
import com.dorsaza.upos.sdk.printer.FontConfig;
import com.dorsaza.upos.sdk.printer.FontSizeEnum;
import com.dorsaza.upos.sdk.printer.OnPrintResultListener;
import com.dorsaza.upos.sdk.printer.PrinterManager;
import com.dorsaza.upos.sdk.system.BaseSystemManager;
import com.dorsaza.upos.sdk.system.OnServiceStatusListener;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.utils.BitmapUtil;

/**
 * UMS POS打印实现类
 */

public class UmsPrinter extends SDPrinter {

    /**
     * 小号字体一行可打印的字符数
     */
    public static final int smallSize = 48;
    /**
     * 大号字体一行可打印的字符数
     */
    public static final int largeSize = 24;


    /** 通道打印机，固定长度 一行 384 个像素 */
    public static final int rowSize = 384;

    /**
     * 中号字体一行可打印的字符数
     */
    public static final int mediumSize = 32;

    /**
     * 特大号字体一行可打印的字符数
     */
    public static final int extralargeSize = 16;

    /**
     * Stays null until the login listener creates it; every print method checks it first.
     */
    private PrinterManager mPrinter;

    /**
     * Created by the first get() call and returned unchanged by every later call.
     */
    private static UmsPrinter umsPrinter;

    /**
     * One mutable config shared by all text methods. Each text method sets both bold and size
     * before printing, so earlier calls do not leak their style.
     */
    private FontConfig mFontConfig;


    private UmsPrinter(){
            // 设备登录
            try {
                // Login is asynchronous, and the printer is set up inside the listener. It
                // therefore exists only after the service reports a status.
                BaseSystemManager.getInstance().deviceServiceLogin(MyApplication.getContext(), null, "YOUR_APP_ID", new OnServiceStatusListener() {
                    @Override
                    public void onStatus(int status) {

                        try {
                            mPrinter = new PrinterManager();
                            // initPrinter runs right after construction and before any text or
                            // bitmap is queued.
                            mPrinter.initPrinter();

                            // Starts as regular weight at middle size; the text methods overwrite
                            // both fields before use.
                            mFontConfig = new FontConfig();
                            mFontConfig.setBold(BoldEnum.NOT_BOLD);
                            mFontConfig.setSize(FontSizeEnum.MIDDLE);
                        } catch (SdkException e) {
                            e.printStackTrace();
                        } catch (CallServiceException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }catch (Exception e){
                // If login throws, the singleton keeps null printer fields and every print call
                // becomes a no-op.
                e.printStackTrace();
            }
    }

    /**
     * Because the instance is cached, a failed login is not retried by later get() calls.
     */
    public static UmsPrinter get(){
        if(umsPrinter == null){
            umsPrinter = new UmsPrinter();
        }
        return umsPrinter;
    }

    /**
     * Nothing is bound by this class, so there is nothing to release.
     */
    @Override
    public void unBindService() {

    }

    @Override
    public void printTextCenter(FontSize size, String text) {
        if (mPrinter != null && mFontConfig != null) {
            // 清除设置粗体
            mFontConfig.setBold(BoldEnum.NOT_BOLD);
            int length = 0;
            // length is the line's character capacity minus the text's display width, and half of
            // it becomes leading spaces. For example, MIDDLESIZE has 32 cells; "合计12" has width 6,
            // which leaves 26 and gives 13 spaces. BIGBIGSIZE centres against 16 cells but prints
            // with FontSizeEnum.BIG, the same font as BIGSIZE.
            switch (size) {
                case SIMALLSIZE:
                    // 代表着一行能打印多少个相同的字
                    length = smallSize - length(text);
                    mFontConfig.setSize(FontSizeEnum.SMALL);
                    break;
                case BIGSIZE:
                    // 打印居中处理
                    length = largeSize - length(text);
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
                case MIDDLESIZE:
                    // 打印居中处理
                    length = mediumSize - length(text);
                    mFontConfig.setSize(FontSizeEnum.MIDDLE);
                    break;
                case BIGBIGSIZE:
                    // 打印居中处理
                    length = extralargeSize - length(text);
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
            }
            try {
                // Integer division drops an odd leftover cell, so that cell ends up on the right.
                // Text wider than the line gives a negative length, which produces no padding.
                mPrinter.setPrnText(getBlankBySize((int)(length / 2))+ text, mFontConfig);
            } catch (CallServiceException e) {
                e.printStackTrace();
            } catch (SdkException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printTextCenterBold(FontSize size, String text) {
        if (mPrinter != null && mFontConfig != null) {
            // Same centring as printTextCenter but bold; the next non-bold call clears the bold on
            // the shared config.
            mFontConfig.setBold(BoldEnum.BOLD);
            int length = 0;
            switch (size) {
                case SIMALLSIZE:
                    // 代表着一行能打印多少个相同的字
                    length = smallSize - length(text);
                    mFontConfig.setSize(FontSizeEnum.SMALL);
                    break;
                case BIGSIZE:
                    // 打印居中处理
                    length = largeSize - length(text);
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
                case MIDDLESIZE:
                    // 打印居中处理
                    length = mediumSize - length(text);
                    mFontConfig.setSize(FontSizeEnum.MIDDLE);
                    break;
                case BIGBIGSIZE:
                    // 打印居中处理
                    length = extralargeSize - length(text);
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
            }
            try {
                mPrinter.setPrnText(getBlankBySize((int)(length / 2)) + text, mFontConfig);
            } catch (CallServiceException e) {
                e.printStackTrace();
            } catch (SdkException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printTextLeft(FontSize size, String text) {
        if (mPrinter != null && mFontConfig != null) {
            // 清除设置粗体
            mFontConfig.setBold(BoldEnum.NOT_BOLD);
            // No padding is added; only the font size is chosen, and BIGBIGSIZE and BIGSIZE both
            // map to BIG.
            switch (size) {
                case SIMALLSIZE:
                    mFontConfig.setSize(FontSizeEnum.SMALL);
                    break;
                case BIGSIZE:
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
                case MIDDLESIZE:
                    mFontConfig.setSize(FontSizeEnum.MIDDLE);
                    break;
                case BIGBIGSIZE:
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
            }
            try {
                mPrinter.setPrnText(text, mFontConfig);
            } catch (CallServiceException e) {
                e.printStackTrace();
            } catch (SdkException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printTextLeftBold(FontSize size, String text) {
        if (mPrinter != null && mFontConfig != null) {
            // Bold stays set on the shared config until the next method overwrites it.
            mFontConfig.setBold(BoldEnum.BOLD);
            switch (size) {
                case SIMALLSIZE:
                    mFontConfig.setSize(FontSizeEnum.SMALL);
                    break;
                case BIGSIZE:
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
                case MIDDLESIZE:
                    mFontConfig.setSize(FontSizeEnum.MIDDLE);
                    break;
                case BIGBIGSIZE:
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
            }
            try {
                mPrinter.setPrnText(text, mFontConfig);
            } catch (CallServiceException e) {
                e.printStackTrace();
            } catch (SdkException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printOneLine(FontSize size) {
        if (mPrinter != null && mFontConfig != null) {
            // The separator is printed bold, and its dash count equals the characters per line.
            // BIGBIGSIZE uses largeSize (24), the same as BIGSIZE, matching the BIG font both use.
            mFontConfig.setBold(BoldEnum.BOLD);
            int length = 0;
            switch (size){
                case SIMALLSIZE:
                    // 代表着一行能打印多少个相同的字
                    length = smallSize;
                    mFontConfig.setSize(FontSizeEnum.SMALL);
                    break;
                case BIGSIZE:
                    length = largeSize;
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
                case MIDDLESIZE:
                    length =  mediumSize;
                    mFontConfig.setSize(FontSizeEnum.MIDDLE);
                    break;
                case BIGBIGSIZE:
                    length = largeSize;
                    mFontConfig.setSize(FontSizeEnum.BIG);
                    break;
            }
            String mBlank = "";

            // Builds one dash per cell; for example, MIDDLESIZE gives 32 dashes.
            for (int i = 0; i < length; i++) {
                mBlank += "-";
            }
            try {
                mPrinter.setPrnText(mBlank, mFontConfig);
            } catch (CallServiceException e) {
                e.printStackTrace();
            } catch (SdkException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printLineWrap(int line) {
        if (mPrinter != null && mFontConfig != null) {
            try {
                // The feed is counted in lines, not in pixels.
                FeedCount feedCount = new FeedCount();
                feedCount.setNum(line);
                feedCount.setUnit(FeedUnitEnum.LINE);
                mPrinter.feedPaper(feedCount);
            } catch (CallServiceException e) {
                e.printStackTrace();
            } catch (SdkException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printColumnsText(String[] col, int[] colWidth, int[] colAlign) {
        if (mPrinter != null && mFontConfig != null) {
            // Column text always prints at middle size in regular weight, whatever the earlier
            // calls set.
            mFontConfig.setSize(FontSizeEnum.MIDDLE);
            mFontConfig.setBold(BoldEnum.NOT_BOLD);
            StringBuilder builder = new StringBuilder();
            // Each cell is padded with spaces to its colWidth in display cells; for example, a
            // width of 10 with "可乐" (width 4) adds 6 spaces. A cell wider than its width gets no
            // padding and pushes the later columns right. colWidth needs at least col.length
            // entries.
            for (int i = 0; i < col.length; i++) {
                builder.append(col[i] + getBlankBySize(colWidth[i] - length(col[i])));
            }
            builder.append("");
            if (mPrinter != null) {
                try {
                    mPrinter.setPrnText(builder.toString(), mFontConfig);
                } catch (CallServiceException e) {
                    e.printStackTrace();
                } catch (SdkException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void printBitmap(Bitmap bitmap, BitmapUtil.BitmapSize size, BitmapUtil.Gravity gravity) {
        // Only the printer is required here, because bitmaps do not use the font config.
        if (mPrinter == null){
            return;
        }

        try {
            // Same pipeline as the other implementations: scale, convert to black and white,
            // position by gravity, then queue the image.
            Bitmap resultBmp = BitmapUtil.zoomImg(bitmap,size);
            resultBmp = BitmapUtil.convertToBlackWhite(resultBmp);
            resultBmp = BitmapUtil.setBitmapGravity(gravity, resultBmp);
            mPrinter.setBitmap(resultBmp);
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (CallServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printQRCode(String info, BitmapUtil.BitmapSize size, BitmapUtil.Gravity gravity) {
        try {
            // Level L with 8 pixels per module, rescaled by printBitmap to the requested size.
            Bitmap bitmap = encodeQRCode(info,ErrorCorrectionLevel.L,8);
            printBitmap(bitmap,size,gravity);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitPrint() {
        // Without a printer nothing can have been queued, so there is nothing to start.
        if(mPrinter == null){
            return;
        }
        try {
            // Starts printing everything queued since the last start; the result code passed to
            // the listener is not acted on here.
            mPrinter.startPrint(new OnPrintResultListener() {
                @Override
                public void onPrintResult(int i) {

                }
            });
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (CallServiceException e) {
            e.printStackTrace();
        }
    }

}

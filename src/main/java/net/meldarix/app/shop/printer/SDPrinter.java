/*
 * Defines the common printing surface that each device-specific printer implements: aligned text
 * in four font sizes, separator lines, line feeds, column text, bitmaps and QR codes, followed by
 * submitPrint. getSDPrinter chooses an implementation from DeviceUtil checks. The static helpers
 * let subclasses pad text by display width, and encodeQRCode turns a string into a bitmap that
 * subclasses then pass to printBitmap. Callers queue content through the print methods and call
 * submitPrint at the end, and unBindService releases whatever the implementation holds.
 */
package net.meldarix.app.shop.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Hashtable;

import net.meldarix.app.shop.utils.BitmapUtil;
import net.meldarix.app.shop.utils.DeviceUtil;

/**
 * 通道打印使用的打印类
 */

public abstract class SDPrinter {

    /**
     * 字体大小
     */
    public enum FontSize{
        /**
         * Each constant carries a point size in mFontSize. Some implementations pass that number
         * straight to the device, while others only switch on the constant and map it to their own
         * size enum.
         */
        BIGBIGSIZE (42),
        BIGSIZE(32),
        MIDDLESIZE(22),
        SIMALLSIZE(16);



        FontSize(int size){
            mFontSize = size;
        }

        /**
         * Package-private so subclasses in this package read it directly; it is set once per
         * constant by the constructor.
         */
        int mFontSize;
    }

    /**
     * 获取需要的打印机
     * @param activity
     * @return
     */
    public static SDPrinter getSDPrinter(Activity activity){
        // The checks run in this order, so a device matching more than one gets the first
        // implementation. Two branches return shared singletons, while the middle one creates a
        // new instance that binds a service on every call, so callers should keep the returned
        // object and call unBindService on it.
        if(DeviceUtil.isUmsPosDevice()){
            // UMS POS打印实现
            return UmsPrinter.get();
        }else if (DeviceUtil.isSunMiPosDevice()){
            // 商米Pos打印实现
            return new SunmiPrinter(activity);
        }else if (DeviceUtil.isWeiPosDevice()){
            // 旺POS打印实现
            return WangPosPrinter.get();
        }
        // Any device that matches none of the checks gets null, and callers must handle it.
        return null;
    }


    /**
     * 计算文字长度
     * @param s 需要计算长度的文字
     * @return 返回该文字的长度
     */
    protected static int length(String s) {
        // A null string counts as zero width so the padding arithmetic in subclasses still works.
        if (s == null)
            return 0;
        char[] c = s.toCharArray();
        int len = 0;
        // Counts width in half-width cells: an ASCII char adds 1 and any other char adds 2. For
        // example, "ab中" gives 1 + 1 + 2 = 4. A surrogate pair counts 4, because both halves are
        // above 0x7F.
        for (int i = 0; i < c.length; i++) {
            len++;
            if (!isLetter(c[i])) {
                len++;
            }
        }
        return len;
    }

    /**
     * 判断字符是否为单字节(ASCII)字符
     * @param c
     * @return
     */
    protected static boolean isLetter(char c) {
        // c / 0x80 is 0 only for values 0–127, so this returns true exactly for 7-bit ASCII
        // characters.
        int k = 0x80;
        return c / k == 0 ? true : false;
    }

    /**
     * 获取需要的空格占位符
     *
     * @param size 空格数量
     * @return
     */
    protected static String getBlankBySize(int size) {
        String mBlank = "";

        // A zero or negative size skips the loop and returns "", so callers may pass a negative
        // remaining width when the text is wider than the line.
        for (int i = 0; i < size; i++) {
            mBlank += " ";
        }

        return mBlank;
    }

    /**
     * 解绑打印服务
     */
    public abstract void unBindService();

    /**
     * 打印居中文本
     * @param size
     * @param text
     */
    public abstract void printTextCenter(FontSize size, String text);

    /**
     * The bold variants take the same arguments, and an implementation may fall back to the plain
     * version.
     */
    public abstract void printTextCenterBold(FontSize size, String text);


    /**
     * 打印靠左文本
     * @param size
     * @param text
     */
    public abstract void printTextLeft(FontSize size, String text);

    public abstract void printTextLeftBold(FontSize size, String text);


    /**
     * 打印分割横线
     * @param size 横线的字体大小
     */
    public abstract void printOneLine(FontSize size);

    /**
     * 打印换行符
     * @param line 需要换行的数量
     */
    public abstract void printLineWrap(int line);

    /**
     * 打印多列文字
     * @param col 列内容
     * @param colWidth 每列的长度
     * @param colAlign 对齐方式
     */
    public abstract void printColumnsText(String[] col, int[] colWidth, int[] colAlign);

    /**
     * 打印图片的 底层代码的处理
     * @param bitmap 需要打印的图片
     * @param size 图片大小
     * @param gravity 图片对齐方式
     */
    public abstract void printBitmap(Bitmap bitmap, BitmapUtil.BitmapSize size, BitmapUtil.Gravity gravity);

    /**
     * 打印二维码
     * @param info 需要打印的二维码内容
     * @param size 图片大小
     */
    public abstract void printQRCode(String info, BitmapUtil.BitmapSize size, BitmapUtil.Gravity gravity);

    /**
     * 需要打印的数据更新完毕，需要打印数据
     */
    public abstract void submitPrint();

    /**
     * 生成一个二维码图片
     * @param barcodeText
     * @param level
     * @param dimToPixel
     * @return
     * @throws WriterException
     */
    protected Bitmap encodeQRCode(String barcodeText, ErrorCorrectionLevel level, int dimToPixel)
            throws WriterException {
        // The hints ask ZXing to encode the content as UTF-8 bytes, so non-ASCII text such as
        // Chinese survives, and they repeat the error correction level.
        Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
        hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hint.put(EncodeHintType.ERROR_CORRECTION, level);
        QRCode qrCode = new QRCode();
        // Fills qrCode with the chosen version and module matrix; throws WriterException when the
        // content does not fit at this level.
        Encoder.encode(barcodeText, level, hint, qrCode);
        ByteMatrix matrix = qrCode.getMatrix();
        int qrCodeWidth = matrix.getWidth();
        int qrCodeHeight = matrix.getHeight();
        // Each module becomes a dimToPixel × dimToPixel square. For example, a 21×21 matrix at 8
        // gives a 168×168 bitmap. Only the matrix is drawn, with no border added around it.
        Bitmap bitmap = Bitmap.createBitmap(qrCodeWidth * dimToPixel,
                qrCodeHeight * dimToPixel, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The whole bitmap is painted white first, so only the dark modules need drawing.
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        /* 绘制二维码中的黑色模块 */
        for (int referenceY = 0; referenceY < qrCodeHeight; ++referenceY) {
            for (int referenceX = 0; referenceX < qrCodeWidth; ++referenceX) {
                // A cell value of 1 marks a dark module; every other value stays white.
                if (matrix.get(referenceX, referenceY) == 1)
                    canvas.drawRect(referenceX * dimToPixel, referenceY * dimToPixel,
                            (referenceX + 1) * dimToPixel, (referenceY + 1) * dimToPixel, paint);
            }
        }
        return bitmap;
    }


    /**
     * A single-method callback that hands a Bitmap to the listener.
     */
    public interface PrinterDownImageListener{

        void getBitmap(Bitmap bitmap);

    }

}

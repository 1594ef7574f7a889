/*
 * Drives a printer exposed as a bound AIDL service. The constructor starts an asynchronous bind,
 * and the ServiceConnection stores the service proxy once connected. Each print method checks that
 * proxy and, when it is present, sends alignment, font and content commands in order. Calls made
 * before the connection completes or after a disconnect do nothing. Errors the service reports
 * through the shared callback are shown as toasts on the activity's UI thread.
 */
package net.meldarix.app.shop.printer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import net.meldarix.app.shop.utils.BitmapUtil;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 商米打印实现类
 */

public class SunmiPrinter extends SDPrinter {

    /**
     * mWoyouService stays null until onServiceConnected runs, so print calls made right after
     * construction are silently dropped.
     */
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWoyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy turns later print calls into no-ops instead of calls on a dead
            // binder.
            mWoyouService = null;
        }
    };

    /**
     * One callback instance is passed with every command; only onRaiseException does anything.
     */
    private ICallback callback = new ICallback.Stub() {

        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {

        }

        @Override
        public void onReturnString(String value) throws RemoteException {

        }

        // Binder callbacks arrive off the main thread, so the Toast is posted to the activity's UI
        // thread.
        @Override
        public void onRaiseException(int code, final String msg) throws RemoteException {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    private IWoyouService mWoyouService;

    private Activity mActivity;

    /**
     * The binding belongs to this activity, so unBindService has to run on the same instance
     * before the activity goes away.
     */
    public SunmiPrinter(Activity activity) {
        mActivity = activity;
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // BIND_AUTO_CREATE starts the service if it is not already running.
        activity.bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unBindService() {
        // connService is assigned at construction, so in practice only a null activity returns
        // early here.
        if (mActivity == null || connService == null) {
            return;
        }
        mActivity.unbindService(connService);
    }

    @Override
    public void printTextCenter(FontSize size, String text) {
        if (mWoyouService != null) {
            try {
                // 首先设置打印对齐
                mWoyouService.setAlignment(1, callback);
                // 一次输入打印一行文字
                mWoyouService.printTextWithFont(text + "\n", "", size.mFontSize, callback);
                // 设置回左对齐
                mWoyouService.setAlignment(0, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No bold is applied on this device; the text prints the same as printTextCenter.
     */
    @Override
    public void printTextCenterBold(FontSize size, String text) {
        // 直接使用普通打印
        printTextCenter(size, text);
    }

    @Override
    public void printTextLeft(FontSize size, String text) {
        if (mWoyouService != null) {
            try {
                // Left alignment is set explicitly, so this method does not depend on what an
                // earlier call left behind.
                mWoyouService.setAlignment(0, callback);
                mWoyouService.printTextWithFont(text + "\n", "", size.mFontSize, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printTextLeftBold(FontSize size, String text) {
        // 直接使用普通打印
        printTextLeft(size, text);
    }

    @Override
    public void printOneLine(FontSize size) {
        if(mWoyouService != null){
            // 打印固定长度的分割线
            try {
                mWoyouService.setAlignment(0, callback);
                // The dash string is fixed; only the font size changes with size, so the visible
                // length of the line depends on the size chosen.
                mWoyouService.setFontSize(size.mFontSize, callback);
                mWoyouService.printText("----------------------------------\n", callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void printLineWrap(int line) {
        if (mWoyouService != null) {
            try {
                mWoyouService.setAlignment(0, callback);
                // Feeds `line` blank lines after resetting to left alignment.
                mWoyouService.lineWrap(line, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printColumnsText(String[] col, int[] colWidth, int[] colAlign) {
        if (mWoyouService != null) {
            try {
                // The arrays are passed through unchanged and the service does the column layout.
                // Alignment is not reset first, so the call uses whatever alignment the service
                // currently holds.
                mWoyouService.printColumnsText(col, colWidth, colAlign, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printBitmap(Bitmap bitmap, BitmapUtil.BitmapSize size, BitmapUtil.Gravity gravity) {
        if (mWoyouService != null) {
            try {
                // 画图片调整布局
                Bitmap resultBmp = BitmapUtil.zoomImg(bitmap, size);
                resultBmp = BitmapUtil.convertToBlackWhite(resultBmp);
                resultBmp = BitmapUtil.setBitmapGravity(gravity, resultBmp);
                mWoyouService.printBitmap(resultBmp, callback);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printQRCode(String info, BitmapUtil.BitmapSize size, BitmapUtil.Gravity gravity) {
        try {
            // Encodes at level L with 8 pixels per module; printBitmap then rescales the result
            // through zoomImg, so the printed size follows size. When the service is not
            // connected, the code is still encoded and is then dropped inside printBitmap.
            Bitmap bitmap = encodeQRCode(info, ErrorCorrectionLevel.L, 8);
            printBitmap(bitmap, size, gravity);
        } catch (WriterException e) {
            // Content too long for a QR code is only logged, and nothing is printed.
            e.printStackTrace();
        }
    }

    /**
     * Nothing is buffered in this class; each method has already sent its commands to the service.
     */
    @Override
    public void submitPrint() {

    }
}

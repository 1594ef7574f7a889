// Stand-in for the camera scan view of the app's scanner library (net.zxing.view.QRCodeView, a fork of
// BGAQRCode-Android that no registry serves). The camera is the device: instead of camera frames the
// view is handed pictures (decodePicture), decodes them with the real zxing core while the camera is on
// (between onResume and onPause) and hands the text to the Delegate on the main thread.
// setStoped(true) readies the view for the next code after one has been handed over; while
// setOrdering(true) is in force, codes are not handed over.
package net.zxing.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public abstract class QRCodeView extends RelativeLayout {

    private final ScanBoxView mScanBoxView;

    private Delegate mDelegate;

    private Activity mActivity;

    private volatile boolean mCameraOn;

    private boolean mFlashlightOn;

    /** true: the last code has been dealt with, the next one may be handed over. */
    private volatile boolean mStoped = true;

    /** true: an order is being submitted, codes are not handed over. */
    private volatile boolean mOrdering;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void setOnAddDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** The camera starts. */
    public void onResume() {
        mCameraOn = true;
    }

    /** The camera stops (and with it the flashlight). */
    public void onPause() {
        mCameraOn = false;
        mFlashlightOn = false;
    }

    public void onDestroy() {
        onPause();
        mDelegate = null;
        mActivity = null;
    }

    public void openFlashlight() {
        mFlashlightOn = mCameraOn;
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void setOrdering(boolean ordering) {
        mOrdering = ordering;
    }

    public void setStoped(boolean stoped) {
        mStoped = stoped;
    }

    /**
     * Stand-in only, in place of the camera: a picture the camera sees. Returns the decoded text, or null
     * when the camera is off or the picture holds no code the zxing core can read (then the Delegate hears
     * onScanQRCodeError).
     */
    public String decodePicture(Bitmap picture) {
        if (!mCameraOn) {
            return null;
        }
        final String text = decode(picture);
        final Delegate delegate = mDelegate;
        if (delegate == null) {
            return text;
        }
        if (text == null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onScanQRCodeError();
                }
            });
        } else if (mStoped && !mOrdering) {
            mStoped = false;
            onMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onScanQRCodeSuccess(text);
                }
            });
        }
        return text;
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static String decode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new PictureLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            // an evenly lit picture can fail the local thresholds; try the global histogram
        }
        try {
            Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public interface Delegate {

        void onScanQRCodeSuccess(String result);

        void onScanQRCodeError();
    }
}

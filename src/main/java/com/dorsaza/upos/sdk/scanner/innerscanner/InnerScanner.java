/*
 * Shows a full-screen overlay window with a camera preview, a viewfinder and a back button, and
 * reports the outcome to a listener. startScanner stores the timeout and listener, then posts
 * showScaner to the main looper. Once the preview surface exists, initCamera opens the camera
 * driver and creates a CaptureHandler. A decode (code 0 with the text bytes), the back button (-4)
 * or InnerTimer expiry (-3) reports to the listener and then calls destoryScanner, which posts
 * removeScanner to release the handler, timer, camera and window. initScannerContext must run
 * first, because starting and stopping both need the context's main looper.
 */
package com.dorsaza.upos.sdk.scanner.innerscanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.dorsaza.upos.sdk.scanner.OnScanListener;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.camera.CameraManager;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding.CaptureHandler;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding.CaptureListener;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding.InnerTimer;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.view.ViewfinderView;

import java.io.IOException;

public class InnerScanner {

    public static final String TAG = "InnerScanner";

    private Context context, appConext;

    /**
     * Written by the thread that calls startScanner and by destoryScanner, which runs from
     * main-thread callbacks or stopScanner.
     */
    private volatile boolean isStart = false;

    OnScanListener listener;

    private int timeOut;

    private InnerTimer innerTimer;

    private FrameLayout rootView;

    private ViewfinderView viewfinderView;

    private Button backButton;

    private WindowManager mWindowManager;

    /**
     * True while the preview surface exists; set and cleared by surfaceCallback.
     */
    boolean hasSurface;

    private CaptureHandler handler;

    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;


    public void initScannerContext(Context context) {
        Log.d(TAG, "initScannerContext");
        this.context = context;
        this.appConext = context.getApplicationContext();
        this.listener = null;
        // Integer.MAX_VALUE stays the timeout until startScanner supplies one.
        this.timeOut = Integer.MAX_VALUE;
    }

    /**
     * Only logs the bundle; no parameter from it is applied.
     */
    public void initScannerParam(Bundle bundle) {
        Log.d(TAG, "initScannerParam :" + bundle);
    }

    public boolean startScanner(int timeout, OnScanListener listener) {
        Log.d(TAG, "startScanner");

        // While a scan is active, a second start returns false and leaves the current listener and
        // timeout in place.
        if (isStart) {
            return false;
        }

        isStart = true;

        this.timeOut = timeout;
        this.listener = listener;

        // showScaner runs later on the main looper, so true is returned before the overlay
        // appears.
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                showScaner();
            }
        });

        return true;
    }

    public void stopScanner() {
        Log.d(TAG, "stopScanner");

        destoryScanner();
    }

    final void showScaner() {
        // Initialised with the application context before initCamera and removeScanner call
        // CameraManager.get().
        CameraManager.init(appConext);
        viewfinderView = new ViewfinderView(appConext);

        backButton = new Button(appConext);
        backButton.setText("返回");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "backButton onClick");
                // Back press reports -4 with null data, then tears the scanner down.
                listener.onScanResult(-4, null);
                destoryScanner();
            }
        });

        // Reset here, so the check below always registers surfaceCallback, and the camera opens
        // from surfaceCreated.
        hasSurface = false;

        surfaceView = new SurfaceView(appConext);
        surfaceHolder = surfaceView.getHolder();

        rootView = new FrameLayout(appConext);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params1);
        rootView.addView(surfaceView);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        viewfinderView.setLayoutParams(params2);
        rootView.addView(viewfinderView);

        // The button spans the width minus 100 px on each side and sits 50 px above the bottom
        // edge.
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params3.setMargins(100, 0, 100, 50);
        backButton.setTextColor(Color.BLACK);
        backButton.setBackgroundColor(Color.parseColor("#AAFFFFFF"));
        backButton.setLayoutParams(params3);

        rootView.addView(backButton);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        mWindowManager = (WindowManager) appConext.getSystemService(Context.WINDOW_SERVICE);

        // TYPE_PHONE places the overlay above app windows; FLAG_NOT_FOCUSABLE keeps key focus away
        // from it, and FLAG_KEEP_SCREEN_ON holds the display on during the scan.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;

        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.gravity = Gravity.LEFT | Gravity.TOP;

        // The window covers the default display's full pixel size from the top-left corner.
        Point point = new Point();
        mWindowManager.getDefaultDisplay().getSize(point);

        params.x = 0;
        params.y = 0;
        params.width = point.x;
        params.height = point.y;

        mWindowManager.addView(rootView, params);

        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // The timer starts once the window is added; on expiry timeOutListener reports -3.
        innerTimer = new InnerTimer(timeOutListener, timeOut);
        innerTimer.start();
    }

    final void initCamera(SurfaceHolder surfaceHolder) {
        // On IOException or RuntimeException no CaptureHandler is created and no decode result
        // arrives, so the scan ends only through the timer, the back button or stopScanner.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Created once per scan; removeScanner nulls it so the next scan builds a new one.
        if (handler == null) {
            handler = new CaptureHandler(viewfinderView, catureListener, null, null);
        }
    }


    final void destoryScanner() {
        // Cleared at once so a new start is accepted; both posts go to the same main looper, so
        // this teardown runs before a showScaner queued by a later start.
        isStart = false;
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                removeScanner();
            }
        });
    }

    final void removeScanner() {
        // Decoding stops first, then the timer, then the camera driver, and the window is removed
        // last.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (innerTimer != null) {
            innerTimer.shutdown();
            innerTimer = null;
        }
        CameraManager.get().closeDriver();

        try {
            // A null rootView means the window was already removed, so a repeated teardown skips
            // this block.
            if (rootView != null) {
                mWindowManager.removeView(rootView);
                rootView.removeView(surfaceView);
                rootView.removeView(viewfinderView);
                rootView.removeView(backButton);

                rootView = null;
                surfaceView = null;
                viewfinderView = null;
                backButton = null;
            }

        } catch (Exception e) {

        }

    }


    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated");
            // Only the first surfaceCreated opens the camera, until surfaceDestroyed clears the
            // flag.
            if (!hasSurface) {
                hasSurface = true;
                initCamera(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "surfaceDestroyed");
            hasSurface = false;
        }
    };


    private CaptureListener catureListener = new CaptureListener() {
        @Override
        public void decodeSuccess(Result result) {
            Log.d(TAG, "decodeSuccess result text:" + result.getText());
            // getBytes() encodes the decoded text with the platform default charset; the code is
            // 0.
            listener.onScanResult(0, result.getText().getBytes());
            destoryScanner();
        }
    };

    private InnerTimer.TimeOutListener timeOutListener = new InnerTimer.TimeOutListener() {
        @Override
        public void onTimeOut() {
            Log.d(TAG, "onTimeOut");
            // A timeout reports -3 with null data before teardown.
            listener.onScanResult(-3, null);
            destoryScanner();
        }

    };


}

/*
 * Forwards each scan result to the wrapped listener on the main thread: onScanResult packs the
 * arguments into a ScanResultTask and posts it to a Handler bound to the main looper.
 */
package com.dorsaza.upos.sdk.scanner;

import android.os.Handler;
import android.os.Looper;

/**
 * 将扫描结果转到主线程回调给外部监听器
 */
public class ScanListenerDispatcher implements OnScanListener {

    private Handler handler;

    OnScanListener listener;

    public ScanListenerDispatcher(OnScanListener listener) {
        this.listener = listener;

        handler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void onScanResult(int resultCode, byte[] data) {
        ScanResultTask task = new ScanResultTask(this, resultCode, data);
        handler.post(task);

    }


}

// Stand-in for the camera scanner's decode loop (camera preview frames decoded by zxing). It
// decodes nothing: a test hands it the code "seen" by the camera with presentCode.
package com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding;

import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

public class CaptureHandler {

    private static CaptureHandler running;

    private CaptureListener listener;

    public CaptureHandler(ViewfinderView viewfinderView, CaptureListener listener,
            Collection<BarcodeFormat> decodeFormats, String characterSet) {
        this.listener = listener;
        synchronized (CaptureHandler.class) {
            running = this;
        }
    }

    /**
     * Test hook: the running decode loop reads text as a QR code.
     *
     * @return true when a decode loop was running and its listener was told
     */
    public static boolean presentCode(String text) {
        CaptureHandler handler;
        synchronized (CaptureHandler.class) {
            handler = running;
        }
        if (handler == null || handler.listener == null) {
            return false;
        }
        handler.listener.decodeSuccess(new Result(text, text.getBytes(), null, BarcodeFormat.QR_CODE));
        return true;
    }

    public void quitSynchronously() {
        listener = null;
        synchronized (CaptureHandler.class) {
            if (running == this) {
                running = null;
            }
        }
    }
}

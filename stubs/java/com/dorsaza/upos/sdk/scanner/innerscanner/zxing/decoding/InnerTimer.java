// Stand-in for the camera scanner's scan timer: tells the listener on the main thread once
// timeout seconds have passed after start, unless shut down first.
package com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

public class InnerTimer {

    public interface TimeOutListener {
        void onTimeOut();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final TimeOutListener listener;

    private final int timeout;

    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            listener.onTimeOut();
        }
    };

    public InnerTimer(TimeOutListener listener, int timeout) {
        this.listener = listener;
        this.timeout = timeout;
    }

    public void start() {
        handler.postDelayed(fire, timeout * 1000L);
    }

    public void shutdown() {
        handler.removeCallbacks(fire);
    }
}

// Stand-in for the zxing camera scan view of the app's scanner library (net.zxing.view.ZxingQRCodeView, a
// fork of BGAQRCode-Android that no registry serves); all of its work is in QRCodeView.
package net.zxing.view;

import android.content.Context;
import android.util.AttributeSet;

public class ZxingQRCodeView extends QRCodeView {

    public ZxingQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZxingQRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

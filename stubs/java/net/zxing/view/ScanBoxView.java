// Stand-in for the scan-frame overlay of the app's scanner library (net.zxing.view.ScanBoxView, a fork of
// BGAQRCode-Android that no registry serves): it only keeps where the scan frame starts from the top.
package net.zxing.view;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {

    private int mTopOffset;

    public ScanBoxView(Context context) {
        super(context);
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
        invalidate();
    }
}

// Stand-in for the Sunmi-terminal scan view of the app's scanner library (net.zxing.view.SunmiQRCodeView,
// which no registry serves; on the device it decodes with Sunmi's own decoder). Here it decodes the
// pictures it is handed with the zxing core like ZxingQRCodeView; all of that is in QRCodeView.
package net.zxing.view;

import android.content.Context;
import android.util.AttributeSet;

public class SunmiQRCodeView extends QRCodeView {

    public SunmiQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SunmiQRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

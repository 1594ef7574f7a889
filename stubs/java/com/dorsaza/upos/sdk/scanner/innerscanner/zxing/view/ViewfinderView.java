// Stand-in for the camera scanner's viewfinder overlay (the framing rectangle drawn over the
// camera preview). It draws nothing.
package com.dorsaza.upos.sdk.scanner.innerscanner.zxing.view;

import android.content.Context;
import android.view.View;

public class ViewfinderView extends View {

    public ViewfinderView(Context context) {
        super(context);
    }
}

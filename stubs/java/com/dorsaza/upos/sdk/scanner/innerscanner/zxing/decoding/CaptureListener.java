// Stand-in for the camera scanner's decode callback.
package com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding;

import com.google.zxing.Result;

public interface CaptureListener {

    void decodeSuccess(Result result);
}

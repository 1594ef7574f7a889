// Stand-in for the UPOS SDK's driver of the terminal's built-in printer. It prints nothing: each
// started job's text lines (and "[bitmap]" for an image, "" for each fed line) are added to
// printed, where a test can read them, and the job reports success.
package com.dorsaza.upos.sdk.printer;

import android.graphics.Bitmap;

import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterManager {

    public static final String BITMAP = "[bitmap]";

    /** Lines of every job printed so far, in order. */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private final List<String> pending = new ArrayList<String>();

    public synchronized void initPrinter() throws SdkException, CallServiceException {
        pending.clear();
    }

    public synchronized void setPrnText(String text, FontConfig config) throws SdkException, CallServiceException {
        pending.add(text);
    }

    public synchronized void setBitmap(Bitmap bitmap) throws SdkException, CallServiceException {
        if (bitmap == null) {
            throw new SdkException();
        }
        pending.add(BITMAP);
    }

    public synchronized void feedPaper(FeedCount count) throws SdkException, CallServiceException {
        for (int i = 0; i < count.getNum(); i++) {
            pending.add("");
        }
    }

    public synchronized void startPrint(OnPrintResultListener listener) throws SdkException, CallServiceException {
        printed.addAll(pending);
        pending.clear();
        if (listener != null) {
            listener.onPrintResult(0);
        }
    }
}

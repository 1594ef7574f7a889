// Stand-in for the Sunmi terminal's built-in printer service (package and action
// woyou.aidlservice.jiuiv5.IWoyouService), the binder SunmiPrinter binds. It prints nothing: each printed
// line goes to printed (text up to each "\n"; columns each padded to its width; "[bitmap]" for an image;
// "" for each fed line), where a test can read it, and each call reports success to its callback.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WoyouPrinterService extends IWoyouService.Stub {

    public static final String BITMAP = "[bitmap]";

    /** Every line printed so far, in order. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private final StringBuilder line = new StringBuilder();

    private synchronized void print(String text, ICallback callback) throws RemoteException {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                printed.add(line.toString());
                line.setLength(0);
            } else {
                line.append(c);
            }
        }
        done(callback);
    }

    private static void done(ICallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    @Override
    public void lineWrap(int n, ICallback callback) throws RemoteException {
        for (int i = 0; i < n; i++) {
            print("\n", null);
        }
        done(callback);
    }

    @Override
    public void setAlignment(int alignment, ICallback callback) throws RemoteException {
        // Alignment is ignored here, so no printed line is shifted by it.
        done(callback);
    }

    @Override
    public void setFontSize(float fontsize, ICallback callback) throws RemoteException {
        done(callback);
    }

    @Override
    public void printText(String text, ICallback callback) throws RemoteException {
        print(text, callback);
    }

    @Override
    public void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) throws RemoteException {
        print(text, callback);
    }

    @Override
    public void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback)
            throws RemoteException {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < colsTextArr.length; i++) {
            row.append(colsTextArr[i]);
            // colsAlign is ignored: each text is left-aligned and padded with spaces to its width.
            for (int pad = colsTextArr[i].length(); pad < colsWidthArr[i]; pad++) {
                row.append(' ');
            }
        }
        print(row + "\n", callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
        synchronized (this) {
            printed.add(BITMAP);
        }
        done(callback);
    }
}

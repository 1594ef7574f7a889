// Stand-in for the WeiPOS (WangPOS) terminal's built-in lattice printer (cn.weipass.pos.sdk.LatticePrinter,
// a device reached through a vendor jar that no registry serves). Text and images are queued as on the
// device and "printed" by submitPrint: each printed text line, and "[bitmap]" for an image, goes to the
// static list PRINTED, where a test can read it.
package cn.weipass.pos.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LatticePrinter implements IPrint {

    /** What the printer has printed, in order: text lines, and "[bitmap]" for each image. */
    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    private final List<String> queue = new ArrayList<String>();

    private OnEventListener listener;

    public enum FontFamily {
        SONG
    }

    public enum FontSize {
        SMALL, MEDIUM, LARGE, EXTRALARGE
    }

    public enum FontStyle {
        NORMAL, BOLD
    }

    @Override
    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public synchronized void printText(String text, FontFamily family, FontSize size, FontStyle style) {
        if (text == null) {
            return;
        }
        String[] lines = text.split("\n", -1);
        // A trailing "\n" ends the last line; it does not start an empty one.
        int count = text.endsWith("\n") ? lines.length - 1 : lines.length;
        for (int i = 0; i < count; i++) {
            queue.add(lines[i]);
        }
    }

    public synchronized void printImage(byte[] data, Gravity gravity) {
        if (data != null && data.length > 0) {
            queue.add("[bitmap]");
        }
    }

    public synchronized void feed(int lines) {
        // paper feed: nothing to keep
    }

    public synchronized void submitPrint() {
        PRINTED.addAll(queue);
        queue.clear();
    }
}

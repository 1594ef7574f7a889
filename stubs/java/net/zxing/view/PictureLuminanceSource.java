// Part of the net.zxing.view stand-in (see QRCodeView): the brightness of an ARGB picture for the zxing
// core (zxing core 2.0, the version the app's printer code needs, has no RGBLuminanceSource); tests read the
// pictures the app shows with it too.
package net.zxing.view;

import com.google.zxing.LuminanceSource;

public class PictureLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    public PictureLuminanceSource(int width, int height, int[] argb) {
        super(width, height);
        luminances = new byte[width * height];
        for (int i = 0; i < luminances.length; i++) {
            int pixel = argb[i];
            int alpha = (pixel >>> 24) & 0xff;
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            // green counts twice: (R + 2G + B) / 4; a transparent pixel is taken as white paper
            int y = (r + 2 * g + b) >> 2;
            y = (y * alpha + 0xff * (0xff - alpha)) / 0xff;
            luminances[i] = (byte) y;
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }
}

package net.meldarix.app.shop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.meldarix.app.shop.manager.ThreadPoolManager;
import net.meldarix.app.shop.printer.SDPrinter;

/**
 * Prepares pictures for the receipt printers (384 dots wide) and fetches the shop logo.
 */
public class BitmapUtil {
    /** Printable width of the 58 mm receipt printers, in dots. */
    private static final int PAPER_WIDTH = 384;

    /** Width a picture is scaled to. */
    public enum BitmapSize {
        MIDDLE(240);

        private final int width;

        BitmapSize(int width) {
            this.width = width;
        }
    }

    /** Where a picture sits across the paper. */
    public enum Gravity {
        CENTER
    }

    /** Scales to the size's width, keeping the aspect ratio. */
    public static Bitmap zoomImg(Bitmap bitmap, BitmapSize size) {
        int width = size.width;
        // The height follows the aspect ratio and is at least 1: 480 x 200 scaled to 240 wide
        // gives 240 x 100.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Every pixel becomes black or white (threshold on luminance; transparent counts as white). */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Luminance with 0.299, 0.587, 0.114 weights in integer per-mille: pure red gives 76,
            // under 128, so it prints black.
            int gray = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            // Mostly transparent pixels become white, so a transparent background prints as blank
            // paper.
            pixels[i] = Color.alpha(p) < 128 || gray >= 128 ? Color.WHITE : Color.BLACK;
        }
        // A new bitmap is returned and the source is left as it was.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Places the picture on a white strip as wide as the paper. */
    public static Bitmap setBitmapGravity(Gravity gravity, Bitmap bitmap) {
        // Pictures wider than the paper keep their width; a 240 px picture on 384 dots gets 72 px
        // of white on each side.
        int width = Math.max(PAPER_WIDTH, bitmap.getWidth());
        Bitmap result = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // CENTER is the only gravity there is, so the picture is always centred.
        canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, 0, null);
        return result;
    }

    /** Downloads a picture on a pool thread and hands it over there; null when it could not be had. */
    public static void getBitmap(final String url, final SDPrinter.PrinterDownImageListener listener) {
        ThreadPoolManager.executeTask(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A null or empty url does no network work, and the listener gets null.
                if (url != null && !url.isEmpty()) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(CommonUtil.serverUrl(url)).openConnection();
                        // 10 s limits, so a stalled server ends in a null bitmap instead of
                        // holding a pool thread.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        InputStream in = connection.getInputStream();
                        // decodeStream gives null for data that is not a picture.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The listener is called exactly once and on the pool thread, so UI work must be
                // moved to the main thread.
                listener.getBitmap(bitmap);
            }
        });
    }
}

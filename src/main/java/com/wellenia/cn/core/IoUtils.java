package com.wellenia.cn.core;

import com.wellenia.cn.core.request.MultipartParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the small HttpURLConnection client: request builder, cancel by tag, debug logging
 * switch and stream helpers.
 */
public class IoUtils {

    /**
     * Requests currently being sent (HttpCall adds and removes them).
     */
    public static final List<MultipartParams> runningRequests = new CopyOnWriteArrayList<>();

    public static MultipartParams.Builder newRequest() {
        return new MultipartParams.Builder();
    }

    /**
     * Cancels every running request whose tag equals the given one; a null tag cancels nothing.
     */
    public static void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        // CopyOnWriteArrayList lets this loop run while HttpCall adds or removes requests on other
        // threads.
        for (MultipartParams request : runningRequests) {
            if (tag.equals(request.getTag())) {
                // This only sets the request's canceled flag.
                request.cancel();
            }
        }
    }

    public static void setDebug(boolean debug) {
        LogUtil.enabled = debug;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it; a null stream gives "".
     */
    public static String streamToString(InputStream in) {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are collected first and decoded at the end, so a UTF-8 character split across
            // two 1024-byte reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read error gives "" just like a null stream, so callers cannot tell it from an
            // empty body.
            e.printStackTrace();
            return "";
        } finally {
            try {
                // The stream is closed on every path, including after an error.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}

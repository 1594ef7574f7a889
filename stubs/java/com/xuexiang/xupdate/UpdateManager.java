// Stand-in for XUpdate's UpdateManager (com.xuexiang.xupdate.UpdateManager; XUpdate is published on JitPack
// only). update() really asks the update server: a GET of updateUrl with the params as query (the host
// replaced by the "shop.server" setting when that is set), on a worker thread; the answer text goes to
// the app's IUpdateParser. On the main thread the parsed UpdateEntity is kept (getLastUpdateEntity) and,
// when it has an update, the user is asked as XUpdate does. Nothing is downloaded or installed.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateManager {

    private static final String TAG = "XUpdate";

    private static volatile UpdateEntity sLastUpdateEntity;

    private final Context mContext;
    private final String mUpdateUrl;
    private final Map<String, Object> mParams;
    private final IUpdateParser mUpdateParser;

    private UpdateManager(Builder builder) {
        mContext = builder.context;
        mUpdateUrl = builder.updateUrl;
        mParams = builder.params;
        mUpdateParser = builder.updateParser;
    }

    /** Stand-in only: what the last finished update check parsed (null before one has finished). */
    public static UpdateEntity getLastUpdateEntity() {
        return sLastUpdateEntity;
    }

    public void update() {
        if (TextUtils.isEmpty(mUpdateUrl) || mUpdateParser == null) {
            Log.e(TAG, "update check needs an update url and a parser");
            return;
        }
        final String url = withParams(serverUrl(mUpdateUrl), mParams);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdateEntity entity;
                try {
                    // The request goes out here through HttpURLConnection on its own thread,
                    // unlike XUpdate, which hands the URL and params to the IUpdateHttpService the
                    // app sets on XUpdate.
                    entity = mUpdateParser.parseJson(get(url));
                } catch (Exception e) {
                    Log.e(TAG, "update check failed: " + url, e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onChecked(entity);
                    }
                });
            }
        }, "XUpdate-check").start();
    }

    private void onChecked(final UpdateEntity entity) {
        sLastUpdateEntity = entity;
        Log.d(TAG, "update check: " + entity);
        if (entity == null || !entity.isHasUpdate()) {
            return;
        }
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        AlertDialog.Builder prompt = new AlertDialog.Builder(mContext)
                .setTitle("是否升级到" + (entity.getVersionName() == null ? "" : entity.getVersionName()) + "版本？")
                .setMessage(entity.getUpdateContent())
                .setCancelable(!entity.isForce())
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the stand-in does not download or install
                        Log.d(TAG, "update chosen, not downloaded: " + entity.getDownloadUrl());
                        dialog.dismiss();
                    }
                });
        if (!entity.isForce()) {
            prompt.setNegativeButton("取消", null);
        }
        prompt.show();
    }

    /** The "shop.server" setting, when set, replaces the URL's scheme, host and port. */
    private static String serverUrl(String url) {
        String server = System.getProperty("shop.server");
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        URI target = URI.create(url);
        URI base = URI.create(server.trim());
        StringBuilder b = new StringBuilder(base.getScheme()).append("://").append(base.getRawAuthority());
        if (target.getRawPath() != null) {
            b.append(target.getRawPath());
        }
        if (target.getRawQuery() != null) {
            b.append('?').append(target.getRawQuery());
        }
        return b.toString();
    }

    private static String withParams(String url, Map<String, Object> params) {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder b = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
        boolean first = true;
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (!first) {
                    b.append('&');
                }
                first = false;
                b.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return b.toString();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    public static class Builder {

        private final Context context;
        private String updateUrl;
        private final Map<String, Object> params = new LinkedHashMap<String, Object>();
        private IUpdateParser updateParser;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder param(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder updateParser(IUpdateParser updateParser) {
            this.updateParser = updateParser;
            return this;
        }

        /**
         * XUpdate's Builder also has build(), which returns the manager; this one offers only
         * update(), which builds and runs the check in one step.
         */
        public void update() {
            new UpdateManager(this).update();
        }
    }
}

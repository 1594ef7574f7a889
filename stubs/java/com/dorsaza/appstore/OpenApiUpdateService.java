// Stand-in for the vendor app store's update service (action com.dorsaza.appstore.action.OPEN_API_UPDATE
// in com.dorsaza.appstore), the binder that UpdateHelper's IUpdateCallbackImpl binds. An update check is
// answered from the versions a test published with publish(...), against the version of the package
// installed here; a download or install is only recorded: the store's progress and states are the
// device's, and a test hands them with progress(...) and state(...).
package com.dorsaza.appstore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.garvanex.update.IAppUpdate;
import com.garvanex.update.IUpdateCallback;
import com.garvanex.update.ReturnCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenApiUpdateService extends IAppUpdate.Stub {

    private final Context context;

    /** The store's newest version per app key: packageName, versionCode, versionName. */
    private final Map<String, JSONObject> published = new HashMap<String, JSONObject>();

    /** The callback of each download or install asked for, by app key. */
    private final Map<String, IUpdateCallback> running = new HashMap<String, IUpdateCallback>();

    /** The calls made, in order, as "method arg, arg, ...". */
    public final List<String> asked = new ArrayList<String>();

    public OpenApiUpdateService(Context context) {
        this.context = context;
    }

    /** Test hook: the store has this version of the app with key appKey. */
    public void publish(String appKey, String packageName, int versionCode, String versionName) throws JSONException {
        published.put(appKey, new JSONObject().put("packageName", packageName)
                .put("versionCode", versionCode).put("versionName", versionName));
    }

    /** Test hook: the download or install of appKey reached state. */
    public void state(String appKey, int state) throws RemoteException {
        running.get(appKey).onStateChanged(appKey, state);
    }

    /** Test hook: the download of appKey reached progress percent. */
    public void progress(String appKey, int progress) throws RemoteException {
        running.get(appKey).onProgress(appKey, progress);
    }

    @Override
    public void checkUpdate(String appKey, IUpdateCallback callback) throws RemoteException {
        asked.add("checkUpdate " + appKey);
        JSONObject app = published.get(appKey);
        answerCheck(app == null ? null : app.optString("packageName"), appKey, callback);
    }

    @Override
    public void checkUpdate_v2(String packageName, String appKey, IUpdateCallback callback) throws RemoteException {
        asked.add("checkUpdate_v2 " + packageName + ", " + appKey);
        answerCheck(packageName, appKey, callback);
    }

    private void answerCheck(String packageName, String appKey, IUpdateCallback callback) throws RemoteException {
        JSONObject app = published.get(appKey);
        if (app == null || !app.optString("packageName").equals(packageName)) {
            callback.onCheckUpdateResult(appKey, ReturnCode.CODE_FAILED_UNREGISTERED, null);
            return;
        }
        PackageInfo installed;
        try {
            installed = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onCheckUpdateResult(appKey, ReturnCode.CODE_FAILED_UNINSTALLED, null);
            return;
        }
        boolean newer = app.optInt("versionCode") > installed.versionCode;
        callback.onCheckUpdateResult(appKey, newer ? ReturnCode.CODE_GET_UPDATE : ReturnCode.CODE_NO_UPDATE,
                newer ? app.toString() : null);
    }

    @Override
    public void download(String appStoreAppKey, boolean autoInstall, IUpdateCallback callback) throws RemoteException {
        asked.add("download " + appStoreAppKey + ", " + autoInstall);
        running.put(appStoreAppKey, callback);
    }

    @Override
    public void download_v2(String packageName, String appKey, String appStoreAppKey, boolean autoInstall,
            IUpdateCallback callback) throws RemoteException {
        asked.add("download_v2 " + packageName + ", " + appKey + ", " + appStoreAppKey + ", " + autoInstall);
        running.put(appStoreAppKey, callback);
    }

    @Override
    public void install(String appStoreAppKey, IUpdateCallback callback) throws RemoteException {
        asked.add("install " + appStoreAppKey);
        running.put(appStoreAppKey, callback);
    }

    @Override
    public void install_v2(String packageName, String appKey, String appStoreAppKey, IUpdateCallback callback)
            throws RemoteException {
        asked.add("install_v2 " + packageName + ", " + appKey + ", " + appStoreAppKey);
        running.put(appStoreAppKey, callback);
    }
}

/*
 * Static entry points that check for, download and install an app update through the app store's
 * remote service. Each call builds a one-off IUpdateCallbackImpl that forwards remote callbacks to
 * the caller's UpdateListener and unbinds once a closing state or result arrives. When the binding
 * connects, it picks the v2 or older remote method from the installed store's version code. Calls
 * return at once and results arrive later through the listener. Nothing reaches the listener if
 * binding fails or the remote call throws.
 */
package com.garvanex.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.util.Log;

public class UpdateHelper  {
    /**
     * Returns true unless the store package is found with versionCode at most 108. For example,
     * 108 gives false and 109 gives true, and a missing package, which throws, also gives true.
     */
    static boolean isV2(Context context) {
        try {
            PackageInfo p = context.getPackageManager().getPackageInfo("com.dorsaza.appstore", 0);
            if(p != null && p.versionCode <= 108) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }


	
	/**
	 * A null context or listener returns silently with no callback.
	 */
	public static void checkUpdate(final Context context, final String key, final UpdateListener listener) {
        if(context == null || listener == null)
            return;

        final IUpdateCallbackImpl impl = new IUpdateCallbackImpl(context) {
            @Override
            public void onCheckUpdateResult(String appKey, int result, String json) throws RemoteException {
                // Every check result is forwarded, whatever its code, and the connection is
                // released after this single reply.
                listener.onCheckUpdateResult(result, new AppJson(json));
                unbindService();
            }
        };

        impl.bindService(new IUpdateCallbackImpl.IUpdateCallbackImplListener() {
            @Override
            public void onBinded(IAppUpdate appUpdate) {
                try {
                    // The v2 call also sends the caller's own package name.
                    if(isV2(context)) {
                        appUpdate.checkUpdate_v2(context.getPackageName(), key, impl);
                    }else {
                        appUpdate.checkUpdate(key, impl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UpdateHelper", "call checkUpdate exception:" + e.toString());
                }
            }
        });
    }

    public static void download(final Context context, final String appKey, final String appStoreAppKey, final boolean autoInstall, final UpdateListener listener) {
        if(context == null || listener == null)
            return;

        final IUpdateCallbackImpl impl = new IUpdateCallbackImpl(context) {
            @Override
            public void onStateChanged(String appKey, int state) throws RemoteException {
                listener.onStateChanged(state);

                // With autoInstall, only states 6, 7, 8, 11, 12 and 13 release the binding. State
                // 5, for example, keeps it bound here but unbinds without autoInstall.
                if(autoInstall) {
                    //自动安装时，流程结束的状态才解绑
                    switch (state) {
                        case 6:
                        case 7:
                        case 8:
                        case 11:
                        case 12:
                        case 13:
                            unbindService();
                    }
                } else {
                    // Without autoInstall, any state of 5 or above ends the download session.
                    if (state >= 5) {
                        unbindService();
                    }
                }
            }

            @Override
            public void onProgress(String appKey, int progress) throws RemoteException {
                listener.onProgress(progress);
            }
        };

        impl.bindService(new IUpdateCallbackImpl.IUpdateCallbackImplListener() {
            @Override
            public void onBinded(IAppUpdate appUpdate) {
                try {
                    if(isV2(context)) {
                        appUpdate.download_v2(context.getPackageName(), appKey, appStoreAppKey, autoInstall, impl);
                    }else {
                        // The older API takes only the store's key and has no appKey.
                        appUpdate.download(appStoreAppKey, autoInstall, impl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UpdateHelper", "call download exception:" + e.toString());
                }
            }
        });
    }

    public static void install(final Context context, final String appKey, final String appStoreAppKey,final UpdateListener listener) {
        if(context == null || listener == null)
            return;

        final IUpdateCallbackImpl impl = new IUpdateCallbackImpl(context) {
            @Override
            public void onStateChanged(String appKey, int state) throws RemoteException {
                listener.onStateChanged(state);

                // States of 11 and above end the install session, while lower states keep
                // listening.
                if(state >= 11) {
                    unbindService();
                }
            }
        };

        impl.bindService(new IUpdateCallbackImpl.IUpdateCallbackImplListener() {
            @Override
            public void onBinded(IAppUpdate appUpdate) {
                try {
                    if(isV2(context)) {
                        appUpdate.install_v2(context.getPackageName(), appKey, appStoreAppKey, impl);
                    }else {
                        appUpdate.install(appStoreAppKey, impl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UpdateHelper", "call install exception:" + e.toString());
                }
            }
        });
    }
}

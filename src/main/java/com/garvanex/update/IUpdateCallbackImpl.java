/*
 * Binds to the app store's update service through an intent limited to one fixed package, and
 * hands the resulting IAppUpdate proxy to a listener. The same object is also the callback stub
 * that the remote service reports back to. Its three callback methods do nothing, so subclasses
 * override the ones they need. Call bindService first; unbindService can then be called from any
 * callback to release the connection.
 */
package com.garvanex.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * UpdateCallback 接口实现基类，用于绑定 Service
 */
public class IUpdateCallbackImpl extends IUpdateCallback.Stub {
    private Context mContext = null;
    private ServiceConnection mConn = null;

    public IUpdateCallbackImpl(Context context) {
        mContext = context;
    }

    public void bindService(final IUpdateCallbackImplListener listener) {
        // Drops any earlier connection first, so one instance holds at most one binding at a time.
        unbindService();

        //绑定 Service
        final Intent intent = new Intent("com.dorsaza.appstore.action.OPEN_API_UPDATE");
        intent.setPackage("com.dorsaza.appstore");

        mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Stays null if asInterface throws, and the listener still receives that null.
                IAppUpdate update = null;
                try {
                    update = IAppUpdate.Stub.asInterface(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onBinded(update);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        // A failed bind is only logged, so the listener is never called.
        if(!mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE)) {
            Log.e("UpdateHelper", "can not bind to service:");
        }
    }

    public void unbindService() {
        if(mContext != null && mConn != null) {
            mContext.unbindService(mConn);
            // Cleared so that a second unbind call does nothing.
            mConn = null;
        }
    }


    @Override
    public void onCheckUpdateResult(String appkey, int code, String json) throws RemoteException {

    }

    @Override
    public void onProgress(String appkey, int progress) throws RemoteException {

    }

    @Override
    public void onStateChanged(String appkey, int state) throws RemoteException {

    }

    public interface IUpdateCallbackImplListener {
        void
        onBinded(IAppUpdate appUpdate);
    }
}

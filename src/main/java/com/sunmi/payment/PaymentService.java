/*
 * Singleton that binds to the payment app's service and forwards payment request strings to it.
 * init() starts the bind, and the binding's callback later stores the interface. callPayment
 * therefore returns false until that connection arrives, and again after it drops. release()
 * unbinds.
 */
package com.sunmi.payment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class PaymentService {

    private Context context;
    private PaymentAidlInterface iBinder;
    /**
     * The interface field is set and cleared only by these callbacks, which Android runs on the
     * main thread.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iBinder = PaymentAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBinder = null;
        }
    };

    private PaymentService() {
    }


    public boolean init(Application app) {
        if (null == app) {
            return false;
        }
        context = app;
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.payment");
        intent.setAction("sunmi.payment.action.entry.aidl");
        // Binds with the singleton's own connection, which is the same object as
        // this.serviceConnection because the private constructor allows only the holder's
        // instance.
        return context.bindService(intent,
                PaymentService.PaymentServiceHolder.mInstance.serviceConnection
                , Context.BIND_AUTO_CREATE);
    }

    public static PaymentService getInstance() {
        return PaymentServiceHolder.mInstance;
    }


    public boolean callPayment(String content) {
        // A null request and a not-yet-connected service both give false without any call.
        if (null == content || null == iBinder) {
            return false;
        }
        try {
            iBinder.call(content);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void release() {
        if (null != context) {
            context.unbindService(serviceConnection);
        }
        context = null;
    }


    private static class PaymentServiceHolder {
        private static PaymentService mInstance = new PaymentService();
    }
}

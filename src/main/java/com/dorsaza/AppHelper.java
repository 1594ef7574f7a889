package com.dorsaza;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dorsaza.anypay.service.IOnTransEndListener;
import com.dorsaza.anypay.service.aidl.IOnTransProcessListener;
import com.dorsaza.anypay.service.aidl.IOnTransProcessListener$Stub;
import com.dorsaza.anypay.service.aidl.PayHelperReCall;
import com.dorsaza.anypay.service.aidl.PayHelperReCall$Stub;
import com.dorsaza.plugin.UPosPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge to the terminal's payment (master control) app. A call binds to its PayHelperReCall
 * service; AppHelperServiceConnection registers transProcessListener and starts the transaction
 * with doTrans, and the result the service pushes back goes to the web page through
 * UPosPlugin.ctx. Only one transaction runs at a time, since the state below is shared.
 */
public class AppHelper {

    private static final String TAG = "AppHelper";

    /** Package of the master control app that hosts the payment service. */
    static final String SERVICE_PACKAGE = "com.dorsaza.tss.mastercontrol";
    /** Action of its PayHelperReCall service. */
    static final String SERVICE_ACTION = "com.dorsaza.anypay.service.aidl.PayHelperReCall";

    /** appName and transId the master control app answers for its own printer and cash box. */
    static final String SYSTEM_APP_NAME = "system";
    static final String TRANS_PRINT = "print";
    static final String TRANS_CASH_BOX = "cashbox";

    /** Result codes of the answers made here (the death recipient answers -3). */
    static final int RESULT_BUSY = -1;
    static final int RESULT_NOT_AVAILABLE = -2;

    /** Service interface while bound; set by AppHelperServiceConnection. */
    static PayHelperReCall payHelper;
    /** Same service, kept for the death recipient until the transaction ends. */
    static PayHelperReCall remoteService;

    static Context context;
    static String appName;
    static String transId;
    static JSONObject transData;
    /** What doTrans answered when it returned. */
    static String result;

    /** Told the end result of the current transaction; cleared when the service disconnects. */
    static IOnTransEndListener transEndListener;
    /** Told the end result, also when the service died. */
    static IOnTransEndListener callback;

    static final AppDeathRecipient deathRecipient = new AppDeathRecipient();

    /** Registered with the service; receives the transaction result. */
    static final IOnTransProcessListener transProcessListener = new IOnTransProcessListener$Stub() {
        @Override
        public void OnTransProcess(String transResult) {
            Log.d(TAG, "OnTransProcess");
            // Read before finish, whose disconnect clears transEndListener; callback is the
            // fallback.
            IOnTransEndListener listener = transEndListener != null ? transEndListener : callback;
            // Ended before onEnd, so a listener that starts another call is not refused as busy.
            finish();
            if (listener != null) {
                listener.onEnd(transResult);
            }
        }
    };

    /**
     * The connection of the running transaction. It records the service for the death recipient
     * before AppHelperServiceConnection calls it, and answers "not available" when the bind
     * brought no service.
     */
    private static ServiceConnection connection;

    private AppHelper() {
    }

    /**
     * Starts transaction transId of app appName in the payment app with transData.
     */
    public static void callTrans(Activity activity, String appName, String transId, JSONObject transData) {
        start(activity, appName, transId, transData);
    }

    /**
     * Has the payment app print the file at filePath.
     */
    public static void callPrint(Activity activity, String filePath) {
        JSONObject data = new JSONObject();
        try {
            data.put("filePath", filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        start(activity, SYSTEM_APP_NAME, TRANS_PRINT, data);
    }

    /**
     * Has the payment app open the cash box.
     */
    public static void callCashBox(Activity activity) {
        start(activity, SYSTEM_APP_NAME, TRANS_CASH_BOX, new JSONObject());
    }

    /**
     * Base facts of the terminal, as JSON text: whether the payment app is installed, and the
     * device's maker, model and Android version.
     */
    public static String getBaseSysInfo(Activity activity) {
        JSONObject info = new JSONObject();
        try {
            boolean installed;
            try {
                activity.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            // 0 when the payment app is installed, -2 (not available) otherwise. The service
            // itself is not bound here.
            info.put("resultCode", installed ? 0 : RESULT_NOT_AVAILABLE);
            info.put("resultMsg", installed ? "成功" : "服务不可用");
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("androidVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Synchronized so the busy check and the setup of the shared state run as one step between
     * callers. The whole bind also runs under this lock.
     */
    private static synchronized void start(Activity activity, String name, String id, JSONObject data) {
        // A fresh callback is made on every call, refused ones included. With UPosPlugin.ctx null,
        // the answer is dropped.
        callback = new IOnTransEndListener() {
            @Override
            public void onEnd(String endResult) {
                if (UPosPlugin.ctx != null) {
                    UPosPlugin.ctx.success(endResult);
                }
            }
        };
        // A transaction still bound keeps the shared state; the new call is refused.
        if (connection != null) {
            // Answered at once with code -1. The running transaction keeps its state and binding.
            callback.onEnd(answer(name, id, RESULT_BUSY, "交易进行中"));
            return;
        }
        // State is written only past the busy check, so a refused call never touches it.
        context = activity;
        appName = name;
        transId = id;
        transData = data;
        transEndListener = callback;

        connection = new AppHelperServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // A null binder is answered as not available, which also releases this connection.
                if (service == null) {
                    notAvailable();
                    return;
                }
                remoteService = PayHelperReCall$Stub.asInterface(service);
                super.onServiceConnected(componentName, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // The clearing below drops the context, so it is taken for the unbind first.
                Context bindContext = context;
                super.onServiceDisconnected(componentName);
                unbind(this, bindContext);
            }
        };

        Intent intent = new Intent(SERVICE_ACTION);
        // The explicit package is required: bindService rejects implicit service intents from
        // Android 5.0 on.
        intent.setPackage(SERVICE_PACKAGE);
        boolean bound = false;
        try {
            // bindService returns false when the package or action is missing, and throws
            // SecurityException when the binding is not permitted. Both end as not available.
            bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bind payment service", e);
        }
        Log.d(TAG, "bind payment service: " + bound);
        if (!bound) {
            notAvailable();
        }
    }

    /**
     * Answers the current transaction with "service not available" and ends it.
     */
    private static void notAvailable() {
        // The answer and listener are taken before finish, whose disconnect clears
        // transEndListener and the context.
        String answer = answer(appName, transId, RESULT_NOT_AVAILABLE, "服务连接失败!");
        IOnTransEndListener listener = transEndListener != null ? transEndListener : callback;
        finish();
        if (listener != null) {
            listener.onEnd(answer);
        }
    }

    /**
     * Ends the current transaction: the service is no longer watched, and the connection is
     * released and cleared as on a disconnect.
     */
    private static synchronized void finish() {
        // Unlinked first so the death recipient does not report a transaction that has already
        // ended.
        if (remoteService != null) {
            try {
                remoteService.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                // not linked
            }
            remoteService = null;
        }
        // Read once, because the disconnect below runs unbind, which clears connection.
        ServiceConnection current = connection;
        if (current != null) {
            // The null component marks this call as coming from here, not from the system.
            current.onServiceDisconnected(null);
        }
    }

    /**
     * Releases the binding of current. Called on every disconnect, including the one finish makes;
     * a service that died unanswered is reported by the death recipient instead.
     */
    private static synchronized void unbind(ServiceConnection current, Context bindContext) {
        // A late disconnect from an earlier connection must not clear the current transaction.
        if (connection != current) {
            return;
        }
        // Cleared before unbinding, so a new call passes the busy check even if unbindService
        // throws.
        connection = null;
        if (bindContext != null) {
            try {
                // Also reached after a failed bindService, where nothing was bound.
                bindContext.unbindService(current);
            } catch (IllegalArgumentException e) {
                // not bound
            }
        }
    }

    /**
     * E.g. answer("system", "print", -1, msg) gives
     * {"appName":"system","transId":"print","resultCode":-1,"resultMsg":msg}.
     */
    private static String answer(String name, String id, int code, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", name);
            jsonObject.put("transId", id);
            jsonObject.put("resultCode", code);
            jsonObject.put("resultMsg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

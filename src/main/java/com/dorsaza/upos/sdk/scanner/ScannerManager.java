/*
 * Gates the three scanner operations on the service's main action. Each method proceeds only when
 * ServiceLocator returns a main action whose status is LOGINED. Otherwise it logs the main action,
 * and its status when one exists, then throws SdkException. A passing method builds an
 * InitScanAction, StartScanAction or StopScanAction and executes it. startScan wraps the caller's
 * listener in a ScanListenerDispatcher so results reach it on the main thread. initContext only
 * stores the context, and no other method here reads it.
 */
package com.dorsaza.upos.sdk.scanner;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dorsaza.upos.sdk.SdkEvent;
import com.dorsaza.upos.sdk.action.base.ActionStatus;
import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.action.scanner.InitScanAction;
import com.dorsaza.upos.sdk.action.scanner.StartScanAction;
import com.dorsaza.upos.sdk.action.scanner.StopScanAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

public class ScannerManager implements SdkEvent {

    public static final String TAG = "ScannerManager";
    private Context context;

    /**
     * 将context上下文传入扫描器模块
     *
     * @param context 当前的context
     */
    public void initContext(Context context) {
        this.context = context;
    }

    /**
     * 扫描器初始化接口
     *
     * @param bundle 初始化扫描器所需的参数
     * @throws SdkException 主操作不存在或未登录时抛出
     * @throws CallServiceException
     */
    public void initScanner(Bundle bundle) throws SdkException, CallServiceException {
        // 仅当主操作存在且已登录时才执行
        if (null != ServiceLocator.getMainAction()
                && (null == ServiceLocator.getMainAction() || ServiceLocator.getMainAction().getStatus() == ActionStatus.LOGINED)) {
            // The bundle goes to the action as given, and the action is executed with a null
            // argument.
            InitScanAction scanAction = new InitScanAction(bundle);
            scanAction.execute(null);
        } else {
            // Reached when there is no main action or its status is not LOGINED; the log records
            // which.
            Log.e(TAG, "main action is " + ServiceLocator.getMainAction() + " in ScannerManager initScanner");
            // Status is logged only when a main action exists, since it cannot be read from null.
            if(null != ServiceLocator.getMainAction()){
                Log.e(TAG, "main action status is " + ServiceLocator.getMainAction().getStatus());
            }
            throw new SdkException();
        }

    }

    /**
     * 触发式扫描接口，扫描结果通过回调返回
     *
     * @param timeout  单次扫描时长
     * @param listener 扫描结果回调监听器，不能为空
     * @throws SdkException 主操作不存在、未登录或listener为空时抛出
     * @throws CallServiceException
     */
    public void startScan(int timeout, OnScanListener listener) throws SdkException, CallServiceException {
        if (null != ServiceLocator.getMainAction()
                && (null == ServiceLocator.getMainAction() || ServiceLocator.getMainAction().getStatus() == ActionStatus.LOGINED)) {
            // A null listener is rejected before any action runs, so the dispatcher never wraps
            // null.
            if (null == listener) {
                throw new SdkException();
            } else {
                // The dispatcher posts each result to the main looper, so the caller's listener
                // runs on the main thread rather than on the thread that delivers the result.
                ScanListenerDispatcher listenerDispatcher = new ScanListenerDispatcher(listener);
                StartScanAction startScanAction = new StartScanAction(timeout, listenerDispatcher);
                startScanAction.execute(null);
            }
        } else {
            Log.e(TAG, "main action is " + ServiceLocator.getMainAction() + " in ScannerManager startScan");
            if(null != ServiceLocator.getMainAction()){
                Log.e(TAG, "main action status is " + ServiceLocator.getMainAction().getStatus());
            }
            throw new SdkException();
        }
    }

    /**
     * 停止触发式扫描接口
     *
     * @throws SdkException 主操作不存在或未登录时抛出
     * @throws CallServiceException
     */
    public void stopScan() throws SdkException, CallServiceException {
        if (null != ServiceLocator.getMainAction()
                && (null == ServiceLocator.getMainAction() || ServiceLocator.getMainAction().getStatus() == ActionStatus.LOGINED)) {
            // Stopping needs no parameters; the same login gate applies as for init and start.
            StopScanAction scanAction = new StopScanAction();
            scanAction.execute(null);
        } else {
            Log.e(TAG, "main action is " + ServiceLocator.getMainAction() + " in ScannerManager stopScan");
            if(null != ServiceLocator.getMainAction()){
                Log.e(TAG, "main action status is " + ServiceLocator.getMainAction().getStatus());
            }
            throw new SdkException();
        }
    }

}

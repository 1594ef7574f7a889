/*
 * Serves the PayHelperReCall binder interface from one process-wide instance. doTrans starts a
 * payment activity with the caller's data, and a result later passed to setResult is broadcast to
 * the listeners in a static RemoteCallbackList. doTrans does not wait for that result: it returns
 * whatever result holds right after starting the activity, which is the empty string unless
 * setResult runs in between.
 */
package com.dorsaza.anypay.service;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.anypay.service.aidl.IOnTransProcessListener;
import com.dorsaza.anypay.service.aidl.PayHelperReCall$Stub;

public class AnyPaymentReCall extends PayHelperReCall$Stub {

	private static AnyPaymentReCall payment = null;
	private static RemoteCallbackList<IOnTransProcessListener> mListenerList = new RemoteCallbackList<IOnTransProcessListener>();
	private ConditionVariable cv;

	private String result;// 第三方appresult
	private Context context;

	private static String TAG = "AnyPaymentReCall";
	private static final String  PAY_ACTIVITY =  "com.dorsaza.anypay.AnyPay";
	private static final String CALL_PACKAGE_NAME = "com.dorsaza.tss.mastercontrol";

	/**
	 * Creates the instance lazily under the class lock. The Context passed on the first call is
	 * kept, and contexts passed on later calls are ignored.
	 */
	public static synchronized AnyPaymentReCall getInstance(Context context) {
		Log.i(TAG, "getInstance");
		if (payment == null) {
			payment = new AnyPaymentReCall(context);
		}
		return payment;
	}

	private AnyPaymentReCall(Context context) {
		this.context = context;
	}

	@Override
	public String doTrans(String appName, String transId, String transData) {
		Log.i(TAG, "doTrans");
		result = "";

		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setAction("com.dorsaza.transcontroller.call");
			intent.setClassName(CALL_PACKAGE_NAME, PAY_ACTIVITY);
			intent.putExtra("appName", appName);
			intent.putExtra("transId", transId);
			intent.putExtra("transData", transData==null?null:transData.toString());
			intent.putExtra("fromServiceReCall", true);
			// startActivity returns without waiting for the activity, and any exception is only
			// printed, so the method still returns.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i(TAG, "third dotrans result=" + result);
		return this.result;
	}

	public void setResult(String result) {
		Log.i(TAG, "setResult");
		this.result = result;
		//  唤醒第三方
		try {
			onTransProcess(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void registerListener(IOnTransProcessListener e)
			throws RemoteException {
		mListenerList.register(e);
		Log.d(TAG, "registerListener-----");
	}

	@Override
	public void unregisterListener(IOnTransProcessListener e)
			throws RemoteException {

		if (mListenerList.unregister(e)) {
			Log.d(TAG, "unregister success.");
		} else {
			Log.d(TAG, "not found, can not unregister.");
		}
		Log.d(TAG, "unregisterListener--------");
	}

	private void onTransProcess(String result) throws RemoteException {
		Log.i(TAG, "onTransProcess begin");
		int N = 0;
		try {
			// beginBroadcast takes a snapshot of the listeners and must be paired with
			// finishBroadcast. The finally block makes sure that pairing happens even when a
			// listener call throws.
			N = mListenerList.beginBroadcast();
			Log.i(TAG, "onTransProcess N=" + N);
			for (int i = 0; i < N; i++) {
				Log.i(TAG, "onTransProcess i=" + i);
				IOnTransProcessListener mListenerItem = mListenerList
						.getBroadcastItem(i);
				if (mListenerItem != null) {
					Log.i(TAG, "onTransProcess");
					mListenerItem.OnTransProcess(result);
				}
			}

		} catch (RemoteException e) {
			// A RemoteException from one listener ends the loop, so listeners later in the
			// snapshot do not get this result.
			e.printStackTrace();
		} finally {
			Log.i(TAG, "onTransProcess finishBroadcast");
			mListenerList.finishBroadcast();
		}
	}

}

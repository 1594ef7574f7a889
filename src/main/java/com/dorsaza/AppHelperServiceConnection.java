/*
 * Connects a bound pay-helper service to the static fields of AppHelper. When the service
 * connects, this code wraps the binder and watches it for death. It then registers the shared
 * progress listener and runs one transaction from the stored app name, id and data, keeping the
 * returned string in AppHelper.result. When the service disconnects, it unregisters that listener
 * and clears those fields.
 */
package com.dorsaza;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorsaza.anypay.service.aidl.PayHelperReCall$Stub;

class AppHelperServiceConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		AppHelper.payHelper = PayHelperReCall$Stub.asInterface(service);
		try {
			AppHelper.payHelper.asBinder().linkToDeath(AppHelper.deathRecipient, 0);
			AppHelper.payHelper.registerListener(AppHelper.transProcessListener);
			// transData is passed through toString, and a null value stays null.
			AppHelper.result = AppHelper.payHelper.doTrans(AppHelper.appName, AppHelper.transId,AppHelper.transData==null?null:AppHelper.transData.toString());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (AppHelper.payHelper != null) {
			try {
				AppHelper.payHelper.unregisterListener(AppHelper.transProcessListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		AppHelper.context=null;
		AppHelper.payHelper = null;
		AppHelper.appName=null;
		AppHelper.transId=null;
		AppHelper.transData=null;
		AppHelper.result=null;
		AppHelper.transEndListener = null;
	}

}

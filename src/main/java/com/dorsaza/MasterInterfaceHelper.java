/*
 * Starts an update by binding to an external update service. UpdateStateCallback forwards the
 * service's integer state codes through its connection's helper to notifyState. notifyState maps
 * each code to a message for the caller's UpdateListener. update() must run first, since it sets
 * the context and listener that notifyState uses.
 */
package com.dorsaza;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

public class MasterInterfaceHelper 
{
	 public static final int UNSUPPORT_ERROR = -3;
	 public static final int UPDATE_ERROR = -1;
	 public static final int CONNECT_ERROR=-2;
	 public static final int UPDATE_START = 3;
	 public static final int UPDATE_END = 4;
	 public static final int CONN_DISCONN=-4;

	 
	 public UpdateListener mUpdateListener;
	 
	 /**
	  * Holds the last code passed to notifyState, and stays -1 until the first one arrives.
	  */
	 int state=-1;

	 private ServiceConnection serviceConnection = new UpdateServiceConnection(this);
	 private Context context;
	 
	 public void update(Context context,UpdateListener updateListener)
	 {
		 this.context=context;
		 this.mUpdateListener=updateListener;
		 Log.d("UpdateHelper","update");
		 
		Intent intent = new Intent("com.dorsaza.tss.mastercontrol.do_update");
		intent.setPackage("com.dorsaza.tss.mastercontrol");
		boolean ret = context.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);
		Log.d("UpdateHelper","ret = "+ret);
		if(!ret)
		{
			updateListener.onState(UPDATE_ERROR, "服务连接失败!");
			return;
		}
	 }
	 
	 
	 
	 final void  notifyState(int state)
	 {
		this.state=state;
		 if(mUpdateListener!=null)

		 {
			 // Codes without a case below keep this default message.
			 String detailMsg="未知错误";
			 switch(state)
			 {
			 case UNSUPPORT_ERROR:
				detailMsg="暂不支持此接口";
				break;
			 case UPDATE_ERROR:
				 detailMsg="未知错误";
				break;
			 case UPDATE_START:
				 detailMsg="开始更新";
				 break;
			 case UPDATE_END:
				 detailMsg="更新完成";
				 // Reaching the end state unbinds from the service.
				 if(serviceConnection!=null){
					 context.unbindService(serviceConnection);
				 }
				 break;
             case CONNECT_ERROR:
				 detailMsg="服务连接失败!";
				 break;
			 case CONN_DISCONN:
				 detailMsg="连接断开";
				 break;
			 }
			 mUpdateListener.onState(state, detailMsg);
		 }	 		 
	 }
}

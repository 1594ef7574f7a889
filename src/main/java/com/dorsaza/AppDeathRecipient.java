/*
 * Handles the death of the remote service's process: it detaches itself from the binder stored in
 * AppHelper, clears that reference, and reports code -3 as JSON to the stored callback.
 */
package com.dorsaza;

import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

class AppDeathRecipient implements IBinder.DeathRecipient {
	public void binderDied() {

		if (AppHelper.remoteService == null)
			return;

		// Unlinking before nulling means a repeat call returns early at the null check.
		AppHelper.remoteService.asBinder().unlinkToDeath(AppHelper.deathRecipient, 0);
		AppHelper.remoteService = null;
		
        try {   
            JSONObject jsonObject = new JSONObject();  
            jsonObject.put("appName", AppHelper.appName);
            jsonObject.put("transId", AppHelper.transId);
            jsonObject.put("resultCode", -3);
            jsonObject.put("resultMsg", "远程错误");
            if(AppHelper.callback!=null)
            AppHelper.callback.onEnd(jsonObject.toString());
       } catch (JSONException e) {   
           e.printStackTrace();   
       } 
		
		
	}
	
}

/*
 * Bridges Cordova JavaScript calls to AppHelper. execute matches the action name against four
 * known actions, reads their arguments from the first element of the argument array, and calls
 * AppHelper with the Cordova host activity. Construction stores the plugin in
 * UmsWebActivity.uposPlugIn, and each call stores its callback context in the static ctx.
 */
package com.dorsaza.plugin;

import android.util.Log;

import com.dorsaza.AppHelper;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UPosPlugin extends CordovaPlugin {

    private final static String logTag = "UPosPlugin";
    public static CallbackContext ctx;

    public UPosPlugin()
    {
        UmsWebActivity.uposPlugIn = this;
    }

    public boolean execute(String action, JSONArray paramArr, CallbackContext context) throws JSONException
    {
        // Overwritten on every call before the argument check, so ctx holds the most recent
        // context, even for rejected or unknown actions.
        ctx = context;
        if(paramArr.length() < 1)
        {
            context.error("需要传入至少1个参数!");
            return false;
        }

        JSONObject paramObj = paramArr.getJSONObject(0);
        Log.d(logTag, "执行调用方法:" + action +" 输入参数:" +paramObj.toString());

        if("CallTrans".equals(action))
        {
            String appName = paramObj.getString("AppName");
            String bizName = paramObj.getString("BizName");
            JSONObject jsonTransData = paramObj.getJSONObject("TransData");
            AppHelper.callTrans(this.cordova.getActivity(), appName, bizName, jsonTransData);
            return true;
        }
        else if("CallPrint".equals(action))
        {
            String filePath = paramObj.getString("FilePath");
            AppHelper.callPrint(this.cordova.getActivity(), filePath);
            return true;
        }
        else if("GetBaseSysInfo".equals(action))
        {
            // Only this action answers through the context here; the other three return true
            // without replying.
            context.success(AppHelper.getBaseSysInfo(this.cordova.getActivity()));
            return true;
        }
        else if("CallCashBox".equals(action))
        {
            AppHelper.callCashBox(this.cordova.getActivity());
            return true;
        }

        context.error("不支持的调用功能");
        return false;
    }
}

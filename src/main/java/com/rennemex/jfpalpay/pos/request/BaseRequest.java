/*
 * Base for request classes. buildEncryptedBody signs and encrypts a JSON parameter object through
 * the native support singleton, then wraps the result in sign, aesKey and body fields plus common
 * parameters. executeRequest posts such content to a server URL and maps the HTTP client's
 * callbacks onto a ResponseCallback. Subclasses build the content first and then pass it to
 * executeRequest, and cancelRequest drops requests by their tag.
 */
package com.rennemex.jfpalpay.pos.request;

import com.syravex.paysdk.jni.DSSDKNativeSupport;
import com.wellenia.cn.core.IoUtils;
import com.wellenia.cn.core.callback.StringCallback;
import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay.pos.utils.DebugLog;
import com.rennemex.jfpalpay.pos.utils.FinalConfigs;

import java.util.HashMap;
import java.util.Map;

import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象请求类
 */
public class BaseRequest {
	/**
	 * 构建加密请求包
	 * @param params	请求集合
	 * @param commonParams	额外公共参数
	 * @return 加密请求数据包
	 */
    protected final String buildEncryptedBody(JSONObject params,HashMap<String, Object> commonParams) throws JSONException{
    	JSONObject object = new JSONObject();
        //加密
        String uncryptoStr = params.toString();//放入json串
        // The sign and the encrypted body are both computed from one serialized string, so they
        // describe identical content.
        String sign = DSSDKNativeSupport.getInstance().getSignStr(uncryptoStr);
        String body = DSSDKNativeSupport.getInstance().getEncryptContent(uncryptoStr);
        String aesKey = DSSDKNativeSupport.getInstance().getKey();
        object.put("sign", sign);
        object.put("aesKey", aesKey);
        object.put("body", body);
        //json加密完以后放入其它参数
        for (Map.Entry<String, Object> entry : commonParams.entrySet()) {
			String key = entry.getKey();
			Object mapvalue = entry.getValue();
			if(mapvalue instanceof HashMap){
				JSONObject json = new JSONObject();
				HashMap<String,Object> pm = (HashMap<String, Object>) mapvalue;
				EHashMapEntry( json, pm);
				object.put(key, json);
			}else{
				object.put(key, mapvalue);
			}
		}
        return object.toString();
    }
    /** 遍历列表 */
    private void EHashMapEntry(JSONObject sources,HashMap<String,Object> object)throws JSONException{
    	for (Map.Entry<String, Object> entry : object.entrySet()) {
    		String key = entry.getKey();
			Object mapvalue = entry.getValue();
			sources.put(key, mapvalue);
		}
    }
    /**
     * 取消请求
     */
    public void cancelRequest(final Object object) {
    	IoUtils.cancelTag(object);
    }
    /**
     * 执行请求
     */
    protected final void executeRequest(String targetAddress,final String payType ,
    		Object tag, String content, final int timeout, final ResponseCallback responseCallback) {
    	// Client debug output is switched off before each request. The URL comes from
    	// CommonUtil.serverUrl, and the connect timeout is timeout seconds times 1000 ms (20 gives
    	// 20000), while the read timeout is always 30 seconds.
    	DebugLog.logDebug("execute url->%s",targetAddress);
      	IoUtils.setDebug(false);
      	IoUtils.newRequest().url(CommonUtil.serverUrl(targetAddress)).tag(tag)
      	.content(content).build().connectTimeout(timeout*1000)
      	.readTimeout(1000*30).execute(new StringCallback() {
			@Override
			public void onBefore() {
				// onStart and onFinish are forwarded from the client's before and after hooks.
				responseCallback.onStart();
			}
			@Override
			public void onError(int code, String message) {
				// Any transport error becomes an SDK network-error response with code 0001, and
				// the client's code and message are not passed on.
				responseCallback.onFailure(new ResponseBuilder("0001",FinalConfigs.ResultCodes.SDK_NET_ERROR.toJson()));
			}
			@Override
			public void onResponse(String response) {
				final ResponseBuilder responseBuilder = new ResponseBuilder(response);
				responseBuilder.setPayType(payType);
				// A server reply is tagged with payType and given code 0000 in both branches.
				// Callers tell a server-side failure from success only by which callback fires, as
				// isSuccess decides.
				if(responseBuilder.isSuccess()){
					responseBuilder.setCode("0000");
					responseCallback.onSuccess(responseBuilder);
				}else{
					responseBuilder.setCode("0000");
					responseCallback.onFailure(responseBuilder);
				}
			}
			@Override
			public void onAfter() {
				responseCallback.onFinish();
			}
		});
    }
    
    /**
     * Overload that sends with no tag.
     */
    protected final void executeRequest(String targetAddress,final String paytype ,
    		String content, final int timeout, final ResponseCallback responseCallback) {
    	this.executeRequest(targetAddress,paytype, null, content, timeout, responseCallback);
    }

}

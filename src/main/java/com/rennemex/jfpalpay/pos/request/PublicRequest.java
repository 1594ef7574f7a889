/*
 * Lazily created singleton that sends the SDK's public requests. sendRequest reads control values
 * from params under sdk_net_ keys and merges the optional sdk_net_bodyObject map and the remaining
 * params into one JSON body. It encrypts that body with fixed channel and device fields and posts
 * it to a base URL plus the sdk_net_url path. uploadWithSignature instead posts a signed but
 * unencrypted merchant signature to the upload base URL. Both report build failures through
 * onFailure with code 0002.
 */
package com.rennemex.jfpalpay.pos.request;

import android.os.Build;

import com.syravex.paysdk.jni.DSSDKNativeSupport;
import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义请求类
 */
public final class PublicRequest extends BaseRequest {

    private static PublicRequest instance;
	private PublicRequest(){}
    public static PublicRequest getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new PublicRequest();
        }
        return instance;
    }

    /**
     * 建立通用固定请求参数
     * @param organaizationNo 商户组织号
     * @param bizCode 请求接口
     * @return HashMap
     */
    private HashMap<String, Object> buildCommonParams(String organaizationNo, String bizCode) {
        // The sdk map becomes the nested sdkInfo object, which buildEncryptedBody converts to JSON
        // because it is a HashMap.
        HashMap sdk = new HashMap<>();

        sdk.put("mobileUUID", "0000000000000000");
        sdk.put("sdkVersion", "1.0.0");
        sdk.put("sdkSystemType", "Android_" + Build.VERSION.RELEASE);

        HashMap params = new HashMap<>();

        params.put("appCode", "PUBLIC_02");// 渠道标示
        params.put("appVersion", "1.0"); // 应用版本
        params.put("orgCode", organaizationNo); // 商户组织号
        params.put("clientType", "0"); // 客户端类型
        params.put("bizCode", bizCode); // 请求标示
        params.put("sdkInfo", sdk); // SDK信息结构
        params.put("proSource","INNER");// 请求来源
        // The timestamp is taken when the parameters are built, in the default time zone, as 14
        // digits from year to second.
        String current = (new SimpleDateFormat(
                "yyyyMMddHHmmss")).format(new Date());
        params.put("timestemp", current);// 数据请求时间戳

        return params;
    }
    
    /**
     * 通用参数注入
     * @param source json转换后的结果
     * @param santList 待合并参数，跳过 sdk_net_ 开头的键
     * @return json
     */
    private JSONObject mergeParams(JSONObject source,HashMap<String,Object> santList ){
    	try{
    		Iterator<Map.Entry<String, Object>> iter = santList.entrySet().iterator();
            while (iter.hasNext()) {
            	Map.Entry<String, Object> entry = iter.next();
            	String key = entry.getKey();
            	// Keys starting with sdk_net_ are control values for sendRequest and never go into
            	// the body. A later merge overwrites an earlier value for the same key, and an
            	// exception stops the merge silently, keeping what was added so far.
            	if(key.startsWith("sdk_net_")){
    				continue;
				}
            	source.put(key, entry.getValue());
            }
    	}catch(Exception e){}
    	return source;
    }
    /**
     * 发送请求
     */
    public void sendRequest(String urlsource, HashMap<String, Object> params, int timeOut,
                            ResponseCallback responseCallback) {
        // A missing control value becomes the string "null" through concatenation, so an absent
        // sdk_net_url gives a URL ending in null.
        String url = "" + params.get("sdk_net_url");
        String organaizationNo = "" + params.get("sdk_net_orgCode");
        String bizCode = "" + params.get("sdk_net_bizCode");
        // Exceptions raised while building are caught, so the caller gets code 0002 through
        // onFailure instead; this includes a non-HashMap sdk_net_bodyObject failing its cast.
        try {
            //发送请求必须要加密
            JSONObject body = new JSONObject();
            //放入请求参数
            HashMap<String,Object> bodyObject = (HashMap<String, Object>) params.get("sdk_net_bodyObject");
            //添加自己的通用参数
            if(bodyObject != null){
            	// bodyObject entries are merged first, so top-level params with the same key
            	// override them.
            	mergeParams(body,bodyObject);            	
            }
            //添加通用参数
            mergeParams(body, params);
            String content = this.buildEncryptedBody(body, this.buildCommonParams(organaizationNo, bizCode));
            // These requests carry the tag publicTask, so cancelRequest with that tag cancels all
            // of them.
            executeRequest(urlsource + url,""+params.get("sdk_net_payType"), "publicTask", content, timeOut , responseCallback);
        } catch (Exception e) {
            // Failures here are logged and reported through onFailure.
            e.printStackTrace();
            responseCallback.onFailure(new ResponseBuilder("0002","解析异常"));
        }
    }

    public void sendRequest(String urlsource, HashMap<String, Object> params,
                            ResponseCallback responseCallback) {
        // The overloads default the timeout to 20 seconds and the base URL to UrlConfig.baseUrl.
        this.sendRequest(urlsource, params, 20, responseCallback);
    }
    
    public void sendRequest(HashMap<String, Object> params, int timeOut,
            ResponseCallback responseCallback) {
    	this.sendRequest(UrlConfig.baseUrl, params, timeOut, responseCallback);
    }
    
    public void sendRequest(HashMap<String, Object> params,
            ResponseCallback responseCallback) {
    	this.sendRequest(UrlConfig.baseUrl, params, 20, responseCallback);
    }
    
    public void uploadWithSignature(HashMap<String, Object> params,String signatureContent,
            ResponseCallback responseCallback) {
    	//发送请求
    	try {
            JSONObject content = new JSONObject();
            JSONObject jsonRequestEntity = new JSONObject();
            // orgId keeps its raw value, while merchantId and handSign are turned into strings.
            jsonRequestEntity.put("merchantId", ""+params.get("sdk_net_merchant_code"));
            jsonRequestEntity.put("handSign", ""+signatureContent);
            jsonRequestEntity.put("orgId", params.get("sdk_net_orgCode"));
            String uncryptoStr = jsonRequestEntity.toString();
            // Only a sign string over the JSON is computed; the JSON itself is sent unencrypted as
            // body.
            String sign = DSSDKNativeSupport.getInstance().getSignEncryptContentStr(uncryptoStr);
            content.put("sign",sign);
            content.put("body",uncryptoStr);// 请求参数
           // Posted with no tag and a 20-second connect timeout to the v2/upload path.
           this.executeRequest(UrlConfig.uploadBaseUrl + "v2/upload", ""+params.get("sdk_net_payType"), content.toString(), 20, responseCallback);
        } catch (Exception e) {
        	responseCallback.onFailure(new ResponseBuilder("0002","解析异常"));
        }
    }
    
}

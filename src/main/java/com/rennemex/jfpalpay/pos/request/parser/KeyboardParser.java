/*
 * Turns server responses into result maps keyed for the SDK. parseKeyboards decrypts the result
 * with its AES key and reads each keyboard entry into a KeyboardBean with its inflated image data,
 * index value and order. It also adds the system order id and the freeSignFree value. parseAmount
 * reads amount and sysOrderId from the plain result. Both return whatever was collected before an
 * exception, possibly an empty map.
 */
package com.rennemex.jfpalpay.pos.request.parser;

import android.util.Base64;

import com.syravex.paysdk.jni.DSSDKNativeSupport;
import com.rennemex.jfpalpay.pos.model.KeyboardBean;
import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析键盘参数
 */
public final class KeyboardParser {

    /**
     * 图片base64解压缩
     * @param data base64编码的压缩数据
     * @return 解压后字符串
     */
	private String decompressBase64(String data)throws DataFormatException{
		//解压缩
		byte[] input = Base64.decode(data, Base64.DEFAULT);
		// The Base64 text is zlib data, inflated 4096 bytes at a time into a growing buffer.
		Inflater decompresser = new Inflater();
		decompresser.setInput(input, 0, input.length);
		// Inflated output is read in 4096-byte chunks until the stream ends.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] result = new byte[4096];
		while (!decompresser.finished()) {
			int resultLength = decompresser.inflate(result);
			// The loop stops when no bytes come out and the inflater wants more input or a preset
			// dictionary. Truncated data therefore returns the partial text instead of looping
			// forever.
			if (resultLength == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) break;
			out.write(result, 0, resultLength);
		}
		decompresser.end();
		// Bytes become text with the platform default charset.
		return new String(out.toByteArray());
	}
	/**
	 * 读取字符串 文本结点
	 * @param element json对象
	 * @param name 键名
	 * @return 对应值，不存在时为空串
	 * @throws JSONException
	 */
	private  String getStringOrEmpty(JSONObject element,String name)throws JSONException{
		if(element.has(name))return element.getString(name);
		return "";
	}
	/**
     * 解析取密盘
     *
     * @return HashMap
     */
    public HashMap<String, Object> parseKeyboards(ResponseBuilder responseBuilder) {
    	HashMap<String, Object> results = new HashMap<String, Object>();
    	List<KeyboardBean> beans = new ArrayList<KeyboardBean>();
        try {
        	//解密
        	String json = DSSDKNativeSupport.getInstance().getDecryptContent(responseBuilder.getResult(),responseBuilder.getAesKey());
        	JSONObject element = new JSONObject(json);
        	if(element.has("keyboards")){
        		JSONArray keyboards = element.getJSONArray("keyboards");
            	// A bad entry stops the loop; since the catch is outside it, neither the keyboard
            	// list nor the extra fields are added for that response.
            	for (int i = 0; i < keyboards.length(); i++) {
    				JSONObject keyboard = keyboards.getJSONObject(i);
    				KeyboardBean bean = new KeyboardBean();
    				// A missing imgBase64 gives an empty string, which inflates to empty text.
    				bean.setImgBase64(this.decompressBase64(getStringOrEmpty(keyboard,"imgBase64")));
    				bean.setIndexValue(getStringOrEmpty(keyboard,"indexValue"));
    				bean.setOrder(getStringOrEmpty(keyboard,"order"));
    				beans.add(bean);
    			}
        	}
        	results.put("sdk_net_keyboards", beans);
        	//添加额外的参数
        	results.put("sdk_net_sysOrderId", getStringOrEmpty(element,"sysOrderId"));
        	results.put("freeSignFree", getStringOrEmpty(element,"freeSignFree"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
    /*
     * 解析支付金额
     */
    public HashMap<String, Object> parseAmount(ResponseBuilder responseBuilder) {
    	HashMap<String, Object> results = new HashMap<String, Object>();
        try {
            // Unlike parseKeyboards, the result is parsed as plain JSON without decryption, and a
            // parse failure leaves the map empty.
            JSONObject element = new JSONObject(responseBuilder.getResult());
            results.put("sdk_net_amount", this.getStringOrEmpty(element,"amount"));
            results.put("sdk_net_sysOrderId", this.getStringOrEmpty(element,"sysOrderId"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return results;
    }
}

/*
 * Wraps a server reply, or a bare result code, into a serializable object holding a code, a
 * description, a key and the raw text. The one-argument constructor reads "result" and "aesKey"
 * from the top level of the reply but "code" from its nested "mate" object, while the two-argument
 * constructor only maps a code. The parsed tree is transient and is rebuilt from the raw text
 * after deserialization.
 */
package com.rennemex.jfpalpay.pos.request.builder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 后台返回类
 */
public final class ResponseBuilder implements Serializable {
    // 主动设置的返回码
    private String code = "-1";
    private String result = null; // 描述成功的结果
    private String aesKey = null;
    private String payType = "";
    //后台返回的数据
    private String response = "";

    public ResponseBuilder(String response) {
        setResponse(response);
        if (response != null && response.length() > 0) {
            try {
                jsonData = new JSONObject(response);
                // A missing "mate" throws here, before result and aesKey are read, so they stay
                // null and code becomes "0001"; jsonData still holds the parsed tree.
                JSONObject mateJSONObject = jsonData.getJSONObject("mate");
                //获取描述成功的结果
                setResult(jsonData.has("result") ? jsonData.getString("result") : "");
                setAesKey(jsonData.has("aesKey") ? jsonData.getString("aesKey") : "");
                //解析code
                setCode(mateJSONObject.has("code") ? mateJSONObject.getString("code") : "");
            } catch (Exception e) {
                e.printStackTrace();
                setCode(netErrorCode);
            }
        } else {
            setCode(netErrorCode);
        }
    }

    public ResponseBuilder(String resultCode, String response){
        // "0000" and "0001" keep their codes; any other value, null included, becomes "0002", e.g.
        // "9999" gives "0002".
        setCode("0000".equals(resultCode) ? successCode : ("0001".equals(resultCode) ? netErrorCode :cancelPayCode));
        setResponse(response);
    }

    private final String successCode = "0000";
    private final String netErrorCode = "0001";
    private final String cancelPayCode = "0002";

    public JSONObject getJsonData() {
        return jsonData ==null ?new JSONObject() :jsonData;
    }

    private transient JSONObject jsonData = null;

    /**
     * Rebuilds the transient jsonData from response; an invalid reply leaves it null, and
     * getJsonData then returns an empty object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (response != null && response.length() > 0) {
            try {
                jsonData = new JSONObject(response);
            } catch (JSONException e) {
                jsonData = null;
            }
        }
    }

    public void setResult(String result) {
        this.result = result;
    }
    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public boolean isSuccess() {
        return successCode.equals(getCode());
    }

    public String getResult() {
        return result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getCode() {
        return code;
    }

    public void setPayType(String p) {
        payType = p;
    }

    /**
     * Parses response again on each call and returns null, not an empty object, for text that is
     * not valid JSON.
     */
    public JSONObject getResponseJson() {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getResponse() {
        return response;
    }

    public String getPayType() {
        return payType;
    }
}

/*
 * Sends GET and POST requests with HttpURLConnection and turns each reply into a JSONObject. Each
 * method reads the whole body as text. It then returns either the parsed body or a synthesized
 * {"error":{"code","message"}} object, the shape its callers read for server errors. Callers can
 * therefore branch only on the data, method and error keys. The two POST variants differ only in
 * the explicit form Content-Type header.
 */
package net.meldarix.app.shop.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

/**
 * @desc http请求工具类
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * Connect limit 10 s, read limit 30 s; expiry throws SocketTimeoutException, which
     * DealWithWebTask maps to 408.
     */
    private static final int TIMEOUT_CONNECT = 10000;
    private static final int TIMEOUT_READ = 30000;

    /**
     * postdata is joined with "&", so apiUrl must already hold a query: "…?a=1" with "b=2"
     * requests "…?a=1&b=2".
     */
    public static JSONObject makeGetRequest(String apiUrl, String postdata) throws Exception {
        int code;
        String message = "";
        String response = "";
        URL url;
        if (postdata == null || "".equals(postdata)) {
            url = new URL(apiUrl);
        } else {
            url = new URL(apiUrl + "&" + postdata);
        }
        CommonUtil.debug(TAG, "URL= " + url.toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("content-type", "text/html");
        connection.setConnectTimeout(TIMEOUT_CONNECT);
        connection.setReadTimeout(TIMEOUT_READ);
        // getResponseCode performs the request. For status 400 and above, getInputStream then
        // throws (FileNotFoundException for 404), so those statuses leave as exceptions.
        code = connection.getResponseCode();
        message = connection.getResponseMessage();
        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String output;
        // readLine drops line breaks, so lines are concatenated; a multi-line JSON body still
        // parses.
        while ((output = reader.readLine()) != null) {
            response += output;
        }
        inputStream.close();
        reader.close();
        connection.disconnect();
        CommonUtil.debug(TAG, "response= " + response);
        JSONObject jsonObject = null;
        // Non-2xx statuses that got past getInputStream become an error with the status and its
        // reason phrase.
        if (code < 200 || code >= 300) {
            jsonObject = new JSONObject();
            JSONObject jsonError = new JSONObject();
            jsonError.put("code", code);
            jsonError.put("message", message);
            jsonObject.put("error", jsonError);
        } else if (response != null && response.length() > 2) {
            jsonObject = new JSONObject(response);
        } else {
            jsonObject = new JSONObject();
            JSONObject jsonError = new JSONObject();
            jsonError.put("code", code);
            jsonError.put("message", "数据格式不正确，请联系客服人员");
            jsonObject.put("error", jsonError);
        }
        return jsonObject;
    }

    /**
     * With must false, parsing is skipped, so every 2xx reply becomes the synthesized format
     * error.
     */
    public static JSONObject makePostRequest(String apiUrl, String postdata, boolean must) throws Exception {
        int code;
        String message = "";
        String response = "";
        URL url = new URL(apiUrl);
        // The log joins url and postdata with "&", but postdata travels in the body, not the URL.
        CommonUtil.debug(TAG, "==makePostRequest==url=== " + apiUrl + "&" + postdata);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // These settings must precede getOutputStream, which opens the connection.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setConnectTimeout(TIMEOUT_CONNECT);
        connection.setReadTimeout(TIMEOUT_READ);
        OutputStream outputStream = connection.getOutputStream();
        DataOutputStream out = new DataOutputStream(outputStream);
        // writeBytes keeps only the low byte of each char, so postdata must already be ASCII, for
        // example URL-encoded.
        out.writeBytes(postdata);
        // Closing the stream completes the body before getResponseCode reads the reply.
        out.close();
        code = connection.getResponseCode();
        message = connection.getResponseMessage();
        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String output;
        while ((output = reader.readLine()) != null) {
            response += output;
        }
        inputStream.close();
        reader.close();
        connection.disconnect();
        CommonUtil.debug(TAG, "==makePostRequest==response=== " + response);
        JSONObject jsonObject = null;
        if (code < 200 || code >= 300) {
            jsonObject = new JSONObject();
            JSONObject jsonError = new JSONObject();
            jsonError.put("code", code);
            jsonError.put("message", message);
            jsonObject.put("error", jsonError);
        } else if (must && response != null && response.length() > 2) {
            jsonObject = new JSONObject(response);
        } else {
            jsonObject = new JSONObject();
            JSONObject jsonError = new JSONObject();
            jsonError.put("code", code);
            jsonError.put("message", "数据格式不正确，请联系客服人员");
            jsonObject.put("error", jsonError);
        }
        return jsonObject;
    }

    /**
     * Same flow, must rule and error shapes as makePostRequest, plus an explicit
     * application/x-www-form-urlencoded Content-Type header.
     */
    public static JSONObject makePostRequestParams(String apiUrl, String postdata, boolean must) throws Exception {
        int code;
        String message = "";
        String response = "";
        URL url = new URL(apiUrl);
        CommonUtil.debug(TAG, "==makePostRequest==url=== " + apiUrl + "&" + postdata);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setConnectTimeout(TIMEOUT_CONNECT);
        connection.setReadTimeout(TIMEOUT_READ);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream outputStream = connection.getOutputStream();
        DataOutputStream out = new DataOutputStream(outputStream);
        out.writeBytes(postdata);
        out.close();
        code = connection.getResponseCode();
        message = connection.getResponseMessage();
        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String output;
        while ((output = reader.readLine()) != null) {
            response += output;
        }
        inputStream.close();
        reader.close();
        connection.disconnect();
        CommonUtil.debug(TAG, "==makePostRequest==response=== " + response);
        JSONObject jsonObject = null;
        // Three outcomes as in the other methods: HTTP status error, parsed body, or synthesized
        // format error.
        if (code < 200 || code >= 300) {
            jsonObject = new JSONObject();
            JSONObject jsonError = new JSONObject();
            jsonError.put("code", code);
            jsonError.put("message", message);
            jsonObject.put("error", jsonError);
        } else if (must && response != null && response.length() > 2) {
            jsonObject = new JSONObject(response);
        } else {
            jsonObject = new JSONObject();
            JSONObject jsonError = new JSONObject();
            jsonError.put("code", code);
            jsonError.put("message", "数据格式不正确，请联系客服人员");
            jsonObject.put("error", jsonError);
        }
        return jsonObject;
    }
}

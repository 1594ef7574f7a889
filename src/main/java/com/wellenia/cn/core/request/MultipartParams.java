/*
 * Describes one HTTP request, built through Builder; only the timeouts and the cancel flag change
 * after construction. The constructor picks the method, body and content type once. Files give a
 * multipart POST with a random boundary and no byte body; otherwise content gives a JSON POST with
 * the text encoded as UTF-8; otherwise the request is a GET. The builder's maps are taken over
 * without copying, and as LinkedHashMaps they keep insertion order. execute hands this object to a
 * new HttpCall.
 */
package com.wellenia.cn.core.request;

import com.wellenia.cn.core.HttpCall;
import com.wellenia.cn.core.callback.ResponseCallback;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Description of one request for HttpCall and MultipartWriter. A request with content (or files,
 * sent multipart) is a POST, otherwise a GET.
 */
public class MultipartParams {
    private static final String DEFAULT_CHARSET = "UTF-8";

    private final String url;
    private final Object tag;
    private final Map<String, String> headers;
    private final Map<String, String> stringParams;
    private final Map<String, File> fileParams;
    private final byte[] data;
    private final String method;
    private final String contentType;
    /**
     * Fixed to UTF-8; it encodes the content and is named in every content type built below.
     */
    private final String charset = DEFAULT_CHARSET;
    private final String boundary;
    private final InputStream sslCertificate;
    private final String sslPassword;
    /**
     * In milliseconds; unlike the other fields these can change after build, through the setters
     * or the chaining connectTimeout and readTimeout.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 30000;
    /**
     * volatile so that a cancel made on one thread, for example by IoUtils.cancelTag, is seen by
     * the thread sending the request.
     */
    private volatile boolean canceled;

    private MultipartParams(Builder builder) {
        this.url = builder.url;
        this.tag = builder.tag;
        this.headers = builder.headers;
        this.stringParams = builder.stringParams;
        this.fileParams = builder.fileParams;
        this.sslCertificate = builder.sslCertificate;
        this.sslPassword = builder.sslPassword;
        // A UUID without dashes is 32 hex digits, so the boundary is always 36 characters: four
        // dashes and then the digits.
        this.boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        // Files take precedence: when files and content are both set, the content is not turned
        // into data.
        if (!fileParams.isEmpty()) {
            this.method = "POST";
            this.data = null;
            this.contentType = "multipart/form-data; boundary=" + boundary;
        } else if (builder.content != null) {
            this.method = "POST";
            // Example: content "{}" becomes 2 bytes, sent with type "application/json;
            // charset=UTF-8".
            this.data = builder.content.getBytes(Charset.forName(charset));
            this.contentType = "application/json; charset=" + charset;
        } else {
            this.method = "GET";
            this.data = null;
            // A GET has no body but still carries a text/plain content type.
            this.contentType = "text/plain; charset=" + charset;
        }
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getStringParams() {
        return stringParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public byte[] getData() {
        return data;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharset() {
        return charset;
    }

    public String getBoundary() {
        return boundary;
    }

    public InputStream getSslCertificate() {
        return sslCertificate;
    }

    public String getSslPassword() {
        return sslPassword;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public MultipartParams connectTimeout(int milliSecond) {
        setConnectTimeout(milliSecond);
        return this;
    }

    public MultipartParams readTimeout(int milliSecond) {
        setReadTimeout(milliSecond);
        return this;
    }

    public boolean isMultipart() {
        // The same test the constructor uses to choose the multipart branch.
        return !fileParams.isEmpty();
    }

    public boolean isDoInput() {
        return true;
    }

    public boolean isDoOutput() {
        // Output is enabled only for POST, which covers both multipart and JSON requests.
        return "POST".equals(method);
    }

    public boolean isUseCaches() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        // Only sets the flag; the request stays in place until whatever is sending it checks
        // isCanceled.
        canceled = true;
    }

    /**
     * Sends the request on the shared executor; results come through the callback on the main
     * thread.
     */
    public <T> void execute(ResponseCallback<T> callback) {
        // Each call creates a new HttpCall, so executing the same object twice starts two sends.
        new HttpCall(this).execute(callback);
    }

    public static class Builder {
        private String url;
        private Object tag;
        private String content;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> stringParams = new LinkedHashMap<>();
        private final Map<String, File> fileParams = new LinkedHashMap<>();
        private InputStream sslCertificate;
        private String sslPassword;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Tag that IoUtils.cancelTag cancels the request by.
         */
        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Body sent as is (JSON text).
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public MultipartParams build() {
            // url is the only required field; tag, content and the SSL values may stay null.
            if (url == null) {
                throw new IllegalArgumentException("url can not be null.");
            }
            return new MultipartParams(this);
        }
    }
}

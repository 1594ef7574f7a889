/*
 * Runs one HTTP or HTTPS request described by a MultipartParams on a shared background executor
 * and delivers the outcome to a ResponseCallback through the callback's handler. The execute
 * method installs a main-looper handler on the callback, calls onStart on the caller's thread, and
 * then queues a task. That task records the request in IoUtils.runningRequests and picks the TLS
 * or plain path from the URL prefix. Each path configures the connection from the params, writes
 * any POST body and reads the status. It then posts at most one of onSuccess or onError, followed
 * by onFinish. Cancellation is polled before connecting, after a 200, and again inside every
 * posted runnable.
 */
package com.wellenia.cn.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellenia.cn.core.callback.ResponseCallback;
import com.wellenia.cn.core.request.MultipartParams;
import com.wellenia.cn.core.ssl.SslUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpCall {
	private String tag = "RequestCall";
	MultipartParams request = null;
	Handler handler = null;
	/**
	 * Shared by every instance; the first constructor call fills it from ExecutorHolder and later
	 * calls reuse it.
	 */
	static Executor executor;
	public HttpCall(MultipartParams requester) {
		this.request = requester;
		// Bound to the main looper, so every callback posted through it runs on the main thread
		// rather than the worker.
		handler = new Handler(Looper.getMainLooper());
		if(executor==null){
			executor = ExecutorHolder.getExecutor();
		}
	}
	private void logRequest(MultipartParams request){
		LogUtil.logError(tag, "\u8bf7\u6c42\u5f00\u59cb--------------------------------------------------------------------");
		LogUtil.logError(tag, "URL: " + request.getUrl());
		LogUtil.logError(tag, "Method: " + request.getMethod());
		LogUtil.logError(tag, "Headers: " + request.getHeaders());
		LogUtil.logError(tag, "ContentType: " + request.getContentType());
		LogUtil.logError(tag, "sendData: " + ((request.getData() != null) ? new String(request.getData()) : ""));
	}
	private <T> void sendRequest(MultipartParams request, ResponseCallback<T> callback) {
		// The prefix test is case-sensitive, so only URLs whose text begins with lowercase "https"
		// take the TLS path.
		if(request.getUrl().startsWith("https")){
			executeHttps(request, callback);
		}else{
			executeHttp(request, callback);
		}
	}
	private void logCancel(String url){
		LogUtil.logError(tag, "\u8bf7\u6c42\u53d6\u6d88-------------------------------------------------------------------");
		LogUtil.logError(tag, "onError  URL: " + url);
		LogUtil.logError(tag, "onError  code: -2  message: Cancel request ! ");
	}
	private void logFailure(String url, int code, String message){
		LogUtil.logError(tag, "\u8bf7\u6c42\u5931\u8d25-------------------------------------------------------------------");
		LogUtil.logError(tag, "onError  URL: " + url);
		LogUtil.logError(tag, "onError  code: " + code + "  message:" + message);
	}

	private void logSuccess(String url, int code, String response){
		LogUtil.logError(tag, "\u54cd\u5e94\u6210\u529f-------------------------------------------------------------------");
		LogUtil.logError(tag, "onSucceed  URL: " + url);
		LogUtil.logError(tag, "onSucceed  code: " + code + "  response:" + response);
	}

	/**
	 * Runs entirely on the executor thread; the callback is only touched through runnables posted
	 * to its handler, except for parseResponse.
	 */
	private <T> void executeHttps(MultipartParams request, ResponseCallback<T> callback){
		String url = request.getUrl();
		HttpsURLConnection connection = null;
		try {
			// Checking before opening means a request canceled while queued never touches the
			// network.
			if (request.isCanceled()) {

				logCancel(url);
				return;
			} else {
				connection = (HttpsURLConnection) new URL(url).openConnection();
			}
			if(request.getUrl().startsWith("https")){
				// A custom socket factory is built only when both certificate and password are
				// present; otherwise the default one from SslUtils is used. Both branches defer
				// hostname checks to the platform default verifier.
				if (request.getSslCertificate() != null && request.getSslPassword() != null) {
					connection.setSSLSocketFactory(SslUtils.getSslSocketFactory(request.getSslCertificate(), request.getSslPassword()));
					connection.setHostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String s, SSLSession sslSession) {
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
						}
					});
				} else {
					connection.setSSLSocketFactory(SslUtils.getDefaultSslSocketFactory());
					connection.setHostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String s, SSLSession sslSession) {
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
						}
					});
				}
			}
			connection.setConnectTimeout(request.getConnectTimeout());
			connection.setReadTimeout(request.getReadTimeout());
			connection.setDoInput(request.isDoInput());
			connection.setDoOutput(request.isDoOutput());
			connection.setUseCaches(request.isUseCaches());
			connection.setRequestMethod(request.getMethod());
			// Redirects are not followed, so a 3xx status falls into the non-200 branch and
			// reaches onError with that code.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Content-Type", request.getContentType());
			connection.setRequestProperty("Charset", request.getCharset());
			// A chunk length of 0 asks HttpURLConnection for its default chunk size, so bodies are
			// streamed in chunks instead of buffered to compute Content-Length.
			connection.setChunkedStreamingMode(0);

			logRequest(request);
			// Checked a second time because logging and setup may have taken time since the first
			// check.
			if (request.isCanceled()) {
				logCancel(url);
				return;
			}
			connection.connect();

			// Only POST writes a body: multipart requests are serialized by MultipartWriter, other
			// requests send the raw getData bytes.
			if (TextUtils.equals("POST", request.getMethod())) {
				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				if (!request.isMultipart()) {
					dos.write(request.getData());
				} else {
					MultipartWriter.send(connection, dos, request);
				}
				dos.flush();
				dos.close();
			}
			final int code = connection.getResponseCode();
			// Only exactly 200 counts as success; a 201 or 204, for example, is read from the
			// error stream and reported through onError.
			if (code == 200) {
				if (request.isCanceled()) {
					logCancel(url);
					return;
				}
				// Parsing happens on the worker thread so that onSuccess on the main thread only
				// receives the finished value.
				final T result = callback.parseResponse(connection);
				callback.getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Cancellation can happen between posting and running, so the flag is read
						// again when the runnable executes.
						if (request.isCanceled()) {
							logCancel(url);
						} else {
							logSuccess(url, code, result.toString());
							callback.onSuccess(result);
						}
					}
				});
			} else {
				final String errorBody = IoUtils.streamToString(connection.getErrorStream());
				callback.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (request.isCanceled()) {
							logCancel(url);
						} else {
							logFailure(url, code, errorBody);
							callback.onError(code, errorBody);
						}
					}
				});
			}

		} catch (final IOException e) {
			e.printStackTrace();
			// I/O failures, including timeouts, are reported with code -1 and the exception's
			// localized message.
			callback.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (request.isCanceled()){
						logCancel(url);
					}else{
						logFailure(url, -1, e.getLocalizedMessage());
						callback.onError(-1, e.getLocalizedMessage());
					}
				}
			});
		} finally {
			// Runs on every exit, including the early cancel returns, so the connection is
			// released and onFinish is always considered.
			if (connection != null)
				connection.disconnect();
			// Posted after any result runnable, so the handler's queue order makes onFinish run
			// after onSuccess or onError.
			callback.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (!request.isCanceled())
						callback.onFinish();
				}
			});
			// The handler reference is cleared only after all posts are queued; the queued
			// runnables never read it again.
			callback.setHandler(null);
		}
	}

	/**
	 * Same flow as executeHttps without the socket factory and hostname verifier setup.
	 */
	private <T> void executeHttp(MultipartParams request, ResponseCallback<T> callback){
		String url = request.getUrl();
		HttpURLConnection connection = null;
		try {
			if (request.isCanceled()) {

				logCancel(url);
				return;
			} else {
				connection = (HttpURLConnection) new URL(url).openConnection();
			}
			connection.setConnectTimeout(request.getConnectTimeout());
			connection.setReadTimeout(request.getReadTimeout());
			connection.setDoInput(request.isDoInput());
			connection.setDoOutput(request.isDoOutput());
			connection.setUseCaches(request.isUseCaches());
			connection.setRequestMethod(request.getMethod());
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Content-Type", request.getContentType());
			connection.setRequestProperty("Charset", request.getCharset());
			connection.setChunkedStreamingMode(0);

			logRequest(request);
			if (request.isCanceled()) {
				logCancel(url);
				return;
			}
			connection.connect();

			if (TextUtils.equals("POST", request.getMethod())) {
				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				if (!request.isMultipart()) {
					dos.write(request.getData());
				} else {
					MultipartWriter.send(connection, dos, request);
				}
				dos.flush();
				dos.close();
			}
			final int code = connection.getResponseCode();
			if (code == 200) {
				if (request.isCanceled()) {
					logCancel(url);
					return;
				}

				final T result = callback.parseResponse(connection);
				callback.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (request.isCanceled()) {
							logCancel(url);
						} else {
							logSuccess(url, code, result.toString());
							callback.onSuccess(result);
						}
					}
				});

			} else {
				final String errorBody = IoUtils.streamToString(connection.getErrorStream());
				callback.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (request.isCanceled()) {
							logCancel(url);
						} else {
							logFailure(url, code, errorBody);
							callback.onError(code, errorBody);
						}
					}
				});
			}

		} catch (final IOException e) {
			e.printStackTrace();
			callback.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (request.isCanceled()){
						logCancel(url);
					}else{
						logFailure(url, -1, e.getLocalizedMessage());
						callback.onError(-1, e.getLocalizedMessage());
					}
				}
			});
		} finally {
			if (connection != null)
				connection.disconnect();
			callback.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (!request.isCanceled())
						callback.onFinish();
				}
			});
			callback.setHandler(null);
		}
	}
	/**
	 * Writes into the shared params, so the value counts only if set before the worker thread
	 * reads it during sending; returns this for chaining.
	 */
	public HttpCall setConnectTimeout(int milliSecond) {
		if(request!=null){
			request.setConnectTimeout(milliSecond);
		}
		return this;
	}
	
	public HttpCall setReadTimeout(int milliSecond) {
		if(request!=null){
			request.setReadTimeout(milliSecond);
		}
		return this;
	}
	
	/**
	 * Returns silently without calling onStart when the executor, request or callback is missing.
	 */
	public <T> void execute(final ResponseCallback<T> callback){
		if(executor==null || request==null || callback==null){
			return;
		}
		// The handler must be set before the task is queued, because the worker posts every result
		// through callback.getHandler().
		callback.setHandler(handler);
		// Called synchronously on the caller's thread, before any network work starts.
		callback.onStart();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// the request is tracked as running while it is being sent
				IoUtils.runningRequests.add(request);
				sendRequest(request,callback);
				// Removal happens after sendRequest returns, by which point the result and
				// onFinish runnables are already posted.
				IoUtils.runningRequests.remove(request);
			}
		};
		executor.execute(task);
	}
	
	
	
}

/*
 * Object meant to be exposed to a WebView's JavaScript: its annotated methods let page script
 * finish the hosting BaseActivity or step back in the WebView, with a Handler carrying the back
 * step to the thread that built the object.
 */
package net.meldarix.app.shop.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.meldarix.app.shop.utils.CommonUtil;

public class JavaScriptObject {
    private Context mContext;
    protected static final String TAG = "JavaScriptObject";

    private WebView mWebView;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread; what 0
     * with obj 3 and arg1 50 loads javascript:JavaInterface.updateProcess(3,50).
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:JavaInterface.updateProcess(" + msg.obj.toString() + "," + msg.arg1 + ")");
                }
            }else if (msg.what == 1){
                // 返回上一层
                if (mContext != null && mContext instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) mContext;
                    if (mWebView.canGoBack()){
                        mWebView.goBack();
                    }else {
                        activity.finish();
                    }

                }
            }

        }
    };

    public String getName() {
        return "JavaScriptInterface";
    }

    public JavaScriptObject(Context mContext, WebView webView) {
        this.mContext = mContext;
        mWebView = webView;
    }

    @JavascriptInterface
    public void closeActivity() {
        CommonUtil.debug("dddd", "========closeActivity========");
        if (mContext != null && mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            activity.finish();
        }
    }

 /**
  * Posted because JavaScript-interface calls arrive off the main thread while WebView calls must
  * run on its own thread; the handler goes back if history exists, else finishes the activity.
  */
 @JavascriptInterface
 public void back(){
     mHandler.sendEmptyMessage(1);
 }

}

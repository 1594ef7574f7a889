/*
 * Shows a web page in a full-screen WebView under a custom title bar, which mirrors the page title
 * and load progress. onCreate wires the views, reads the target URL and the token flag from the
 * launching Intent, and installs the clients and a JavaScript bridge. The first onResume then
 * loads the page, adding the user's access token to it when the flag is set. The back arrow and
 * the hardware back key both step back through the WebView history before closing the activity,
 * while the close text closes it at once.
 */
package net.meldarix.app.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.base.JavaScriptObject;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

public class WebViewActivity extends BaseActivity {

    private ProgressBar mWebBar;
    private WebView mWebView;
    private String TAG = "WebViewActivity";
    private ImageView imageBack;
    private TextView txt_close;
    private TextView txt_title;
    private RelativeLayout ll_titlebar;
    private String url;
    /**
     * Overwritten in initView by the "token" extra, which gives false when the launcher omits it.
     */
    private boolean isAddToken = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
    }

    @SuppressLint("AddJavascriptInterface")
    private void initView() {
        txt_close = (TextView) findViewById(R.id.text_close);
        txt_title = (TextView) findViewById(R.id.text_title);
        mWebBar = (ProgressBar) findViewById(R.id.web_ProgressBar);
        imageBack = (ImageView) findViewById(R.id.image_back);
        mWebView = (WebView) findViewById(R.id.wv_common);
        ll_titlebar =  findViewById(R.id.ll_titlebar);
        // Top padding equal to the status bar height keeps the title bar's content out from under
        // the status bar.
        ll_titlebar.setPadding(0, CommonUtil.getStatusBarHeight(getApplicationContext()),0,0);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        isAddToken = intent.getBooleanExtra("token", false);
        // Replaced by the client set further down, so only that one takes effect; having any
        // WebViewClient keeps link clicks inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//开启javascript支持
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        JavaScriptObject jsAuthObject = new JavaScriptObject(WebViewActivity.this, mWebView);
        // The bridge is exposed to page scripts as a global named by getName(), and it is
        // registered before onResume loads the first page so that page can already see it.
        mWebView.addJavascriptInterface(jsAuthObject, jsAuthObject.getName());
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条样式
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, so the bar hides only once loading is complete.
                if (newProgress >= 100) {
                    mWebBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    mWebBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    mWebBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                txt_title.setText(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // Android默认的处理方式
            }
        });
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same history-first rule as the hardware back key in onKeyDown.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();//返回上一页面
                } else {
                    finish();
                }
            }
        });
        txt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                finish();
            }
        });
    }

    //改写物理按键——返回的逻辑
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the key, so the default back handling does not also close
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        CommonUtil.debug(TAG, "==================onPause===========");
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        CommonUtil.debug(TAG, "==================onResume===========");
        if (mWebView != null) {
            mWebView.onResume();
        }
        // Only the first resume loads the page; a later one keeps where the user is in it.
        if (mWebView.getUrl() == null) {
            if (isAddToken) {
                // An earlier "&token=" is renamed so the page gets only the current token, e.g.
                // "p?id=1&token=abc" loads as "p?id=1&old=abc&token=<current token>"; a token
                // after "?" is left as it is.
                url = url.replace("&token=", "&old=");
                mWebView.loadUrl(url + "&token=" + UserInfoManager.getInstance().getAccessToken());
            } else {
                mWebView.loadUrl(url);
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        CommonUtil.debug(TAG, "==================onDestroy===========");
        if (mWebView != null) {
            // Turning JavaScript off stops page scripts from running once the activity is being
            // destroyed.
            mWebView.getSettings().setJavaScriptEnabled(false);
        }
        super.onDestroy();
    }
}
